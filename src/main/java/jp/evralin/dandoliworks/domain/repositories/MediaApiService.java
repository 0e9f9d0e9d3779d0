/*
 * Uploads files as one multipart POST to uploads, where each list element becomes one part. The
 * reply is wrapped as ResponseData of UploadedResponse.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import java.util.List;

import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MediaApiService {
  @Multipart
  @POST("uploads")
  Observable<ResponseData<UploadedResponse>> uploadMedia(
    @Part List<MultipartBody.Part> filePart);
}
