/*
 * Screen where the user writes a comment, sees and picks recipient users, and returns both to the
 * launching activity. onCreate reads the site id, a prefilled comment and an optional user list
 * from the intent, then loadSelectedUsers fills selectedUsers either from the site repository
 * (every user marked selected) or from the intent, and signals through selectionSubject. A
 * subscription to that subject binds the RecyclerView and pushes selectedUsers into the adapter.
 * The user-select button starts UserSelectActivity with request code 1, and onActivityResult
 * replaces selectedUsers with its answer and signals again. Send returns RESULT_OK with the users
 * and text, back returns RESULT_CANCELED, and all subscriptions sit in one CompositeDisposable
 * cleared in onDestroy.
 */
package jp.evralin.dandoliworks.view.common.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteRepository;
import jp.evralin.dandoliworks.view.common.comment.adapter.CommentAdapter;
import jp.evralin.dandoliworks.view.common.userSelect.UserSelectActivity;

/**
 * コメント入力画面の共通Activity
 */
public final class CommentActivity extends AppCompatActivity {
    /**
     * Built on the first getSiteRepo call from a RepositoryProvider over this activity; in this
     * class only loadSelectedUsers reads it, and only when allCheckedByDefault is true.
     */
    private final Lazy siteRepoLazy = LazyKt.lazy((Function0) new Function0() {
            public final SiteRepository create() {
                return new RepositoryProvider((Context)CommentActivity.this).siteRepository();
            }

            @Override
            public Object invoke() {
                return create();
            }
        });
    /**
     * Holds every subscription made in loadSelectedUsers so onDestroy can drop them together.
     */
    private final Lazy compositeDisposableLazy = LazyKt.lazy((Function0) CommentActivity$CompositeDisposableFactory.INSTANCE);
    /**
     * A BehaviorSubject hands its latest value to each new subscriber, so a true emitted before
     * the subscription in loadSelectedUsers exists is still delivered; only true is ever emitted
     * here.
     */
    private final BehaviorSubject<Boolean> selectionSubject = BehaviorSubject.create();
    /**
     * Stays -1 when the intent has no siteId; the value is passed on unchecked to the repository
     * and to UserSelectActivity.
     */
    private int siteId = -1;
    /**
     * Text from the comment extra; it is written into the field once and then set back to null.
     */
    private String pendingComment;
    /**
     * Only hides the select button; users are still loaded and shown.
     */
    private boolean noUserSelection;
    /**
     * Can become null when the intent or a result lacks the list extra; several readers call
     * throwNpe in that case.
     */
    private ArrayList<Selection> selectedUsers = new ArrayList<>();
    private CommentAdapter adapter = new CommentAdapter();
    /**
     * Map from view id to View, created on the first lookup.
     */
    private HashMap viewCache;
    /**
     * The KProperty lookup doesn't affect the result; the value comes from the Lazy, which runs
     * its factory only once.
     */
    private final SiteRepository getSiteRepo() {
        Lazy lazy = this.siteRepoLazy;
        KProperty property = $$delegatedProperties[0];
        return (SiteRepository)lazy.getValue();
    }

    private final CompositeDisposable getCompositeDisposable() {
        Lazy lazy = this.compositeDisposableLazy;
        KProperty property = $$delegatedProperties[1];
        return (CompositeDisposable)lazy.getValue();
    }

    /**
     * Runs last in onCreate, after the layout is set; focus is requested whether or not text was
     * applied.
     */
    private final void applyPendingComment() {
        if(this.pendingComment != null) {
            ((EditText)this.findCachedView(R.id.comment_content)).setText(this.pendingComment, TextView.BufferType.EDITABLE);
            // Cleared so the prefilled text can't overwrite the field a second time.
            this.pendingComment = (String)null;
        }
       ((EditText)(this.findCachedView(R.id.comment_content))).requestFocus();
    }

