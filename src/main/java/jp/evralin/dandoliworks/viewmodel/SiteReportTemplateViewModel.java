package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;

import b.a.l;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;

public final class SiteReportTemplateViewModel extends ViewModel {
    private androidx.lifecycle.p<List<SiteReportTemplate>> templates = new androidx.lifecycle.p<>();
    private androidx.databinding.k<Boolean> loading = new androidx.databinding.k<>(false);
    private SiteReportRepository siteReportRepository;

    /**
     * Returns the repository stream as is, and the caller handles the result. initRepository must
     * run first.
     */
    public final l<List<SiteReportTemplate>> loadReportTemplates(int siteID) {
        SiteReportRepository siteReportRepository = this.siteReportRepository;
        return siteReportRepository.getReportTemplateList(siteID);
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();

    }
}
