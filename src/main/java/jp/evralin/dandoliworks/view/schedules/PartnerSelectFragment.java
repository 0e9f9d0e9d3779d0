/*
 * Lets the user pick partners for one schedule entry and save the choice. onViewCreated reads
 * siteId, tagId, type and selectedIds from the arguments, and loadArguments copies the chosen
 * entry's crew and partner ids out of the activity-scoped ScheduleViewModel. The setup methods
 * then wire a search box, the list, a two-way radio switch and a submit button. Setup, search and
 * the radio switch each call reloadItems, which loads partners for the current site, tag, tab and
 * keyword into the adapter. Submit stores the checked items in the view model, puts the schedule
 * with the kept crew ids and new partner ids, writes the returned partners into the cached entry,
 * and goes back once the result dialog closes.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.di.AppComponent;
import jp.evralin.dandoliworks.domain.models.NewCrewOrPartner;
import jp.evralin.dandoliworks.domain.models.NewScheduleData;
import jp.evralin.dandoliworks.domain.models.Partner;
import jp.evralin.dandoliworks.domain.models.Schedule;
import jp.evralin.dandoliworks.domain.models.ScheduleCrew;
import jp.evralin.dandoliworks.domain.models.ScheduleData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.schedules.adapters.CrewPartnerAdapter;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;

/**
 * Uses the BaseViewFragment hooks findViewById2, clearViews, getTitle and printError. The
 * submitting flag blocks list touches and repeat saves while a request runs.
 */
public final class PartnerSelectFragment extends BaseViewFragment {
    /**
     * Created lazily in findViewById2 and maps a view id to the view found for it. A stored null
     * reads the same as an absent key, so a miss is looked up again on the next call.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Set in onCreateView from the activity's provider, so it is shared with other fragments of
     * the same activity. Every other method relies on it being set.
     */
    private ScheduleViewModel scheduleViewModel;
    /**
     * Created in setupRecyclerView. reloadItems and the submit handler dereference it, so setup
     * must run before either of them.
     */
    private CrewPartnerAdapter radioListAdapter;
    /**
     * 1 for the left radio button and 2 for the right one, passed to loadPartnersBySite. It starts
     * at 1 because setupRadioGroup checks the left button.
     */
    private int tabIndex = 1;
    /**
     * Subscription of the current list load, replaced on each reloadItems call.
     */
    private Disposable disposable;
    /**
     * Subscription of the save request started by the submit button.
     */
    private Disposable saveDisposable;
    /**
     * Set in onViewCreated from the "siteId" argument, which falls back to -1 when the key is
     * absent. It becomes null when there are no arguments, and reloadItems throws on null.
     */
    private Integer siteId = -1;
    /**
     * An argument value of -1 is turned into null before any load, and loadPartnersBySite receives
     * that null as the tag.
     */
    private Integer tagId = -1;
    private String type = "";
    /**
     * Taken from the "selectedIds" argument. showItems throws when it is null, so the argument
     * must be present before the first list load completes.
     */
    private int[] selectedIds;
    /**
     * Current search text, sent with every load. It starts as "".
     */
    private String keyword = "";
    /**
     * Set to true by a tab switch and by a save, and cleared only by the reloadItems callbacks.
     * While it is true, list touches are swallowed and submit does not start another save.
     */
    private boolean submitting;
    /**
     * The schedule entry at position in the view model's cached list. Its site id and id address
     * the save request.
     */
    private ScheduleData scheduleData;
    /**
     * Filled once from the entry's crews and sent unchanged with every save.
     */
    private List<Integer> crewIds = new ArrayList<>();
    /**
     * Starts as the entry's partner ids and is replaced by the checked ids on submit.
     * loadArguments appends to both lists, so a second call without clearing would add duplicates.
     */
    private List<Integer> partnerIds = new ArrayList<>();
    /**
     * Index into the view model's schedule list, read from the "position" argument.
     */
    private int position = -1;

