/*
 * Posts a device token and its type as form fields, returning the raw response body.
 */
package jp.evralin.dandoliworks.domain.repositories;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceTokenService {
  @FormUrlEncoded
  @POST("device_tokens/add")
  Call<ResponseBody> addDeviceToken(
      @Field("device_token") String deviceToken,
      @Field("type") String type);
}
