/*
 * Fetches the report summaries for a site from a SiteReportRepository and publishes them as
 * LiveData for binding. It also keeps a loading flag. loadReportSummaries raises the flag at once.
 * The side effects on the returned Observable then store each emitted list and lower the flag on
 * success or on error. initRepository must be called first, because the repository field starts
 * null.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.SiteReportSummary;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;

public final class SiteReportSummaryViewModel extends AndroidViewModel {
    private androidx.lifecycle.MutableLiveData<List<SiteReportSummary>> summaries = new androidx.lifecycle.MutableLiveData<>();
    private androidx.databinding.ObservableField<Boolean> loading = new androidx.databinding.ObservableField<>(false);
    private androidx.databinding.ObservableField<Boolean> busy = new androidx.databinding.ObservableField<>(false);
    private SiteReportRepository siteReportRepository;


    public final Observable<List<SiteReportSummary>> loadReportSummaries(int siteID) {
        // Raised when the method is called, not on subscribe; only the success or error callbacks
        // below lower it again.
        this.loading.set(true);
        SiteReportRepository siteReportRepository = this.siteReportRepository;
            return siteReportRepository.getReportSummaryList(siteID)
                    .doOnNext(new Consumer<List<SiteReportSummary>>() {
                        public final void handleSummaries(List<SiteReportSummary> it) {
                            // Each emission replaces the whole summary list, and the flag goes
                            // false after the first one.
                            summaries.setValue(it);
                            SiteReportSummaryViewModel.this.getLoading().set(false);
                        }

                        @Override
                        public void accept(List<SiteReportSummary> siteReportSummaries) {
                            handleSummaries(siteReportSummaries);
                        }
                    }).doOnError(new Consumer<Throwable>() {
                        // Lowering the flag here does not consume the error: doOnError passes it
                        // on to the subscriber.
                        public final void handleError(Throwable it) {
                                SiteReportSummaryViewModel.this.getLoading().set(false);
                        }

                        @Override
                        public void accept(Throwable throwable) {
                            handleError(throwable);
                        }
                    });
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();

    }

    /**
     * AndroidViewModel requires the Application, so the factory that builds this must supply one.
     */
    public SiteReportSummaryViewModel(Application application) {
        super(application);
    }

    public final androidx.databinding.ObservableField<Boolean> getLoading() {
        return this.loading;
    }

    public final androidx.databinding.ObservableField<Boolean> getBusy() {
        return this.busy;
    }


}
