/*
 * Uploads media through MediaApiService. It retries one failed request once, subscribes on the io
 * scheduler, delivers results on the main thread, and unwraps the reply to its file_src list.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MultipartBody;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewMedia;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class MediaRepository {
  private final MediaApiService apiService;

  public MediaRepository(MediaApiService apiService) {
    Intrinsics.checkParameterIsNotNull(apiService, "apiService");
    this.apiService = apiService;
  }

  public final Observable<List<NewMedia>> uploadMedia(List<MultipartBody.Part> filePart) {
    // A null part list throws here, before any request is built.
    Intrinsics.checkParameterIsNotNull(filePart, "filePart");
    // retry(1) resubscribes, which sends the whole multipart upload a second time after a failure.
    Observable<List<NewMedia>> observable = apiService.uploadMedia(filePart).retry(1L)
        .map(new Function<ResponseData<UploadedResponse>, List<NewMedia>>() {
          public List<NewMedia> apply(ResponseData<UploadedResponse> respData) {
            Intrinsics.checkParameterIsNotNull(respData, "resp");
            // A null data object makes this throw, and a null list makes RxJava's map report a
            // NullPointerException; either way the error reaches the subscriber.
            return respData.getData().getFile_src();
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
    Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.uploadMedia(f\u2026scribeOn(Schedulers.io())");
    return observable;
  }
}
