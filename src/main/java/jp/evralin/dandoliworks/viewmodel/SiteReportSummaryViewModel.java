package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.List;

import b.a.d.f_2;
import b.a.l;
import jp.evralin.dandoliworks.domain.models.SiteReportSummary;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;

public final class SiteReportSummaryViewModel extends AndroidViewModel {
    private androidx.lifecycle.p<List<SiteReportSummary>> summaries = new androidx.lifecycle.p<>();
    private androidx.databinding.k<Boolean> loading = new androidx.databinding.k<>(false);
    private androidx.databinding.k<Boolean> busy = new androidx.databinding.k<>(false);
    private SiteReportRepository siteReportRepository;


    /**
     * loading is set when this is called, before any result. It is cleared by the first emitted
     * list or by an error. If neither comes, it stays set.
     */
    public final l<List<SiteReportSummary>> loadReportSummaries(int siteID) {
        this.loading.a(true);
        SiteReportRepository siteReportRepository = this.siteReportRepository;
            return siteReportRepository.getReportSummaryList(siteID)
                    .doOnNext(new f_2<List<SiteReportSummary>>() {
                        public final void handleSummaries(List<SiteReportSummary> it) {
                            // The summaries are published before loading is cleared.
                            summaries.b(it);
                            SiteReportSummaryViewModel.this.getLoading().a(false);
                        }

                        @Override
                        public void accept(List<SiteReportSummary> siteReportSummaries) {
                            handleSummaries(siteReportSummaries);
                        }
                    }).doOnError(new f_2<Throwable>() {
                        // The error itself is not handled here; this only clears loading.
                        public final void handleError(Throwable it) {
                                SiteReportSummaryViewModel.this.getLoading().a(false);
                        }

                        @Override
                        public void accept(Throwable throwable) {
                            handleError(throwable);
                        }
                    });
    }

    /**
     * Must run before loadReportSummaries, which uses the repository without a null check.
     */
    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();

    }

    public SiteReportSummaryViewModel(Application application) {
        super(application);
    }

    public final androidx.databinding.k<Boolean> getLoading() {
        return this.loading;
    }

    public final androidx.databinding.k<Boolean> getBusy() {
        return this.busy;
    }


}
