/*
 * Lets the user pick one value for a single schedule entry from a radio list, then sends the
 * change to the server. The "type" argument chooses between schedule status choices and
 * confirmation status choices. The "position" argument indexes the entry in the schedule list held
 * by an activity-scoped ScheduleViewModel, which this screen both reads and updates. onCreateView
 * fetches the view model; onViewCreated then loads the entry, fills the list, wires the submit
 * button and hides toolbar controls, in that order. A submit stores the choice in the view model,
 * sends the rebuilt schedule, copies the returned statuses into the shared list and leaves once
 * the result dialog closes.
 */
package jp.evralin.dandoliworks.view.schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.NewScheduleData;
import jp.evralin.dandoliworks.domain.models.Partner;
import jp.evralin.dandoliworks.domain.models.Schedule;
import jp.evralin.dandoliworks.domain.models.ScheduleCrew;
import jp.evralin.dandoliworks.domain.models.ScheduleData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.schedules.ScheduleStatuses.ConfirmStatus;
import jp.evralin.dandoliworks.view.schedules.ScheduleStatuses.ScheduleStatus;
import jp.evralin.dandoliworks.view.schedules.adapters.DeriveSelectAdapter;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;

/**
 * ラジオボタンによる選択肢を表示ようFragment
 */
public final class ScheduleRadioListFragment2 extends BaseViewFragment {
    /**
     * Crew ids of the chosen entry, appended in loadScheduleData and handed to buildNewSchedule on
     * submit.
     */
    private List<Integer> crewIds = new ArrayList<>();
    /**
     * Partner ids of the chosen entry, filled and used the same way as crewIds.
     */
    private List<Integer> partnerIds = new ArrayList<>();
    /**
     * Subscription to the pending update, kept so onDestroy can dispose it and stop the callbacks
     * running against a destroyed fragment.
     */
    private Disposable disposable;
    private DeriveSelectAdapter radioListAdapter;
    /**
     * The entry at position; its site id and id address the update request.
     */
    private ScheduleData scheduleData;
    private ScheduleViewModel scheduleViewModel;
    /**
     * Becomes true on the first submit tap, and the click handler returns early while it is set.
     */
    private boolean submitting;
    /**
     * Lazily created map from view id to the View found for it, read by findViewById2 and emptied
     * by clearViews.
     */
    private HashMap viewCache;
    /**
     * Stays -1 until loadScheduleData reads the "position" argument; Bundle.getInt gives 0 when
     * the key is absent, so a missing argument selects the first entry.
     */
    private int position = -1;
    /**
     * Stays empty until onViewCreated; getString can set it to null, and then neither "status" nor
     * "confirm" matches anywhere below.
     */
    private String type = "";


