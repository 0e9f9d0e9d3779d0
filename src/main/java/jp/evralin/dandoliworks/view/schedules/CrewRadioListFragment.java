/*
 * Lets the user pick crew members for one schedule entry and save that choice. onViewCreated reads
 * the arguments, loads the chosen entry from the activity-scoped ScheduleViewModel, then wires
 * search, list, radio group and submit button; search, list setup and radio group all reload
 * through fetchCrews, which passes results to updateList to split into four groups for the
 * adapter. The isSubmitting flag is shared state: the radio group sets it, fetchCrews clears it
 * when a reload ends, and while it is set list touches are swallowed and submit sends nothing.
 * Submit puts the schedule, copies the returned crews into the shared schedule, and shows a dialog
 * whose dismissal navigates back.
 */
package jp.evralin.dandoliworks.view.schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.CrewWithSchedules;
import jp.evralin.dandoliworks.domain.models.NewCrewOrPartner;
import jp.evralin.dandoliworks.domain.models.Partner;
import jp.evralin.dandoliworks.domain.models.Schedule;
import jp.evralin.dandoliworks.domain.models.ScheduleCrew;
import jp.evralin.dandoliworks.domain.models.ScheduleData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.schedules.adapters.CrewPartnerAdapter;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CrewRadioListFragment extends BaseViewFragment {
    /**
     * Created in setupRecyclerView; fetchCrews calls clear() on it, so fetchCrews must not run
     * before setupRecyclerView.
     */
    private CrewPartnerAdapter radioListAdapter;
    private String type = "";
    /**
     * Search text sent with every crew load; typing updates it at once even when no reload follows
     * (see onQueryTextChange).
     */
    private String keyword = "";
    /**
     * Starts true to match the left radio button, which setupRadioGroup checks; handed to the
     * adapter on each updateList.
     */
    private boolean joinedOnly = true;
    /**
     * Ids from the "selectedIds" argument; may be null, in which case the adapter receives null
     * instead of a list.
     */
    private int[] selectedIds;
    /**
     * termStarts, termEnds and selectedPartnerIds come from required arguments and are forwarded
     * unchanged to every loadCrewsWithSchedules call.
     */
    private List<String> termStarts = CollectionsKt.emptyList();
    private List<String> termEnds = CollectionsKt.emptyList();
    private List<Integer> selectedPartnerIds = CollectionsKt.emptyList();
    private Integer siteId = -1;
    /**
     * onViewCreated turns an argument value of -1 into null, while siteId keeps -1 and is unboxed
     * in fetchCrews.
     */
    private Integer tagId = -1;
    private ScheduleViewModel scheduleViewModel;
    /**
     * Shared lock: true while a reload started by the radio group or a put is running; read by the
     * list touch listener and the submit button.
     */
    private boolean isSubmitting;
    /**
     * Filled from the schedule entry in loadScheduleData, then replaced on every submit click by
     * the ids of the selected items.
     */
    private List<Integer> crewIds = new ArrayList<>();
    /**
     * Filled once from the entry's partners and sent unchanged with each put.
     */
    private List<Integer> partnerIds = new ArrayList<>();
    private ScheduleData scheduleData;
    /**
     * Index into the shared schedule list; read from arguments and used both to build the put body
     * and to write the returned crews back.
     */
    private int position = -1;
    /**
     * Only the latest list load is held, so fetchCrews can dispose an earlier one still in flight.
     */
    private Disposable subscription;
    private Disposable submitSubscription;


    private void updateList(List<CrewWithSchedules> models) {
        // The load has finished, so the spinner shown by fetchCrews or submit is hidden first.
        ProgressBar radio_list_progress = (ProgressBar) findViewById(R.id.radio_list_progress);
        if (radio_list_progress != null) {
            radio_list_progress.setVisibility(View.GONE);
        }
        List<NewCrewOrPartner> joined_todo_Crews = new ArrayList<>();
        List<NewCrewOrPartner> joined_no_plan_Crews = new ArrayList<>();
        List<NewCrewOrPartner> not_join_todo_Crews = new ArrayList<>();
        List<NewCrewOrPartner> not_join_no_plan_Crews = new ArrayList<>();
        for (CrewWithSchedules model : models) {
            if (Intrinsics.areEqual(model.getText(), getResources().getString(R.string.schedule_crew_joined_todo))) {
                List<NewCrewOrPartner> children = model.getChildren();
                Collection<Boolean> collectionItem = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(children, 10));
                Iterator<NewCrewOrPartner> iterator = children.iterator();
                while (iterator.hasNext()) {
                    NewCrewOrPartner item = iterator.next();
                    collectionItem.add(joined_todo_Crews.add(new NewCrewOrPartner(
                            item.getId(),
                            item.getCompany_id(),
                            item.getCompany_name(),
                            false,
                            true,
                            item.getText() != null ? kotlin.text.StringsKt.replace(item.getText(), item.getCompany_name() + "　", "", false) : null
                    )));
                }
            } else if (Intrinsics.areEqual(model.getText(), getResources().getString(R.string.schedule_crew_joined_no_plan))) {
                List<NewCrewOrPartner> children = model.getChildren();
                Collection<Boolean> collectionItem = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(children, 10));
                Iterator<NewCrewOrPartner> iterator = children.iterator();
                while (iterator.hasNext()) {
                    NewCrewOrPartner item = iterator.next();
                    collectionItem.add(joined_no_plan_Crews.add(new NewCrewOrPartner(
                            item.getId(),
                            item.getCompany_id(),
                            item.getCompany_name(),
                            false,
                            false,
                            item.getText() != null ? kotlin.text.StringsKt.replace(item.getText(), item.getCompany_name() + "　", "", false) : null
                    )));
                }
            } else if (Intrinsics.areEqual(model.getText(), getResources().getString(R.string.schedule_crew_not_join_todo))) {
                List<NewCrewOrPartner> children = model.getChildren();
                Collection<Boolean> collectionItem = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(children, 10));
                Iterator<NewCrewOrPartner> iterator = children.iterator();
                while (iterator.hasNext()) {
                    NewCrewOrPartner item = iterator.next();
                    NewCrewOrPartner crewWithSchedule = new NewCrewOrPartner(item.getId(), item.getCompany_id(), item.getCompany_name(), false, true, item.getText() != null ? kotlin.text.StringsKt.replace(item.getText(), item.getCompany_name() + "　", "", false) : null);
                    collectionItem.add(not_join_todo_Crews.add(crewWithSchedule));
                }
            } else if (Intrinsics.areEqual(model.getText(), getResources().getString(R.string.schedule_crew_not_join_no_plan))) {
                List<NewCrewOrPartner> children = model.getChildren();
                Collection<Boolean> collectionItem = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(children, 10));
                Iterator<NewCrewOrPartner> iterator = children.iterator();
                while (iterator.hasNext()) {
                    NewCrewOrPartner item = iterator.next();
                    NewCrewOrPartner crewWithSchedule = new NewCrewOrPartner(item.getId(), item.getCompany_id(), item.getCompany_name(), false, false, item.getText() != null ? kotlin.text.StringsKt.replace(item.getText(), item.getCompany_name() + "　", "", false) : null);
                    collectionItem.add(not_join_no_plan_Crews.add(crewWithSchedule));
                }
            }
        }
        // The adapter receives all four groups at once, with the current joinedOnly choice and the
        // preselected ids, and handles filtering and display itself.
        radioListAdapter.setSourceLists(
                joined_todo_Crews,
                joined_no_plan_Crews,
                not_join_todo_Crews,
                not_join_no_plan_Crews,
                joinedOnly,
                selectedIds != null ? kotlin.collections.ArraysKt.toList(selectedIds) : null
        );
        // The empty message depends on the group list only: groups present with unmatched headers
        // or no children still count as non-empty and hide it.
        if (models.isEmpty()) {
            TextView radio_list_empty_text = (TextView) findViewById(R.id.radio_list_empty_text);
            if (radio_list_empty_text != null) {
                radio_list_empty_text.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        TextView radio_list_empty_text = (TextView) findViewById(R.id.radio_list_empty_text);
        if (radio_list_empty_text != null) {
            radio_list_empty_text.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the entry at the "position" argument from the schedule already held by the view model;
     * a missing schedule or missing partners list throws. Ids are appended, not assigned, so each
     * call adds to whatever crewIds and partnerIds already hold.
     */
    private void loadScheduleData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // Bundle.getInt returns 0 when the key is absent, so a missing argument selects the first
        // entry.
        position = arguments.getInt("position");
        Schedule schedule = scheduleViewModel.getScheduleData().getValue();
        if (schedule == null) {
            Intrinsics.throwNpe();
        }
        this.scheduleData = schedule.getSchedules().get(position);
        Iterator<ScheduleCrew> it = this.scheduleData.getCrews().iterator();
        while (it.hasNext()) {
            ScheduleCrew item = it.next();
            crewIds.add(item.getCrew_id());
        }
        List<Partner> partners = this.scheduleData.getPartners();
        if (partners == null) {
            Intrinsics.throwNpe();
        }
        Iterator<Partner> it2 = partners.iterator();
        while (it2.hasNext()) {
            Partner item2 = it2.next();
            partnerIds.add(item2.getPartner_id());
        }
    }

    /**
     * Shows the search field expanded with a hint and a transparent plate, and routes query
     * changes into keyword and fetchCrews.
     */
    private void setupSearch() {
        SearchView radio_list_keyword_search = (SearchView) findViewById(R.id.radio_list_keyword_search);
        radio_list_keyword_search.setIconifiedByDefault(false);
        SearchView radio_list_keyword_search2 = (SearchView) findViewById(R.id.radio_list_keyword_search);
        Intrinsics.checkExpressionValueIsNotNull(radio_list_keyword_search2, "radio_list_keyword_search");
        radio_list_keyword_search2.setQueryHint(getResources().getString(R.string.schedule_crew_hint));
        // search_plate is the SearchView's inner text area; clearing its background removes the
        // default underline look.
        View searchPlate = ((SearchView) findViewById(R.id.radio_list_keyword_search)).findViewById(R.id.search_plate);
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        searchPlate.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        SearchView radio_list_keyword_search3 = (SearchView) findViewById(R.id.radio_list_keyword_search);
        if (radio_list_keyword_search3 != null) {
            radio_list_keyword_search3.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting the query reloads with the new keyword and drops focus to close
                    // the keyboard; returning false leaves SearchView's own submit handling in
                    // place.
                    keyword = query;
                    fetchCrews();
                    SearchView searchView = (SearchView) CrewRadioListFragment.this.findViewById(R.id.radio_list_keyword_search);
                    if (searchView != null) {
                        searchView.clearFocus();
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // keyword follows every keystroke, but only a cleared field reloads at once;
                    // typed text takes effect on submit or on the next reload from the radio
                    // group.
                    keyword = newText;
                    if (Intrinsics.areEqual(newText, "")) {
                        fetchCrews();
                        SearchView searchView = (SearchView) CrewRadioListFragment.this.findViewById(R.id.radio_list_keyword_search);
                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Builds the vertical list and its adapter, adds the touch lock, and starts the first crew
     * load through fetchCrews.
     */
    private void setupRecyclerView() {
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        Context context2 = getContext();
        if (context2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
        // The "crews" argument is passed to the shared CrewPartnerAdapter as its type.
        radioListAdapter = new CrewPartnerAdapter(context2, "crews");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.radio_list_recycler);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(radioListAdapter);
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.radio_list_recycler);
        if (recyclerView2 != null) {
            // Swallows touches on the list while a request is in flight
            recyclerView2.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView p0, MotionEvent p1) {
                    Intrinsics.checkParameterIsNotNull(p0, "p0");
                    Intrinsics.checkParameterIsNotNull(p1, "p1");
                    // Returning true claims the gesture for onTouchEvent, which does nothing, so
                    // rows cannot be tapped while the flag is set.
                    return isSubmitting;
                }

                @Override
                public void onTouchEvent(RecyclerView p0, MotionEvent p1) {
                    Intrinsics.checkParameterIsNotNull(p0, "p0");
                    Intrinsics.checkParameterIsNotNull(p1, "p1");
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean p0) {
                }
            });
        }
        fetchCrews();
    }

    /**
     * Sets up the joined/all toggle; the left button is checked before the listener is attached,
     * so this initial check does not start an extra load.
     */
    private void setupRadioGroup() {
        RadioButton select_item_left = (RadioButton) findViewById(R.id.select_item_left);
        if (select_item_left != null) {
            select_item_left.setChecked(true);
        }
        RadioButton select_item_left2 = (RadioButton) findViewById(R.id.select_item_left);
        if (select_item_left2 != null) {
            select_item_left2.setText(getResources().getString(R.string.schedule_crew_joined));
        }
        RadioButton select_item_right = (RadioButton) findViewById(R.id.select_item_right);
        if (select_item_right != null) {
            select_item_right.setText(getResources().getString(R.string.schedule_crew_all));
        }
        RadioGroup radio_cloud = (RadioGroup) findViewById(R.id.radio_cloud);
        if (radio_cloud != null) {
            radio_cloud.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override // android.widget.RadioGroup.OnCheckedChangeListener
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Left button means joined crews only; any other checked id shows all crews.
                    if (R.id.select_item_left == checkedId) {
                        joinedOnly = true;
                    } else {
                        joinedOnly = false;
                    }
                    // Locks list touches and the submit button until the reload in fetchCrews ends
                    // and resets the flag.
                    isSubmitting = true;
                    fetchCrews();
                }
            });
        }
    }

    /**
     * On click, the selection in the adapter is copied into the view model and turned into crewIds
     * before the isSubmitting check, so this copy happens even when the put is then blocked.
     */
    private void setupSubmitButton() {
        Button radio_list_submit_button = (Button) findViewById(R.id.radio_list_submit_button);
        if (radio_list_submit_button != null) {
            radio_list_submit_button.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    // newPartners is emptied first so items from an earlier click do not remain in
                    // the view model.
                    scheduleViewModel.getNewPartners().clear();
                    Iterable<NewCrewOrPartner> items = radioListAdapter.getItems();
                    Collection<NewCrewOrPartner> selectedItems = new ArrayList<>();
                    for (NewCrewOrPartner item : items) {
                        if (item.getSelected()) {
                            selectedItems.add(item);
                        }
                    }
                    Collection<Boolean> addResults = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
                    for (NewCrewOrPartner item : selectedItems) {
                        addResults.add(scheduleViewModel.getNewPartners().add(item));
                    }
                    Collection<NewCrewOrPartner> selectedNewPartners = new ArrayList<>();
                    // Ids are taken from the selected items now held by the view model; for
                    // example, selected items with ids 3 and 8 and an unselected one with id 5
                    // give crewIds [3, 8].
                    for (NewCrewOrPartner item : scheduleViewModel.getNewPartners()) {
                        if (item.getSelected()) {
                            selectedNewPartners.add(item);
                        }
                    }
                    Collection<Integer> selectedCrewIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedNewPartners, 10));
                    for (NewCrewOrPartner item : selectedNewPartners) {
                        selectedCrewIds.add(item.getId());
                    }
                    crewIds = CollectionsKt.toMutableList(selectedCrewIds);
                    // Blocks a second submit while a list reload or an earlier put is running.
                    // isSubmitting is also set by the radio group and cleared when a reload
                    // ends.
                    if (!isSubmitting) {
                        ProgressBar radio_list_progress = (ProgressBar) CrewRadioListFragment.this.findViewById(R.id.radio_list_progress);
                        if (radio_list_progress != null) {
                            radio_list_progress.setVisibility(View.VISIBLE);
                        }
                        // Set before the request and not cleared on either outcome; each outcome
                        // leaves the screen when its dialog is dismissed.
                        isSubmitting = true;
                        // The body comes from buildNewSchedule for this entry, with the new
                        // crewIds and the partnerIds loaded at start.
                        submitSubscription = scheduleViewModel
                                .putSiteSchedule(
                                        scheduleData.getSite_id(),
                                        scheduleData.getId(),
                                        scheduleViewModel.buildNewSchedule(position, crewIds, partnerIds)
                                )
                                .subscribe(
                                        new Consumer<ResponseData<ScheduleData>>() {
                                            @Override
                                            public final void accept(ResponseData<ScheduleData> it) {
                                                // Writes the returned crews into the shared schedule
                                                // at this position, so other screens reading the
                                                // view model see the change without reloading.
                                                Schedule value = scheduleViewModel.getScheduleData().getValue();
                                                if (value == null) {
                                                    Intrinsics.throwNpe();
                                                }
                                                value.getSchedules().get(position).setCrews(it.getData().getCrews());
                                                ProgressBar progress = (ProgressBar) CrewRadioListFragment.this.findViewById(R.id.radio_list_progress);
                                                if (progress != null) {
                                                    progress.setVisibility(View.INVISIBLE);
                                                }
                                                Context context = CrewRadioListFragment.this.getContext();
                                                if (context == null) {
                                                    Intrinsics.throwNpe();
                                                }
                                                // Shows the server message; dismissing the dialog,
                                                // by OK or otherwise, navigates back.
                                                new AlertDialog.Builder(context).setMessage(it.getMessage()).setPositiveButton(CrewRadioListFragment.this.getResources().getString(R.string.common_ok), (DialogInterface.OnClickListener) null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        FragmentActivity activity = CrewRadioListFragment.this.getActivity();
                                                        if (activity == null) {
                                                            Intrinsics.throwNpe();
                                                        }
                                                        activity.onBackPressed();
                                                    }
                                                }).show();
                                            }
                                        }, new Consumer<Throwable>() {
                                            // On failure the exception message is shown, dismissal
                                            // also navigates back, and the error is then passed to
                                            // printError.
                                            @Override
                                            public final void accept(Throwable it) {
                                                ProgressBar progress = (ProgressBar) CrewRadioListFragment.this.findViewById(R.id.radio_list_progress);
                                                if (progress != null) {
                                                    progress.setVisibility(View.INVISIBLE);
                                                }
                                                Context context = CrewRadioListFragment.this.getContext();
                                                if (context == null) {
                                                    Intrinsics.throwNpe();
                                                }
                                                new AlertDialog.Builder(context).setMessage(it.getMessage()).setPositiveButton(CrewRadioListFragment.this.getResources().getString(R.string.common_ok), (DialogInterface.OnClickListener) null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        FragmentActivity activity = CrewRadioListFragment.this.getActivity();
                                                        if (activity == null) {
                                                            Intrinsics.throwNpe();
                                                        }
                                                        activity.onBackPressed();
                                                    }
                                                }).show();
                                                CrewRadioListFragment fragment = CrewRadioListFragment.this;
                                                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                                                fragment.printError(it);
                                            }
                                        }
                                );
                    }
                }
            });
        }
    }

    /**
     * Hides the drawer and edit buttons and locks the drawer closed; each view is looked up in the
     * activity and skipped when missing.
     */
    private void hideToolbarControls() {
        ImageButton imageButton;
        FragmentActivity activity = getActivity();
        if (!(activity == null || (imageButton = (ImageButton) activity.findViewById(R.id.drawer_btn)) == null)) {
            imageButton.setVisibility(View.INVISIBLE);
        }
        FragmentActivity activity2 = getActivity();
        if (!(activity2 == null || ((TextView) activity2.findViewById(R.id.toolbar_edit_btn)) == null)) {
            ((TextView) activity2.findViewById(R.id.toolbar_edit_btn)).setVisibility(View.INVISIBLE);
        }
        FragmentActivity activity3 = getActivity();
        if (!(activity3 == null || ((DrawerLayout) activity3.findViewById(R.id.drawer_layout)) == null)) {
            ((DrawerLayout) activity3.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Maps view ids to views of the current hierarchy; cleared by clearViews when the view is
     * destroyed.
     */
    private HashMap viewCache;


    /**
     * Looks the id up in the cache first, then in the fragment's view. Returns null before
     * onCreateView has produced a view; a null result is stored but still looked up again on the
     * next call, since a null entry is treated as a miss.
     */
    public View findViewById(final int i) {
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

    @Override // jp.evralin.dandoliworks.view.common.base.BaseViewFragment
    public String getTitle() {
        return "sites";
    }

    @Override // jp.evralin.dandoliworks.view.common.base.BaseViewFragment
    public void clearViews() {
        // Called from onDestroyView so cached views from a destroyed hierarchy are never returned
        // for the next one.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Empties the list and shows the spinner, then starts a new load with the current site, tag,
     * terms, partners and keyword. Any earlier load is disposed so a slow earlier response cannot
     * overwrite newer results.
     */
    public final void fetchCrews() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.radio_list_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        radioListAdapter.clear();
        RecyclerView radio_list_recycler = (RecyclerView) findViewById(R.id.radio_list_recycler);
        if (radio_list_recycler != null) {
            // The adapter was just cleared, so any running fling is stopped on the emptied list.
            radio_list_recycler.stopScroll();
        }
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = scheduleViewModel.loadCrewsWithSchedules(siteId.intValue(), tagId, termStarts, termEnds, selectedPartnerIds, keyword)
                .subscribe(
                        new Consumer<ResponseData<? extends List<CrewWithSchedules>>>() {
                            @Override
                            public final void accept(ResponseData<? extends List<CrewWithSchedules>> it) {
                                // updateList hides the spinner and fills the adapter; the lock is
                                // released only after the new data is in place.
                                updateList(it.getData());
                                // A finished reload, here or on error, releases the touch and submit lock.
                                isSubmitting = false;
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable it) {
                                // On error the list stays empty, since it was cleared before the
                                // request.
                                ProgressBar progressBar = (ProgressBar) findViewById(R.id.radio_list_progress);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                isSubmitting = false;
                                printError(it);
                            }
                        }
                );
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        ActionMenuView actionMenuView = (ActionMenuView) activity.findViewById(R.id.action_menu_view);
        Intrinsics.checkExpressionValueIsNotNull(actionMenuView, "activity!!.action_menu_view");
        actionMenuView.getMenu().clear();
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity2, "activity!!");
        ActionMenuView actionMenuView2 = (ActionMenuView) activity2.findViewById(R.id.action_menu_view);
        Intrinsics.checkExpressionValueIsNotNull(actionMenuView2, "activity!!.action_menu_view");
        inflater.inflate(R.menu.back_action_menu, actionMenuView2.getMenu());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        ViewModel viewModel = ViewModelProviders.of(activity).get(ScheduleViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(ac…uleViewModel::class.java)");
        scheduleViewModel = (ScheduleViewModel) viewModel;
        // Dependencies are injected into the view model here, before any setup method calls it.
        App.Companion.getAppComponent().inject(scheduleViewModel);
        setHasOptionsMenu(true);
        FragmentActivity activity2 = getActivity();
        // Clicks on the activity's action menu are routed to onOptionsItemSelected, since that
        // menu is not the fragment's own options menu.
        if (!(activity2 == null || ((ActionMenuView) activity2.findViewById(R.id.action_menu_view)) == null)) {
            ((ActionMenuView) activity2.findViewById(R.id.action_menu_view)).setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override // androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener
                public final boolean onMenuItemClick(MenuItem it) {
                    CrewRadioListFragment crewRadioListFragment = CrewRadioListFragment.this;
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    return crewRadioListFragment.onOptionsItemSelected(it);
                }
            });
        }
        return inflater.inflate(R.layout.schedule_radio_list_fragment, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent list-loading subscription and the submit subscription are held here.
        Disposable disposable = subscription;
        if (disposable != null) {
            disposable.dispose();
        }
        if (submitSubscription != null) {
            submitSubscription.dispose();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() != R.id.action_back_btn) {
            return super.onOptionsItemSelected(item);
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        activity.onBackPressed();
        return true;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // When arguments exist and a key is absent, siteId and tagId default to -1.
        siteId = getArguments() != null ? Integer.valueOf(getArguments().getInt("siteId", -1)) : null;
        tagId = getArguments() != null ? Integer.valueOf(getArguments().getInt("tagId", -1)) : null;
        type = getArguments() != null ? getArguments().getString("type") : null;
        selectedIds = getArguments() != null ? getArguments().getIntArray("selectedIds") : null;
        if (getArguments() == null) {
            Intrinsics.throwNpe();
        }
        // terms_starts, terms_ends and partners_ids are required; a missing array throws here.
        String[] stringArray = getArguments().getStringArray("terms_starts");
        if (stringArray == null) {
            Intrinsics.throwNpe();
        }
        termStarts = kotlin.collections.ArraysKt.toList(stringArray);
        if (getArguments() == null) {
            Intrinsics.throwNpe();
        }
        String[] stringArray2 = getArguments().getStringArray("terms_ends");
        if (stringArray2 == null) {
            Intrinsics.throwNpe();
        }
        termEnds = kotlin.collections.ArraysKt.toList(stringArray2);
        if (getArguments() == null) {
            Intrinsics.throwNpe();
        }
        int[] intArray = getArguments().getIntArray("partners_ids");
        if (intArray == null) {
            Intrinsics.throwNpe();
        }
        selectedPartnerIds = kotlin.collections.ArraysKt.toList(intArray);
        // A tag of -1 is sent as null to the load.
        if (tagId != null && tagId.intValue() == -1) {
            tagId = null;
        }
        loadScheduleData();
        setupSearch();
        setupRecyclerView();
        setupRadioGroup();
        setupSubmitButton();
        hideToolbarControls();
    }

}
