/*
 * Fetches, for one place id, the list of prime-contract place pairings from
 * PlaceContractApiService and turns each raw Response into a PrimeContractPlace model. The
 * returned Observable retries the call once, does its subscription work on the io scheduler and
 * delivers on the Android main thread. The error log and both map steps come after observeOn, so
 * they run on the main thread.
 */
package jp.evralin.dandoliworks.domain.repositories;

import android.util.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.domain.models.PrimeContractPlace;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

/**
 * 元請け事業者からみた協力業者一覧
 */
public final class PlaceContractRepository {

	private final PlaceContractApiService apiService;

	public PlaceContractRepository(PlaceContractApiService apiService) {
		Intrinsics.checkParameterIsNotNull(apiService, "apiService");
		this.apiService = apiService;
	}

	public final Observable<List<PrimeContractPlace>> getPlaceContractList(String placeId) {
		Intrinsics.checkParameterIsNotNull(placeId, "placeId");
		// retry(1) resubscribes once after an error, so only a second failure reaches doOnError
		// and the subscriber.
		Observable<List<PrimeContractPlace>> observable = apiService.getPlaceContractList(placeId).retry(1L)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) {
						// Logs with an empty tag and then lets the same error continue downstream
						// unchanged.
						Log.d("", e.getMessage());
					}
				})
				.map(new Function<ResponseData<List<Response>>, List<Response>>() {

					@Override
					public final List<Response> apply(ResponseData<List<Response>> it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						return it.getData();
					}
				})
				.map(new Function<List<Response>, List<PrimeContractPlace>>() {

					@Override
					public final List<PrimeContractPlace> apply(List<Response> it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						// collectionSizeOrDefault returns the list's own size here, so a 3-item
						// response pre-sizes the ArrayList to 3, and an empty response yields an
						// empty list.
						List<PrimeContractPlace> places = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
						for (Response response : it) {
							places.add(response.translateToModel());
						}
						return places;
					}
				});
		Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.getPlaceContr\u2026se.translateToModel() } }");
		return observable;
	}

}
