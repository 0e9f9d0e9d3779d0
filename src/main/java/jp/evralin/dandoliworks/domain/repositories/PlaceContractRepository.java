package jp.evralin.dandoliworks.domain.repositories;

import android.util.Log;

import b.a.d.f_2;
import b.a.d.g;
import b.a.j.a_2;
import b.a.l;

import c.a.h;
import c.f.b.j;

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
		j.b(apiService, "apiService");
		this.apiService = apiService;
	}

	/**
	 * Fetches the subcontractor places for placeId and turns each Response into a
	 * PrimeContractPlace. A failed call is retried once, so the request can reach the server
	 * twice.
	 */
	public final l<List<PrimeContractPlace>> getPlaceContractList(String placeId) {
		j.b(placeId, "placeId");
		// doOnError sits before both maps, so it logs request failures only; an error thrown by
		// getData or translateToModel passes it unlogged.
		l<List<PrimeContractPlace>> observable = apiService.getPlaceContractList(placeId).retry(1L)
				.observeOn(b.a.a.b.a_2.a())
				.subscribeOn(a_2.b())
				.doOnError(new f_2<Throwable>() {

					@Override
					public void accept(Throwable e) {
						Log.d("", e.getMessage());
					}
				})
				.map(new g<ResponseData<List<Response>>, List<Response>>() {

					@Override
					public final List<Response> apply(ResponseData<List<Response>> it) {
						j.b(it, "it");
						return it.getData();
					}
				})
				.map(new g<List<Response>, List<PrimeContractPlace>>() {

					@Override
					public final List<PrimeContractPlace> apply(List<Response> it) {
						j.b(it, "it");
						// One model per element in response order, so an empty list yields an
						// empty list.
						List<PrimeContractPlace> places = new ArrayList<>(h.a(it, 10));
						for (Response response : it) {
							places.add(response.translateToModel());
						}
						return places;
					}
				});
		j.a(observable, "apiService.getPlaceContr\u2026se.translateToModel() } }");
		return observable;
	}

}
