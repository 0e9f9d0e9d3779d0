/*
 * Returns the template list Observable from the SiteReportRepository for a site without adding
 * side effects, so the subscriber handles the emitted list itself. initRepository must run before
 * loadReportTemplates, because the repository field is null until then.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;

public final class SiteReportTemplateViewModel extends ViewModel {
    private androidx.lifecycle.MutableLiveData<List<SiteReportTemplate>> templates = new androidx.lifecycle.MutableLiveData<>();
    private androidx.databinding.ObservableField<Boolean> loading = new androidx.databinding.ObservableField<>(false);
    private SiteReportRepository siteReportRepository;

    /**
     * Returns the repository result as it is, with no state stored.
     */
    public final Observable<List<SiteReportTemplate>> loadReportTemplates(int siteID) {
        SiteReportRepository siteReportRepository = this.siteReportRepository;
        return siteReportRepository.getReportTemplateList(siteID);
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();

    }
}
