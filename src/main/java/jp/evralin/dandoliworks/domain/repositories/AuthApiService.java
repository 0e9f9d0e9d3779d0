/*
 * Declares the Retrofit calls for logging in, refreshing a token, fetching a separate login token
 * and logging out.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;
import io.reactivex.Single;

import jp.evralin.dandoliworks.domain.repositories.response.IelecoResponse;
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 認証用のAPIクライアント
 */
public interface AuthApiService {
  /**
   * Sent as a form-encoded body, with the email argument posted under the field name username.
   */
  @FormUrlEncoded
  @POST("auth/login")
  Single<ResponseDataWithError<LoginResponse>> login(
      @Field("username") String email,
      @Field("password") String password,
      @Field("devicetoken") String deviceToken,
      @Field("device_number") String deviceNumber
  );

  /**
   * Returns a plain Call rather than an Rx type, so it runs only when the caller executes or
   * enqueues it, outside any Rx chain.
   */
  @FormUrlEncoded
  @POST("auth/refresh")
  Call<ResponseData<RefreshTokenResponse>> refreshToken(
    @Field("grant_type") String grantType,
    @Field("refresh_token") String refreshToken
  );

  /**
   * A GET with no parameters; what it sends comes from the client's own setup.
   */
  @GET("il/auth/login")
  Call<ResponseData<IelecoResponse>> ielecoToken();

  /**
   * A POST with no body, parsed into LogoutResponse.
   */
  @POST("auth/logout")
  Observable<LogoutResponse> logout();
}