    /**
     * Needs scheduleViewModel already set and its schedule data loaded. It takes the entry at
     * position from the shared list and collects its crew and partner ids. A null argument bundle,
     * schedule value or partner list throws, and a position outside the list throws from List.get;
     * for example, position 2 picks the third schedule.
     */
    private final void loadScheduleData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        position = arguments.getInt("position");
        ScheduleViewModel scheduleViewModel = this.scheduleViewModel;
        if (scheduleViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scheduleViewModel");
        }
        Object value = scheduleViewModel.getScheduleData().getValue();
        if (value == null) {
            Intrinsics.throwNpe();
        }
        this.scheduleData = (ScheduleData) ((Schedule) value).getSchedules().get(position);
        ScheduleData scheduleData = this.scheduleData;
        if (scheduleData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scheduleData");
        }
        // Ids are added in list order; both lists are only appended to here, never cleared first.
        for (ScheduleCrew scheduleCrew : scheduleData.getCrews()) {
            crewIds.add(Integer.valueOf(scheduleCrew.getCrew_id()));
        }
        ScheduleData scheduleData2 = this.scheduleData;
        if (scheduleData2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scheduleData");
        }
        List<Partner> partners = scheduleData2.getPartners();
        if (partners == null) {
            Intrinsics.throwNpe();
        }
        Iterator<Partner> iterator = partners.iterator();
        while (iterator.hasNext()) {
            partnerIds.add(Integer.valueOf(iterator.next().getPartner_id()));
        }
    }


    /**
     * Builds a vertical list backed by a DeriveSelectAdapter and fills it according to type: five
     * ScheduleStatus value/label pairs for "status", or two ConfirmStatus pairs for "confirm". The
     * value passed with the entries comes from the view model, so the preselected choice matches
     * what is stored there. For any other type the adapter gets no entries.
     */
    private final void setupRadioList() {
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        Context context2 = getContext();
        if (context2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
        this.radioListAdapter = new DeriveSelectAdapter(context2, "status");
        RecyclerView recyclerView = (RecyclerView) findViewById2(R.id.radio_list_recycler);
        // Without the recycler in the layout, the adapter is still created and filled, but nothing
        // is displayed.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            DeriveSelectAdapter deriveSelectAdapter = this.radioListAdapter;
            if (deriveSelectAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("radioListAdapter");
            }
            recyclerView.setAdapter(deriveSelectAdapter);
        }
        ArrayList arrayList = new ArrayList();
        String str = "radioListAdapter";
        if (Intrinsics.areEqual(this.type, "status")) {
            arrayList.add(new Pair(ScheduleStatus.WORK_IN_PROGRESS.getValue(), ScheduleStatus.WORK_IN_PROGRESS.getLabel()));
            arrayList.add(new Pair(ScheduleStatus.NO.getValue(), ScheduleStatus.NO.getLabel()));
            arrayList.add(new Pair(ScheduleStatus.DURING.getValue(), ScheduleStatus.DURING.getLabel()));
            arrayList.add(new Pair(ScheduleStatus.DONE.getValue(), ScheduleStatus.DONE.getLabel()));
            arrayList.add(new Pair(ScheduleStatus.COMPLETE.getValue(), ScheduleStatus.COMPLETE.getLabel()));
            DeriveSelectAdapter deriveSelectAdapter3 = this.radioListAdapter;
            if (deriveSelectAdapter3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(str);
            }
            ScheduleViewModel scheduleViewModel2 = this.scheduleViewModel;
            if (scheduleViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scheduleViewModel");
            }
            // The status is a nullable Integer and throws here if unset, while getConfirmStatus is
            // passed on as a plain int.
            Integer status2 = scheduleViewModel2.getStatus();
            if (status2 == null) {
                Intrinsics.throwNpe();
            }
            deriveSelectAdapter3.setEntries(arrayList, status2.intValue());
        } else if (Intrinsics.areEqual(this.type, "confirm")) {
            arrayList.add(new Pair(ConfirmStatus.PENDING.getValue(), ConfirmStatus.PENDING.getLabel()));
            arrayList.add(new Pair(ConfirmStatus.CONFIRM.getValue(), ConfirmStatus.CONFIRM.getLabel()));
            DeriveSelectAdapter deriveSelectAdapter4 = this.radioListAdapter;
            if (deriveSelectAdapter4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(str);
            }
            ScheduleViewModel scheduleViewModel3 = this.scheduleViewModel;
            if (scheduleViewModel3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scheduleViewModel");
            }
            deriveSelectAdapter4.setEntries(arrayList, scheduleViewModel3.getConfirmStatus());
        }
    }


    /**
     * Wires the submit button. A click stores the adapter's selected id in the view-model field
     * that type picks, rebuilds the schedule from position and the collected ids, and sends it
     * with putSiteSchedule for the entry's site and id. Both outcomes hide the progress bar, show
     * a dialog and go back when it closes.
     */
    private final void setupSubmitButton() {
        Button button = (Button) findViewById2(R.id.radio_list_submit_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Ignore further taps while a request is running
                    if (submitting) {
                        return;
                    }
                    submitting = true;
                    // Shown before the request starts and hidden again in each callback.
                    ProgressBar progressBar = (ProgressBar) findViewById2(R.id.radio_list_progress);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // With a null or unknown type neither setter runs, so the request is built
                    // from the view model's values as they already are.
                    if (Intrinsics.areEqual(type, "status")) {
                        scheduleViewModel.setStatus(Integer.valueOf(radioListAdapter.getSelectedId()));
                    } else if (Intrinsics.areEqual(type, "confirm")) {
                        scheduleViewModel.setConfirmStatus(radioListAdapter.getSelectedId());
                    }
                    int siteId = scheduleData.getSite_id();
                    int id = scheduleData.getId();
                    // Runs after the setter above, so anything buildNewSchedule reads from the
                    // view model already holds the new choice.
                    NewScheduleData newScheduleData = scheduleViewModel.buildNewSchedule(position, crewIds, partnerIds);
                    // The first consumer receives the server response and the second receives any
                    // error; the returned Disposable is stored for onDestroy.
                    disposable = scheduleViewModel.putSiteSchedule(siteId, id, newScheduleData).subscribe(new Consumer<ResponseData<ScheduleData>>() {
                        @Override
                        public void accept(ResponseData<ScheduleData> response) {
                            // Copy the updated statuses back into the shared schedule list
                            Object value = scheduleViewModel.getScheduleData().getValue();
                            if (value == null) {
                                Intrinsics.throwNpe();
                            }
                            ((ScheduleData) ((Schedule) value).getSchedules().get(position))
                                    .setStatus(response.getData().getStatus());
                            Object value2 = scheduleViewModel.getScheduleData().getValue();
                            if (value2 == null) {
                                Intrinsics.throwNpe();
                            }
                            ((ScheduleData) ((Schedule) value2).getSchedules().get(position))
                                    .setStatus_name(response.getData().getStatus_name());
                            Object value3 = scheduleViewModel.getScheduleData().getValue();
                            if (value3 == null) {
                                Intrinsics.throwNpe();
                            }
                            ((ScheduleData) ((Schedule) value3).getSchedules().get(position))
                                    .setConfirm_status(response.getData().getConfirm_status());
                            Object value4 = scheduleViewModel.getScheduleData().getValue();
                            if (value4 == null) {
                                Intrinsics.throwNpe();
                            }
                            ((ScheduleData) ((Schedule) value4).getSchedules().get(position))
                                    .setConfirm_status_name(response.getData().getConfirm_status_name());
                            // INVISIBLE keeps the view's layout space.
                            ProgressBar progress = (ProgressBar) findViewById2(R.id.radio_list_progress);
                            if (progress != null) {
                                progress.setVisibility(View.INVISIBLE);
                            }
                            // Throws if the fragment is no longer attached when the response
                            // arrives.
                            Context context = ScheduleRadioListFragment2.this.getContext();
                            if (context == null) {
                                Intrinsics.throwNpe();
                            }
                            // The OK button has no listener of its own and simply dismisses.
                            // Cancelling also dismisses, and every dismissal reaches onDismiss,
                            // which leaves this screen.
                            new AlertDialog.Builder(context).setMessage(response.getMessage())
                                    .setPositiveButton(ScheduleRadioListFragment2.this.getResources().getString(R.string.common_ok), null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public final void onDismiss(DialogInterface dialogInterface) {
                                            FragmentActivity activity = ScheduleRadioListFragment2.this.getActivity();
                                            if (activity == null) {
                                                Intrinsics.throwNpe();
                                            }
                                            // Goes back only after the user has seen the server's
                                            // message.
                                            activity.onBackPressed();
                                        }
                                    }).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Hidden the same way as on success.
                            ProgressBar progress = (ProgressBar) findViewById2(R.id.radio_list_progress);
                            if (progress != null) {
                                progress.setVisibility(View.INVISIBLE);
                            }
                            Context context = ScheduleRadioListFragment2.this.getContext();
                            if (context == null) {
                                Intrinsics.throwNpe();
                            }
                            // Shows the error's message and, as on success, returns to the
                            // previous screen on dismiss, so a failed update also leaves this
                            // screen.
                            new AlertDialog.Builder(context).setMessage(throwable.getMessage())
                                    .setPositiveButton(ScheduleRadioListFragment2.this.getResources().getString(R.string.common_ok), null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public final void onDismiss(DialogInterface dialogInterface) {
                                            FragmentActivity activity = ScheduleRadioListFragment2.this.getActivity();
                                            if (activity == null) {
                                                Intrinsics.throwNpe();
                                            }
                                            activity.onBackPressed();
                                        }
                                    }).show();
                            // The error is logged through the base class after the dialog is
                            // shown.
                            Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                            ScheduleRadioListFragment2.this.printError(throwable);
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the activity's toolbar edit button and drawer button and locks the drawer closed. Each
     * step is skipped when the activity or that view is missing, and nothing in this class turns
     * them back on.
     */
    private final void hideToolbarButtons() {
        ImageButton imageButton;
        DrawerLayout drawerLayout;
        TextView textView;
        FragmentActivity activity = getActivity();
        if (!(activity == null || (textView = (TextView) activity.findViewById(R.id.toolbar_edit_btn)) == null)) {
            textView.setVisibility(View.INVISIBLE);
        }
        FragmentActivity activity2 = getActivity();
        if (!(activity2 == null || (imageButton = (ImageButton) activity2.findViewById(R.id.drawer_btn)) == null)) {
            imageButton.setVisibility(View.INVISIBLE);
        }
        FragmentActivity activity3 = getActivity();
        if (activity3 != null && (drawerLayout = (DrawerLayout) activity3.findViewById(R.id.drawer_layout)) != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Returns the cached view for id, or else looks it up under getView() and caches it. Before
     * the view exists or after it is gone, it returns null without touching the cache. A null
     * lookup result is stored, but the next call treats it as a miss and looks it up again.
     */
    @Override
    public View findViewById2(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Returns the fixed string "sites" as the title.
     */
    @Override
    public String getTitle() {
        return "sites";
    }

    /**
     * Runs from onDestroyView, so views from a torn-down layout are never returned for a new one.
     */
    @Override
    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Fills the activity's action menu view with back_action_menu instead of the menu passed in,
     * clearing it first so items left by an earlier screen do not remain. getActivity() is not
     * null-checked here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(menuInflater, "inflater");
        ActionMenuView actionMenuView = (ActionMenuView) getActivity().findViewById(R.id.action_menu_view);
        Intrinsics.checkExpressionValueIsNotNull(actionMenuView, "activity!!.action_menu_view");
        actionMenuView.getMenu().clear();
        menuInflater.inflate(R.menu.back_action_menu, ((ActionMenuView) getActivity().findViewById(R.id.action_menu_view)).getMenu());
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Gets ScheduleViewModel scoped to the activity, so this screen shares the schedule list with
     * the activity's other fragments, then injects its dependencies through the app component.
     * Clicks in the activity's action menu view are forwarded to onOptionsItemSelected, because
     * that menu is not the options menu the framework routes to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        ViewModel viewModel = ViewModelProviders.of(activity).get(ScheduleViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull((Object) viewModel, "ViewModelProviders.of(ac…uleViewModel::class.java)");
        this.scheduleViewModel = (ScheduleViewModel) viewModel;
        App.Companion.getAppComponent().inject(this.scheduleViewModel);
        // Needed for onCreateOptionsMenu to be called, which is where the back item is inflated.
        setHasOptionsMenu(true);
        ActionMenuView actionMenuView;
        FragmentActivity activity2 = getActivity();
        if (!(activity2 == null || (actionMenuView = (ActionMenuView) activity2.findViewById(R.id.action_menu_view)) == null)) {
            actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    Intrinsics.checkExpressionValueIsNotNull(item, "it");
                    return ScheduleRadioListFragment2.this.onOptionsItemSelected(item);
                }
            });
        }
        // Views are not looked up here; findViewById2 needs getView(), which is only set after
        // this returns.
        return layoutInflater.inflate(R.layout.schedule_radio_list_fragment, viewGroup, false);
    }

    /**
     * The subscription is disposed here, so a request still running when the fragment is destroyed
     * no longer reaches its consumers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Clears the view cache, since the views it holds belong to the layout being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * The back item sends a back press to the activity and reports the click as handled; every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        if (menuItem.getItemId() != R.id.action_back_btn) {
            return super.onOptionsItemSelected(menuItem);
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        activity.onBackPressed();
        return true;
    }

    /**
     * Order matters here: type must be set before setupRadioList reads it, and loadScheduleData
     * must fill scheduleData and the id lists before the submit handler can use them.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Bundle arguments = getArguments();
        this.type = arguments != null ? arguments.getString("type") : null;
        // Hides the input wrapper and the radio group in this layout; the choices are shown
        // through the recycler list.
        FrameLayout frameLayout = (FrameLayout) findViewById2(R.id.radio_list_input_wrapper);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        RadioGroup radioGroup = (RadioGroup) findViewById2(R.id.radio_cloud);
        if (radioGroup != null) {
            radioGroup.setVisibility(View.GONE);
        }
        loadScheduleData();
        setupRadioList();
        setupSubmitButton();
        hideToolbarButtons();
    }
}