    /**
     * Runs when a load succeeds. It hides the progress bar, converts selectedIds to a list, for
     * example {4, 9} to [4, 9], and hands it to the adapter with the items. The empty text is
     * shown only when items is empty.
     */
    private final void showItems(List<NewCrewOrPartner> items) {
        ProgressBar progressBar = (ProgressBar) this.findViewById2(R.id.radio_list_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        int[] ids = this.selectedIds;
        if (ids == null) {
            throw new NullPointerException();
        }

        List<Integer> selected = new ArrayList<>(ids.length);
        for (int id : ids) {
            selected.add(id);
        }

        // The selection sent to the adapter always comes from the selectedIds argument, not from
        // partnerIds, so every reload starts from the selection the screen was opened with.
        this.radioListAdapter.addItems(items, selected);
        TextView emptyText = (TextView) this.findViewById2(R.id.radio_list_empty_text);
        if (items.isEmpty()) {
            if (emptyText != null) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires arguments and a non-null schedule value in the view model, and throws
     * NullPointerException otherwise. Bundle.getInt returns 0 when "position" is absent.
     */
    private final void loadArguments() {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new NullPointerException();
        }

        this.position = arguments.getInt("position");
        Object value = this.scheduleViewModel.getScheduleData().getValue();
        if (value == null) {
            throw new NullPointerException();
        }

        // The raw list must hold an entry at position, or get throws IndexOutOfBoundsException.
        // Crews are iterated without a null check, while partners are checked before use.
        List schedules = ((Schedule) value).getSchedules();
        this.scheduleData = (ScheduleData) schedules.get(this.position);
        for (ScheduleCrew crew : this.scheduleData.getCrews()) {
            this.crewIds.add(crew.getCrew_id());
        }

        List<Partner> partners = this.scheduleData.getPartners();
        if (partners == null) {
            throw new NullPointerException();
        }

        for (Partner partner : partners) {
            this.partnerIds.add(partner.getPartner_id());
        }

    }

    /**
     * Keeps the SearchView expanded, sets the hint, and clears the background of its inner
     * search_plate view. It then installs the query listener that feeds keyword into reloadItems.
     */
    private final void setupSearch() {
        ((SearchView) this.findViewById2(R.id.radio_list_keyword_search)).setIconifiedByDefault(false);
        SearchView searchView = (SearchView) this.findViewById2(R.id.radio_list_keyword_search);
        searchView.setQueryHint(this.getResources().getString(R.string.schedule_partner_hint));
        View searchPlate = ((SearchView) this.findViewById2(R.id.radio_list_keyword_search)).findViewById(R.id.search_plate);
        Context context = this.getContext();
        if (context == null) {
            throw new NullPointerException();
        }

        searchPlate.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        searchView = (SearchView) this.findViewById2(R.id.radio_list_keyword_search);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit stores the query and reloads. Returning false lets the SearchView run
                    // its default submit handling as well.
                    PartnerSelectFragment.this.keyword = query;
                    PartnerSelectFragment.this.reloadItems();
                    SearchView view = (SearchView) PartnerSelectFragment.this.findViewById2(R.id.radio_list_keyword_search);
                    if (view != null) {
                        view.clearFocus();
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    // Every change updates keyword, but only an empty text reloads. Typed text
                    // that is not submitted is still used by the next reload, such as one from a
                    // tab switch.
                    PartnerSelectFragment.this.keyword = text;
                    // Reload the full list once the query has been cleared.
                    if ("".equals(text)) {
                        PartnerSelectFragment.this.reloadItems();
                        SearchView view = (SearchView) PartnerSelectFragment.this.findViewById2(R.id.radio_list_keyword_search);
                        if (view != null) {
                            view.clearFocus();
                        }
                    }

                    return true;
                }
            });
        }

    }

    /**
     * Attaches a vertical layout manager and a CrewPartnerAdapter in "partners" mode, then starts
     * the first load. siteId must already be set, because reloadItems throws when it is null.
     */
    private final void setupRecyclerView() {
        Context context = this.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        Context adapterContext = this.getContext();
        if (adapterContext == null) {
            throw new NullPointerException();
        }

        this.radioListAdapter = new CrewPartnerAdapter(adapterContext, "partners");
        RecyclerView recyclerView = (RecyclerView) this.findViewById2(R.id.radio_list_recycler);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(this.radioListAdapter);
        }

        recyclerView = (RecyclerView) this.findViewById2(R.id.radio_list_recycler);
        if (recyclerView != null) {
            // Swallows touches on the list while a request is running.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView p0, MotionEvent p1) {
                    // Returning true claims the whole gesture, and the empty onTouchEvent drops
                    // it, so row taps never reach the items.
                    return PartnerSelectFragment.this.submitting;
                }

                @Override
                public void onTouchEvent(RecyclerView p0, MotionEvent p1) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
        }

        this.reloadItems();
    }

    private final void setupRadioGroup() {
        // The left button is checked before the listener is attached, so this initial check does
        // not start a second load.
        RadioButton leftButton = (RadioButton) this.findViewById2(R.id.select_item_left);
        if (leftButton != null) {
            leftButton.setChecked(true);
        }

        RadioGroup radioGroup = (RadioGroup) this.findViewById2(R.id.radio_cloud);
        if (radioGroup != null) {
            // A change sets tabIndex, marks the fragment as submitting and reloads. Any other id
            // leaves tabIndex unchanged but still reloads.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int id) {
                    if (R.id.select_item_left == id) {
                        PartnerSelectFragment.this.tabIndex = 1;
                    } else if (R.id.select_item_right == id) {
                        PartnerSelectFragment.this.tabIndex = 2;
                    }

                    // Setting submitting here blocks list taps and saves until the reload callback
                    // clears it.
                    PartnerSelectFragment.this.submitting = true;
                    PartnerSelectFragment.this.reloadItems();
                }
            });
        }

    }

    /**
     * On click, compares the ids stored in the view model with the ids checked in the adapter,
     * replaces the stored items when the two lists differ, and then saves unless a request is
     * already running.
     */
    private final void setupSubmitButton() {
        Button submitButton = (Button) this.findViewById2(R.id.radio_list_submit_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Captured as final for use inside the response callback.
                    final ScheduleViewModel viewModel = PartnerSelectFragment.this.scheduleViewModel;
                    List<Integer> oldData = new ArrayList<>();
                    for (NewCrewOrPartner item : viewModel.getNewPartners()) {
                        oldData.add(item.getId());
                    }

                    List<Integer> newData = new ArrayList<>();
                    for (NewCrewOrPartner item : PartnerSelectFragment.this.radioListAdapter.getItems()) {
                        if (item.getSelected()) {
                            newData.add(item.getId());
                        }
                    }

                    // Replace the stored selection when it differs from the list's selection.
                    if (!oldData.equals(newData)) {
                        viewModel.getNewPartners().clear();
                        for (NewCrewOrPartner item : PartnerSelectFragment.this.radioListAdapter.getItems()) {
                            if (item.getSelected()) {
                                viewModel.getNewPartners().add(item);
                            }
                        }
                    }

                    // Filters again on getSelected, because the stored items are kept as they are
                    // when the ids match.
                    List<Integer> selectedPartnerIds = new ArrayList<>();
                    for (NewCrewOrPartner item : viewModel.getNewPartners()) {
                        if (item.getSelected()) {
                            selectedPartnerIds.add(item.getId());
                        }
                    }

                    PartnerSelectFragment.this.partnerIds = selectedPartnerIds;
                    // The view model is updated above even while submitting; only the network
                    // request is guarded here.
                    if (!PartnerSelectFragment.this.submitting) {
                        ProgressBar progressBar = (ProgressBar) PartnerSelectFragment.this.findViewById2(R.id.radio_list_progress);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        PartnerSelectFragment.this.submitting = true;
                        // The site id for the request comes from the schedule entry, not from the
                        // siteId argument.
                        int siteId = PartnerSelectFragment.this.scheduleData.getSite_id();
                        int scheduleId = PartnerSelectFragment.this.scheduleData.getId();
                        // buildNewSchedule builds the request body from the entry index, the
                        // unchanged crew ids and the new partner ids.
                        NewScheduleData newSchedule = viewModel.buildNewSchedule(PartnerSelectFragment.this.position, PartnerSelectFragment.this.crewIds, PartnerSelectFragment.this.partnerIds);
                        PartnerSelectFragment.this.saveDisposable = viewModel.putSiteSchedule(siteId, scheduleId, newSchedule).subscribe(new Consumer<ResponseData<ScheduleData>>() {
                            @Override
                            public final void accept(ResponseData<ScheduleData> response) {
                                // Writes the returned partners into the cached entry in place; no
                                // other field of the entry changes.
                                Object value = viewModel.getScheduleData().getValue();
                                if (value == null) {
                                    throw new NullPointerException();
                                }

                                ((ScheduleData) ((Schedule) value).getSchedules().get(PartnerSelectFragment.this.position)).setPartners(response.getData().getPartners());
                                ProgressBar progress = (ProgressBar) PartnerSelectFragment.this.findViewById2(R.id.radio_list_progress);
                                if (progress != null) {
                                    // INVISIBLE is used here, while showItems uses GONE.
                                    progress.setVisibility(View.INVISIBLE);
                                }

                                Context context = PartnerSelectFragment.this.getContext();
                                if (context == null) {
                                    throw new NullPointerException();
                                }

                                // Shows the server's message. Closing the dialog by OK or any
                                // other way triggers the back navigation.
                                new AlertDialog.Builder(context).setMessage(response.getMessage()).setPositiveButton(PartnerSelectFragment.this.getResources().getString(R.string.common_ok), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface dialog) {
                                        FragmentActivity activity = PartnerSelectFragment.this.getActivity();
                                        if (activity == null) {
                                            throw new NullPointerException();
                                        }

                                        activity.onBackPressed();
                                    }
                                }).show();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable error) {
                                ProgressBar progress = (ProgressBar) PartnerSelectFragment.this.findViewById2(R.id.radio_list_progress);
                                if (progress != null) {
                                    progress.setVisibility(View.INVISIBLE);
                                }

                                Context context = PartnerSelectFragment.this.getContext();
                                if (context == null) {
                                    throw new NullPointerException();
                                }

                                // On failure the error message is shown, and closing the dialog
                                // also goes back. The error is logged after the dialog is shown.
                                new AlertDialog.Builder(context).setMessage(error.getMessage()).setPositiveButton(PartnerSelectFragment.this.getResources().getString(R.string.common_ok), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface dialog) {
                                        FragmentActivity activity = PartnerSelectFragment.this.getActivity();
                                        if (activity == null) {
                                            throw new NullPointerException();
                                        }

                                        activity.onBackPressed();
                                    }
                                }).show();
                                PartnerSelectFragment.this.printError(error);
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * INVISIBLE keeps the layout space. LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and stops
     * it from opening by swipe.
     */
    private final void hideToolbarButtons() {
        // Each step reads getActivity again and silently skips a view that the activity does not
        // have.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ImageButton drawerButton = (ImageButton) activity.findViewById(R.id.drawer_btn);
            if (drawerButton != null) {
                drawerButton.setVisibility(View.INVISIBLE);
            }
        }

        activity = this.getActivity();
        if (activity != null) {
            TextView editButton = (TextView) activity.findViewById(R.id.toolbar_edit_btn);
            if (editButton != null) {
                editButton.setVisibility(View.INVISIBLE);
            }
        }

        activity = this.getActivity();
        if (activity != null) {
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

    }

    /**
     * Returns null without caching when the fragment has no view, either before onCreateView or
     * after onDestroyView. Found views are cached by id until clearViews.
     */
    @Override
    public View findViewById2(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public String getTitle() {
        return "sites";
    }

    /**
     * The cached views belong to the view being destroyed. Without clearing, findViewById2 would
     * return views of the old layout after the view is recreated.
     */
    @Override
    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Shows progress, empties the adapter, stops any fling, disposes the previous load and
     * requests partners again. For example, siteId 12, no tag, the right tab and keyword "abc"
     * give loadPartnersBySite(12, null, 2, "abc").
     */
    public final void reloadItems() {
        ProgressBar progressBar = (ProgressBar) this.findViewById2(R.id.radio_list_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Old rows are removed before the new load, so the list stays empty if the request fails.
        this.radioListAdapter.clear();
        RecyclerView recyclerView = (RecyclerView) this.findViewById2(R.id.radio_list_recycler);
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

        Integer currentSiteId = this.siteId;
        if (currentSiteId == null) {
            throw new NullPointerException();
        }

        // Each call disposes the previous load before overwriting the field.
        if (this.disposable != null) {
            this.disposable.dispose();
        }

        this.disposable = this.scheduleViewModel.loadPartnersBySite(currentSiteId.intValue(), this.tagId, this.tabIndex, this.keyword).subscribe(new Consumer<ResponseData<? extends List<NewCrewOrPartner>>>() {
            @Override
            public final void accept(ResponseData<? extends List<NewCrewOrPartner>> response) {
                PartnerSelectFragment.this.showItems(response.getData());
                // Reset on success here and on error below.
                PartnerSelectFragment.this.submitting = false;
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                // On failure only the progress bar is hidden; the adapter stays empty.
                ProgressBar progress = (ProgressBar) PartnerSelectFragment.this.findViewById2(R.id.radio_list_progress);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                PartnerSelectFragment.this.submitting = false;
                PartnerSelectFragment.this.printError(error);
            }
        });
    }

    /**
     * Clears the activity's ActionMenuView and inflates back_action_menu into it instead of into
     * the passed menu, then calls super.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        ActionMenuView menuView = (ActionMenuView) activity.findViewById(R.id.action_menu_view);
        menuView.getMenu().clear();
        activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        menuView = (ActionMenuView) activity.findViewById(R.id.action_menu_view);
        inflater.inflate(R.menu.back_action_menu, menuView.getMenu());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model comes from the activity, so the cached schedules loaded by the opening
        // screen are visible here. Dependencies are injected into it on each onCreateView.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        ViewModel viewModel = ViewModelProviders.of(activity).get(ScheduleViewModel.class);
        this.scheduleViewModel = (ScheduleViewModel) viewModel;
        AppComponent appComponent = App.Companion.getAppComponent();
        appComponent.inject(this.scheduleViewModel);
        this.setHasOptionsMenu(true);
        FragmentActivity hostActivity = this.getActivity();
        if (hostActivity != null) {
            ActionMenuView menuView = (ActionMenuView) hostActivity.findViewById(R.id.action_menu_view);
            if (menuView != null) {
                // Menu taps on the activity's menu view are routed to this fragment's
                // onOptionsItemSelected.
                menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem it) {
                        return PartnerSelectFragment.this.onOptionsItemSelected(it);
                    }
                });
            }
        }

        return inflater.inflate(R.layout.schedule_radio_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed here rather than in onDestroyView, so a callback can arrive
        // after the view is gone. findViewById2 then returns null, and the null checks skip the
        // view updates.
        super.onDestroy();
        // Both the list-loading subscription and the save request's subscription are held here.
        Disposable current = this.disposable;
        if (current != null) {
            current.dispose();
        }

        if (this.saveDisposable != null) {
            this.saveDisposable.dispose();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    /**
     * The back item triggers the activity's back handling; any other item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_back_btn) {
            return super.onOptionsItemSelected(item);
        } else {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            activity.onBackPressed();
            return true;
        }
    }

    /**
     * Order matters. The arguments are read before loadArguments, and setupRecyclerView creates
     * the adapter and starts the first load before setupRadioGroup and setupSubmitButton use it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // Without arguments siteId becomes null, and the first reloadItems call throws.
        this.siteId = arguments != null ? Integer.valueOf(arguments.getInt("siteId", -1)) : null;
        arguments = this.getArguments();
        this.tagId = arguments != null ? Integer.valueOf(arguments.getInt("tagId", -1)) : null;
        arguments = this.getArguments();
        this.type = arguments != null ? arguments.getString("type") : null;
        arguments = this.getArguments();
        // Must be present, or showItems throws on the first successful load.
        this.selectedIds = arguments != null ? arguments.getIntArray("selectedIds") : null;
        Integer currentTagId = this.tagId;
        // A tag id of -1 means no tag filter.
        if (currentTagId != null && currentTagId.intValue() == -1) {
            this.tagId = null;
        }

        this.loadArguments();
        this.setupSearch();
        this.setupRecyclerView();
        this.setupRadioGroup();
        this.setupSubmitButton();
        this.hideToolbarButtons();
    }
}
