/*
 * Pages through place logs one page at a time, appending each page's items to a list and
 * publishing the server's total through a bindable field. fetchPlaceLogs and reset share the page
 * counter. Each fetch moves it forward, a failed fetch moves it back, and reset returns it to 0
 * with an empty list and a total of -1. initRepository must run before the first fetch.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.PlaceLog;
import jp.evralin.dandoliworks.domain.repositories.PlaceLogRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;

public final class PlaceLogViewModel extends ViewModel {

    private PlaceLogRepository repository;
    private List<PlaceLog> placeLogs;
    private ObservableField<Integer> totalCount;
    private MutableLiveData<Boolean> loading;
    private int page;

    public PlaceLogViewModel() {
        placeLogs = new ArrayList<>();
        totalCount = new ObservableField<>(-1); // -1 until a page is loaded
        loading = new MutableLiveData<>();
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        repository = repositoryProvider.placeLogRepository();
    }

    public final List<PlaceLog> getPlaceLogs() { return placeLogs; }
    public final ObservableField<Integer> getTotalCount() { return totalCount; }

    public final Observable<ListResponseData<List<PlaceLog>>> fetchPlaceLogs() {
        PlaceLogRepository repo = repository;
        // The page number advances before the request, so the first call asks for page 1. A failed
        // request takes it back.
        page += 1;
        // Because the rollback runs in doOnError, a retry after failing on page 2 asks for page 2
        // again. Each success appends that page's items and replaces the total.
        return repo.getPlaceLogList(page).doOnError(e -> page -= 1).doOnNext(it -> {
            PlaceLogViewModel.this.getPlaceLogs().addAll(it.getData());
            PlaceLogViewModel.this.getTotalCount().set(it.getConfig().getTotal());
        });
    }

    public final void reset() {
        // A fresh list is assigned, so references taken earlier from getPlaceLogs keep the old
        // items. With page at 0, the next fetch asks for page 1.
        placeLogs = new ArrayList<>();
        totalCount.set(-1); // -1 until a page is loaded
        page = 0;
    }
}
