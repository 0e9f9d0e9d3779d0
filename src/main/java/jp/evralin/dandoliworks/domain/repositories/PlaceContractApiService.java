/*
 * Fetches the prime contract places for a given place id, with placeId substituted into the URL
 * path, which Retrofit URL-encodes by default.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import java.util.List;

import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PlaceContractApiService {
    @GET("places/{place_id}/prime_contract_places")
    Observable<ResponseData<List<Response>>> getPlaceContractList(@Path("place_id") String placeId);
}
