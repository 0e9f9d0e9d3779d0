/*
 * Declares the Retrofit endpoints for reading and updating a profile, as relative paths whose
 * results arrive as RxJava Observables.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import jp.evralin.dandoliworks.domain.models.NewProfile;
import jp.evralin.dandoliworks.domain.repositories.response.EditedProfileResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ProfileApiService {

    @GET("profiles")
    Observable<ResponseData<NewProfile>> getProfile();

    /**
     * The id fills {id} in the path and newProfile is sent as the request body.
     */
    @PUT("profiles/{id}")
    Observable<EditedProfileResponse> editProfile(@Path("id") String uid, @Body NewProfile newProfile);

}