    /**
     * Chooses the source of the user list, then subscribes the list renderer; both subscriptions
     * join the composite.
     */
    private final void loadSelectedUsers() {
        Disposable sub;
        // True takes the crew list from the repository and overrides any list given in the intent.
        if(this.getIntent().getBooleanExtra("allCheckedByDefault", false)) {
            sub = this.getSiteRepo().getSiteCrewList(this.siteId).subscribe((Consumer) (new Consumer() {
                public final void onSiteCrewLoaded(ArrayList<Selection> list) {
                    // The repository list replaces the field, then each entry is marked selected
                    // before the renderer is signalled.
                    CommentActivity.this.selectedUsers = list;
                    ArrayList<Selection> loadedUsers = CommentActivity.this.selectedUsers;
                    if(loadedUsers == null) {
                        Intrinsics.throwNpe();
                    }

                    for(Selection item : loadedUsers) {
                        item.setSelected(true);
                    }

                    // Emitted only after every item is marked, so the renderer shows them all as
                    // selected.
                    CommentActivity.this.selectionSubject.onNext(Boolean.valueOf(true));
                }

                @Override
                public void accept(Object o) {
                    onSiteCrewLoaded((ArrayList<Selection>) o);
                }
            }), (Consumer) CommentActivity$SiteCrewErrorPrinter.INSTANCE);
            this.getCompositeDisposable().add(sub);
        } else {
            // Reads the same extra as onCreate; when it is absent selectedUsers is null and the
            // adapter keeps its items.
            this.selectedUsers = this.getIntent().getParcelableArrayListExtra("selectedUserIds");
            if(this.selectedUsers != null) {
                CommentAdapter currentAdapter = this.adapter;
                ArrayList<Selection> users = this.selectedUsers;
                if(users == null) {
                    Intrinsics.throwNpe();
                }

                currentAdapter.setItems((List)users);
            }

            // Sent before the subscription below exists; the subject keeps it, so the subscriber
            // gets it at once on subscribing. If selectedUsers is null at that point, the
            // subscriber calls throwNpe.
            this.selectionSubject.onNext(Boolean.valueOf(true));
        }

        // Each true rebuilds the layout manager, rebinds the adapter and sets the current
        // selectedUsers, so a new result list is shown after every emission.
        sub = this.selectionSubject.subscribe((Consumer)(new Consumer() {
            public final void onSelectionChanged(Boolean selected) {
                Intrinsics.checkExpressionValueIsNotNull(selected, "it");
                if(selected.booleanValue()) {
                    // Vertical list in normal, not reversed, order.
                    LinearLayoutManager manager = new LinearLayoutManager(CommentActivity.this, RecyclerView.VERTICAL, false);
                    RecyclerView recyclerView = (RecyclerView)CommentActivity.this.findCachedView(R.id.user_list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager((RecyclerView.LayoutManager)manager);
                    recyclerView.setAdapter((RecyclerView.Adapter)CommentActivity.this.adapter);
                    CommentAdapter currentAdapter = CommentActivity.this.adapter;
                    ArrayList<Selection> users = CommentActivity.this.selectedUsers;
                    if(users == null) {
                        Intrinsics.throwNpe();
                    }

                    currentAdapter.setItems((List)users);
                }

            }

            @Override
            public void accept(Object o) {
                onSelectionChanged((Boolean) o);
            }
        }), (Consumer) CommentActivity$ListUpdateErrorPrinter.INSTANCE);
        this.getCompositeDisposable().add(sub);
    }

    /**
     * Wires the user-select and send buttons; the back button is wired in onCreate.
     */
    private final void setupButtons() {
        ((Button)this.findCachedView(R.id.select_user_btn)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View vie) {
                // Sends the site id, the ids of the current selection and the forwarded
                // allCheckedByDefault flag to the user picker.
                Intent intent = new Intent((Context)CommentActivity.this, UserSelectActivity.class);
                intent.putExtra("siteId", CommentActivity.this.siteId);
                // Stays null when selectedUsers is null, so the extra is then a null list.
                ArrayList usersIds = null;
                if(CommentActivity.this.selectedUsers != null) {
                    Iterable iterable = (Iterable)CommentActivity.this.selectedUsers;
                    // Capacity is the list size; 10 is used only for an iterable that isn't a
                    // Collection. For 3 users the capacity is 3 and the ids keep list order.
                    Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));

                    for(Object element : iterable) {
                        Selection selection = (Selection)element;
                        destination.add(selection.getId());
                    }

                    usersIds = (ArrayList)destination;
                }

                intent.putIntegerArrayListExtra("selectedUserIds", usersIds);
                intent.putExtra("allCheckedByDefault", CommentActivity.this.getIntent().getBooleanExtra("allCheckedByDefault", false));
                // Request code 1 is the only one onActivityResult handles.
                CommentActivity.this.startActivityForResult(intent, 1);
            }
        }));
        Button sendBtn = (Button)this.findCachedView(R.id.modal_send_btn);
        // Send returns the current selection and the typed text.
        sendBtn.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View vie) {
                CommentActivity.this.finishWithResult();
            }
        }));
    }

    /**
     * Returns userList, comment, mediaKey and filePath. mediaKey and filePath are echoed from the
     * launching intent without change.
     */
    private final void finishWithResult() {
        // Only a carrier for the result extras; userList may be null when no list was ever loaded.
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putParcelableArrayList("userList", this.selectedUsers);
        EditText commentContent = (EditText)this.findCachedView(R.id.comment_content);
        Intrinsics.checkExpressionValueIsNotNull(commentContent, "comment_content");
        // The text is sent as typed, including an empty string.
        savedInstanceState.putString("comment", commentContent.getText().toString());
        savedInstanceState.putString("mediaKey", this.getIntent().getStringExtra("mediaKey"));
        savedInstanceState.putString("filePath", this.getIntent().getStringExtra("filePath"));
        Intent intent = new Intent();
        intent.putExtras(savedInstanceState);
        // The result must be set before finish for the caller to receive it.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * Returns the View for an id, asking findViewById only on a miss. A null lookup is stored as
     * null, so the next call for that id looks it up again.
     */
    public View findCachedView(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(i);
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled pick or any other request code leaves the selection as it was.
        if(resultCode == Activity.RESULT_OK && requestCode == 1) {
            // A RESULT_OK for request 1 must carry data; otherwise throwNpe is called.
            if(data == null) {
                Intrinsics.throwNpe();
            }

            // The picker's userList replaces the selection; the emission re-runs the renderer,
            // which rebinds the list and sets the items, and the setItems below sets them again.
            this.selectedUsers = data.getParcelableArrayListExtra("userList");
            this.selectionSubject.onNext(Boolean.valueOf(true));
            CommentAdapter currentAdapter = this.adapter;
            ArrayList<Selection> users = this.selectedUsers;
            if(users == null) {
                Intrinsics.throwNpe();
            }

            currentAdapter.setItems((List)users);
        }

        // The superclass is called for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedView call, since lookups before it would
        // cache null.
        this.setContentView(R.layout.comment_activity);
        // Extras are read before loadSelectedUsers, which needs siteId.
        this.siteId = this.getIntent().getIntExtra("siteId", -1);
        this.pendingComment = this.getIntent().getStringExtra("comment");
        this.noUserSelection = this.getIntent().getBooleanExtra("noUserSelection", false);
        // The button becomes INVISIBLE, which keeps its space in the layout.
        if(this.noUserSelection) {
            Button selectUserButton = (Button)this.findCachedView(R.id.select_user_btn);
            Intrinsics.checkExpressionValueIsNotNull(selectUserButton, "select_user_btn");
            // INVISIBLE, so the button keeps its space in the layout.
            selectUserButton.setVisibility(View.INVISIBLE);
        }

        // Shows the intent's list right away; loadSelectedUsers may replace it with the repository
        // list.
        this.selectedUsers = this.getIntent().getParcelableArrayListExtra("selectedUserIds");
        if(this.selectedUsers != null) {
            CommentAdapter currentAdapter = this.adapter;
            ArrayList<Selection> users = this.selectedUsers;
            if(users == null) {
                Intrinsics.throwNpe();
            }

            currentAdapter.setItems((List)users);
        }

        // Runs after siteId is set; the prefilled comment is applied after the buttons are wired.
        this.loadSelectedUsers();
        this.setupButtons();
        Button backButton = (Button)this.findCachedView(R.id.modal_back_btn);
        backButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View vie) {
                // No data is returned.
                CommentActivity.this.setResult(Activity.RESULT_CANCELED);
                // Closes the screen right after RESULT_CANCELED is set.
                CommentActivity.this.finish();
            }
        }));
        this.applyPendingComment();
    }

    @Override
    protected void onDestroy() {
        // clear disposes every added subscription while keeping the container usable; calling the
        // getter here creates the container if it didn't exist yet.
        this.getCompositeDisposable().clear();
        super.onDestroy();
    }

    /**
     * Holds nothing; its marker constructor just delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    public static final CommentActivity.Companion companion = new CommentActivity.Companion((DefaultConstructorMarker)null);
    /**
     * Property metadata read by the two getters: index 0 is siteRepo and index 1 is
     * compositeDisposable.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommentActivity.class), "siteRepo", "getSiteRepo()Ljp/evralin/dandoliworks/domain/repositories/SiteRepository;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommentActivity.class), "compositeDisposable", "getCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;"))};
}
