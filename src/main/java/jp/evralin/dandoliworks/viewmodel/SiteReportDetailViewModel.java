/*
 * Holds the editable fields of a single site report entry and turns them back into an update
 * request. loadDetail copies a ReportDetail into the LiveData fields, splitting its taken date on
 * a space into date and time. setDate and setTime fill an empty other half with today's date or
 * 00:00. After each date or time change canSubmit is recomputed; it needs editable and at least
 * one of the two parts. saveReportDetail rebuilds an UpdReportDetail from the current fields and
 * deleteReportDetail uses the stored detail id, so injectRepository and loadDetail must both run
 * first.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import java.util.Calendar;
import java.util.List;

import jp.evralin.dandoliworks.domain.models.Media;
import jp.evralin.dandoliworks.domain.models.ReportDetail;
import jp.evralin.dandoliworks.domain.models.UpdReportDetail;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteReportRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

public final class SiteReportDetailViewModel extends androidx.lifecycle.AndroidViewModel {
    private SiteReportRepository siteReportRepository;
    /**
     * Unset, and so read as false by isLoading, until setLoading or loadDetail writes it.
     */
    private   androidx.lifecycle.MutableLiveData<Boolean>  loading  = new androidx.lifecycle.MutableLiveData<>();
    private   androidx.lifecycle.MutableLiveData<Boolean>  saved    = new androidx.lifecycle.MutableLiveData<>();

    /**
     * -1 until loadDetail stores the entry's id, which saveReportDetail and deleteReportDetail
     * send.
     */
    private  int detailId = -1;
    private  String     reportKey           = "";
    /**
     * Empty until loadDetail; saveReportDetail parses it as an integer, so saving before loading
     * throws NumberFormatException.
     */
    private    String ordinalText = "";
    private androidx.lifecycle.MutableLiveData<String> constructionName = new androidx.lifecycle.MutableLiveData<>();
    private androidx.lifecycle.MutableLiveData<Media>  media            = new androidx.lifecycle.MutableLiveData<>();

    private    androidx.lifecycle.MutableLiveData<String> dateText = new androidx.lifecycle.MutableLiveData<>();
    private androidx.lifecycle.MutableLiveData<String>  timeText = new androidx.lifecycle.MutableLiveData<>();
    private androidx.lifecycle.MutableLiveData<String>  descriptionText = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Null until the first date or time change or clearDateTime.
     */
    private androidx.lifecycle.MutableLiveData<Boolean>  canSubmit = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Defaults to false, which keeps both canSubmit and hasOtherEntries false.
     */
    private boolean editable;
    private boolean hasOtherEntries;


    private String formatDate(int year, int month, int day) {
        // Pads month and day to two digits but not the year: month 3 and day 5 become 03 and 05,
        // joined after the year with hyphens.
        String paddedMonth = month < 10 ? "0" + month : String.valueOf(month);
        String paddedDay = day < 10 ? "0" + day : String.valueOf(day);
        return year + "-" + paddedMonth + "-" + paddedDay;
    }

    private String formatTime(int hour, int minute) {
        // Hour 9 and minute 5 give 09:05.
        String paddedHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        String paddedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
        return paddedHour + ":" + paddedMinute;
    }

    private  boolean isInputComplete() {
        // Submission needs both edit permission and some date or time text.
        return editable && hasDateOrTime();
    }

    // 日付か時刻のどちらかが入力されていればtrue
    private  boolean hasDateOrTime() {
        CharSequence date = this.dateText.getValue();
        CharSequence time = this.timeText.getValue();
        // False only when both parts are null or empty.
        return !((date == null || date.length() == 0) && (time == null || time.length() == 0));
    }

    public   void setTime(int hour, int minute) {
        this.timeText.setValue(formatTime(hour, minute));
        // The time is stored first and the date filled after, so canSubmit below sees both values.
        CharSequence currentDate = getCurrentDate();
        if (currentDate == null || currentDate.length() == 0) dateText.setValue(getTodayDate());
        this.canSubmit.setValue(isInputComplete());
    }

    public   void setDate(int year, int month, int day) {
        this.dateText.setValue(formatDate(year, month, day));
        CharSequence currentTime = getCurrentTime();
        // An empty time becomes 00:00, so a date picked alone is saved with a time.
        if (currentTime == null || currentTime.length() == 0) timeText.setValue(formatTime(0, 0));
        this.canSubmit.setValue(isInputComplete());
    }

    // "日付 時刻"形式の文字列を日付と時刻に分ける
    public void setDateTime(String dateTime) {
        // Null or empty input clears both fields, which leaves canSubmit false.
        if (dateTime == null || dateTime.length() == 0) {
            this.dateText.setValue("");
            this.timeText.setValue("");
        } else {
            // Expects exactly one space: X 09:05 gives X and 09:05. Text without a space yields
            // one part, so get(1) throws IndexOutOfBoundsException, and any parts after the second
            // are dropped.
            List<String> sub = kotlin.text.StringsKt.split(dateTime, new String[]{" "}, false, 0);
            this.dateText.setValue(sub.get(0));
            this.timeText.setValue(sub.get(1));
        }
        this.canSubmit.setValue(isInputComplete());
    }

    /**
     * 現場レポートの詳細を画面の項目に反映する
     */
    public void loadDetail(ReportDetail detail, String reportKey, int reportCount) {
        this.reportKey = reportKey;
        this.detailId = detail.getId();
        this.ordinalText = String.valueOf(detail.getOrdinal());
        this.constructionName.setValue(detail.getConstructionName());
        // Goes through setDateTime, so canSubmit is also recomputed from the loaded value.
        setDateTime(detail.getTakenDate());
        this.descriptionText.setValue(detail.getText());
        this.media.setValue(detail.getMedia());
        this.loading.setValue(false);
        // Reads editable as it is now, so setEditable must run before loadDetail; two entries with
        // editable true give true, while a single entry gives false.
        this.hasOtherEntries = reportCount > 1 && this.editable;
    }

    /**
     * 現場レポートリポジトリを注入
     */
    public void injectRepository(RepositoryProvider repositoryProvider) {
        this.siteReportRepository = repositoryProvider.siteReportRepository();
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    /**
     * 現場レポートの詳細を更新
     */
    public  io.reactivex.Observable<ResponseDataWithError<ReportDetail>> saveReportDetail(int siteId, int dailyLogId) {
        // With neither part set the empty string is sent; otherwise date and time are joined by
        // one space, the form setDateTime splits.
        String dateTime = hasDateOrTime() ? this.dateText.getValue() + " " + this.timeText.getValue() : "";
        UpdReportDetail report = new UpdReportDetail(siteId, dailyLogId, this.detailId, Integer.parseInt(this.ordinalText), this.constructionName.getValue(), dateTime, this.descriptionText.getValue(), this.media.getValue());
        return this.siteReportRepository.updateReportDetail(report);
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public  io.reactivex.Observable<ResponseDataWithError<Object>> deleteReportDetail(int siteId, int dailyLogId) {
        return this.siteReportRepository.deleteReportDetail(siteId, dailyLogId, this.detailId);
    }

    public   androidx.lifecycle.MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public   androidx.lifecycle.MutableLiveData<Boolean> getSaved() {
        return this.saved;
    }

    public   boolean getHasOtherEntries() {
        return this.hasOtherEntries;
    }


    public String getReportKey() {
        return this.reportKey;
    }

    public    String getOrdinalText() {
        return this.ordinalText;
    }

    public    androidx.lifecycle.MutableLiveData<String> getConstructionName() {
        return this.constructionName;
    }

    public  androidx.lifecycle.MutableLiveData<String> getDateText() {
        return this.dateText;
    }

    public    androidx.lifecycle.MutableLiveData<String> getTimeText() {
        return this.timeText;
    }

    public  androidx.lifecycle.MutableLiveData<String> getDescriptionText() {
        return this.descriptionText;
    }

    public    androidx.lifecycle.MutableLiveData<Media> getMedia() {
        return this.media;
    }

    public    androidx.lifecycle.MutableLiveData<Boolean> getCanSubmit() {
        return this.canSubmit;
    }

    public String getCurrentDate() {
        return this.dateText.getValue();
    }

    public String getCurrentTime() {
        return this.timeText.getValue();
    }

    /**
     * こんにち日付を取得。時、分、秒は含まれず。
     */
    public String getTodayDate() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1; // indexだから1を加え。
        int day = now.get(Calendar.DATE);
        return this.formatDate(year, month, day);
    }

    /**
     * 現在の時分を取得、日付はない。
     *
     * @return 00:00形
     */
    public String getNowTime() {
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so 3 PM formats as 15 followed by a colon and the
        // minute.
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        return this.formatTime(hour, minute);
    }


    public void clearDateTime() {
        this.dateText.setValue("");
        this.timeText.setValue("");
        // Sets false directly, the same result isInputComplete gives with both parts empty.
        this.canSubmit.setValue(false);
    }

    public boolean isLoading() {
        Boolean bool = this.loading.getValue();
        // A loading value that was never set counts as not loading.
        return bool != null ? bool.booleanValue() : false;
    }


    /**
     * The repository stays null until injectRepository runs, and saveReportDetail and
     * deleteReportDetail both need it.
     */
    public SiteReportDetailViewModel(final Application application) {
        super(application);
    }
}
