/*
 * Retrofit interface for reading the logged-in user and switching the user's current place.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import jp.evralin.dandoliworks.domain.models.User;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface UserApiService {
    @GET("auth/login")
    Observable<ResponseData<User>> getUserInfo();

    /**
     * Sent as form fields, with the companyId parameter going out as crew_id.
     */
    @FormUrlEncoded
    @PUT("current_place")
    Observable<ResponseDataWithError<User>> putSwitchPlace(
            @Field("crew_id") int companyId,
            @Field("device_number") String deviceNumber);
}
