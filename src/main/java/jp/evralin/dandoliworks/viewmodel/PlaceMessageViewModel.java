/*
 * Loads the list of place messages and single message details, keeping the list in placeMessages,
 * and sends invitations. A success sets the invited flag. A detail fetch swaps the fetched message
 * into the stored list. The list stays null until the list fetch emits or a caller sets it, and
 * initRepository must run before any request.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.NewEvent;
import jp.evralin.dandoliworks.domain.models.PlaceMessage;
import jp.evralin.dandoliworks.domain.repositories.PlaceMessageRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class PlaceMessageViewModel extends ViewModel {

    private PlaceMessageRepository repository;
    /**
     * Public, so callers can also assign it directly. It is null until set.
     */
    public List<PlaceMessage> placeMessages;
    private boolean invited;

    public final List<PlaceMessage> getPlaceMessages() {
        return this.placeMessages;
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        repository = repositoryProvider.placeMessageRepository();
    }

    /**
     * 現場メッセージ一覧
     */
    public final Observable<ResponseData<List<PlaceMessage>>> fetchPlaceMessages() {
        PlaceMessageRepository repo = repository;
        return repo.getPlaceMessageList().doOnNext((ResponseData<List<PlaceMessage>> it) -> {
            // The response data is copied into a new ArrayList, so later edits to the stored list
            // do not touch the response's list.
            this.setPlaceMessages(new ArrayList<>(it.getData()));
        });
    }

    /**
     * 現場メッセージ詳細
     */
    public final Observable<ResponseData<PlaceMessage>> fetchPlaceMessage(int id) {
        PlaceMessageRepository repo = repository;
        return repo.getPlaceMessage(id).doOnNext((ResponseData<PlaceMessage> it) -> {
            // Needs placeMessages to be set already: copying a null list throws
            // NullPointerException, which reaches the subscriber as an error.
            List<PlaceMessage> mutableList = new ArrayList<>(this.getPlaceMessages());
            // Every entry whose id equals the fetched message's id is replaced by the fetched
            // object. If none matches, the list is unchanged and the fetched message is not added.
            mutableList.replaceAll(placeMessage ->
                        placeMessage.getId() == it.getData().getId()
                                ? it.getData()
                                : placeMessage
            );
            // The stored list is replaced rather than edited, so references taken earlier from
            // getPlaceMessages keep the old entries.
            this.setPlaceMessages(new ArrayList<>(mutableList));
        });
    }

    public final void setPlaceMessages(List<PlaceMessage> placeMessages) {
        this.placeMessages = placeMessages;
    }

    public final void setInvited(boolean invited) {
        this.invited = invited;
    }

    /**
     * invited is set to true only when the call emits; nothing here sets it back to false.
     */
    public final Observable<ResponseData<Object>> sendInvitation(int id, NewEvent newEvent) {
        PlaceMessageRepository repo = repository;
        return repo.putInvitation(id, newEvent)
            .doOnNext((ResponseData<Object> it) -> {
                this.setInvited(true);
            });
    }
}
