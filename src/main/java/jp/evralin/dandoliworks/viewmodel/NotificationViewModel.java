/*
 * Pages through notifications from a repository, loads the function choices used for filtering,
 * and marks one or all notifications read. The loaded items, the latest total and the current page
 * live in fields shared by every call. initRepository has to run first, since each fetch or mark
 * call reads the repository field. State changes happen in doOnNext, so they take effect only when
 * a caller subscribes to the returned Observable and it emits. Marking one notification read
 * updates the matching loaded item in place. Marking all read swaps in an empty list and sets the
 * page to 0.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.content.Context;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.Notification;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.domain.repositories.NotificationRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class NotificationViewModel extends ViewModel {

    /**
     * A single shared instance; the nested class declares nothing but its private constructor.
     */
    public static final Companion Companion = new Companion();

    private NotificationRepository repository;
    /**
     * Starts empty and grows with each fetch response. getNotifications returns this same list,
     * not a copy, so callers see and can change it directly.
     */
    private List<Notification> notifications = new ArrayList<>();
    /**
     * page holds the last requested page and is set back to 0 after any mark-read success. total
     * is taken from the config of the latest fetch response.
     */
    private int page, total;
    /**
     * Bindable unread-count text, initially "0".
     */
    private ObservableField<String> unreadCountText = new ObservableField<>("0");
    private Context context;

    /**
     * Request body for the read calls, serialized by Gson under the keys accept, id and all. A
     * single-item call sends (true, id, false) and the mark-all call sends (true, null, true).
     */
    public static final class ReadBody {
        @SerializedName("accept") private final boolean accept;
        @SerializedName("id") private final Integer id;
        @SerializedName("all") private final boolean all;
        public ReadBody(boolean accept, Integer id, boolean all) {
            this.accept = accept; this.id = id; this.all = all;
        }
        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (other instanceof ReadBody) {
                ReadBody o = (ReadBody) other;
                // The ids are compared null-safely, so two bodies that both have a null id are
                // equal when their flags match.
                return this.accept == o.accept
                        && (this.id == null ? o.id == null : this.id.equals(o.id))
                        && this.all == o.all;
            }
            return false;
        }
        @Override
        public int hashCode() {
            // For example, accept true, id 5 and all false gives (1 * 31 + 5) * 31 + 0 = 1116.
            return (((this.accept ? 1 : 0) * 31)
                    + (this.id != null ? this.id.hashCode() : 0))
                    * 31
                    + (this.all ? 1 : 0);
        }
        @Override
        public String toString() {
            return "ReadBody(accept=" + this.accept + ", id=" + this.id + ", all=" + this.all + ")";
        }
    }

    /**
     * Gson fills count from the key "count". There is no constructor or setter, so an instance
     * built in code keeps count at 0.
     */
    public static final class UnreadCount {
        @SerializedName("count") private int count;
        public final int getCount() { return count; }
        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (other instanceof UnreadCount) {
                UnreadCount o = (UnreadCount) other;
                return this.count == o.count;
            }
            return false;
        }
        @Override
        public int hashCode() {
            // Boxing and then hashing yields count itself, because an Integer's hash is its int
            // value.
            return ((Integer) Integer.valueOf(this.count)).hashCode();
        }
        @Override
        public String toString() {
            return "UnreadCount(count=" + this.count + ")";
        }
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.repository = repositoryProvider.notificationRepository();
    }

    /**
     * Each response's items are appended to the current list, so a caller starting a new search
     * must replace the list first. The total is overwritten by the latest response. A null
     * functionId is passed through unchanged. The arguments go to the repository in its own order:
     * sort order, keyword, function id, read status, notification dates from / to.
     */
    public final Observable<ListResponseData<List<Notification>>> fetchNotifications(
            int page,
            String order,
            String keyword,
            Integer functionId,
            List<Integer> status,
            String dateFrom,
            String dateTo) {
        // Stored before the request, so page holds the requested page even if the request fails.
        this.page = page;
        // -1 is sent as no value
        Observable<ListResponseData<List<Notification>>> responseObservable = repository.getNotifications(
                page,
                order,
                keyword,
                functionId != null && functionId == -1 ? null : functionId,
                status,
                dateFrom,
                dateTo);
        // getNotifications() is read when the response arrives. A list installed through
        // setNotifications in the meantime is the one that receives the items.
        return responseObservable.doOnNext(data -> {
            setTotal(data.getConfig().getTotal());
            getNotifications().addAll(data.getData());
        });
    }

    public final Observable<ResponseData<List<Selection>>> fetchFunctions() {
        return repository.getFunctions();
    }

    public final List<Notification> getNotifications() {
        return notifications;
    }

    public final ObservableField<String> getUnreadCountText() {
        return unreadCountText;
    }

    public final int getTotal() {
        return total;
    }

    /**
     * On success the page goes back to 0 and the first loaded notification with this id gets
     * status 1. If no loaded notification has this id, the throw below reaches the subscriber as
     * onError even though the server call succeeded.
     */
    public final Observable<ResponseData<Object>> markNotificationRead(int id) {
        return repository.putNotification(id, new ReadBody(true, id, false))
            .doOnNext(responseData -> {
                setPage(0);
                for (Notification notification : this.getNotifications()) {
                    if (notification.getId() == id) {
                        notification.setStatus(1); // read
                        // Stopping at the first match means only one of several items with the
                        // same id is updated.
                        return;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            });
    }

    /**
     * Sends a body with a null id and all set to true. On success the list is emptied and the page
     * reset, but total keeps its last value.
     */
    public final Observable<ResponseData<Object>> markAllAsRead() {
        return repository.putNotifications(new ReadBody(true, null, true))
            .doOnNext(responseData -> {
                setPage(0);
                // A new list is assigned rather than the old one being cleared, so any reference
                // taken earlier from getNotifications keeps the old items.
                setNotifications(new ArrayList<>()); // reset List<Notifications>
            });
    }

    /**
     * Later fetches call addAll on the list passed here, so it has to be mutable.
     */
    public final void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {}
    }
}
