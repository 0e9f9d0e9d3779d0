/*
 * Holds a place-contract repository and a LiveData holder for prime-contract places.
 * injectRepository pulls the repository from a provider, and placeList exposes the places holder
 * without its setter.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.PrimeContractPlace;
import jp.evralin.dandoliworks.domain.repositories.PlaceContractRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class PlaceContractViewModel extends ViewModel {

	private PlaceContractRepository placeContractRepository;
	private MutableLiveData<List<PrimeContractPlace>> places = new MutableLiveData<>();
	/**
	 * The same object as places, typed as read-only LiveData, so values set on places are what
	 * observers of placeList see.
	 */
	private final LiveData<List<PrimeContractPlace>> placeList = places;

	/**
	 * Until this runs, placeContractRepository stays null.
	 */
	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.placeContractRepository = repositoryProvider.placeContractRepository();
	}
}
