/*
 * Wraps a SiteReportRepository for working with reports. Each operation forwards its arguments and
 * returns the repository's Observable unchanged: fetching a report, creating a report or detail,
 * updating a detail, and reordering details. It also holds state for data binding: the inProcess
 * LiveData, plus detailCollapsed and canEdit observable flags that both start false.
 * initRepository must be called before any operation, because the repository is null until then.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.List;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.NewReport;
import jp.evralin.dandoliworks.domain.models.NewReportDetail;
import jp.evralin.dandoliworks.domain.models.Report;
import jp.evralin.dandoliworks.domain.models.ReportDetail;
import jp.evralin.dandoliworks.domain.models.UpdReportDetail;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

public final class SiteReportViewModel extends AndroidViewModel {
    private SiteReportRepository siteReportRepository;
    private androidx.lifecycle.MutableLiveData<Boolean> inProcess = new androidx.lifecycle.MutableLiveData<>();
    private androidx.databinding.ObservableField<Boolean> detailCollapsed = new androidx.databinding.ObservableField<>(false);
    private androidx.databinding.ObservableField<Boolean> canEdit = new androidx.databinding.ObservableField<>(false);

    /**
     * Forwards orderList as given, and this method checks nothing about its contents.
     */
    public final Observable<ResponseDataWithError<Object>> changeDetailOrder(int siteID, int reportID, List<Integer> orderList) {
        return siteReportRepository.changeDetailOrder(siteID, reportID, orderList);
    }

    public final Observable<ResponseDataWithError<Report>> createReport(NewReport report) {
        return siteReportRepository.createReport(report);
    }

    public final Observable<ResponseDataWithError<ReportDetail>> createReportDetail(NewReportDetail detail) {
        return siteReportRepository.createReportDetail(detail);
    }

    /**
     * Unlike the create and update calls, this returns a bare Report rather than a
     * ResponseDataWithError wrapper.
     */
    public final Observable<Report> getReport(int siteID, int reportID) {
        return siteReportRepository.getReport(siteID, reportID);
    }

    public final Observable<ResponseDataWithError<ReportDetail>> updateReportDetail(UpdReportDetail detail) {
        return siteReportRepository.updateReportDetail(detail);
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();
        // inProcess has no value until this call sets it to false.
        this.inProcess.setValue(false);
    }

    /**
     * AndroidViewModel requires the Application, so the factory that builds this must supply one.
     */
    public SiteReportViewModel(Application application) {
        super(application);
    }

    public final androidx.lifecycle.MutableLiveData<Boolean> getInProcess() {
        return this.inProcess;
    }

    public final androidx.databinding.ObservableField<Boolean> getDetailCollapsed() {
        return this.detailCollapsed;
    }

    public final androidx.databinding.ObservableField<Boolean> getCanEdit() {
        return this.canEdit;
    }

}
