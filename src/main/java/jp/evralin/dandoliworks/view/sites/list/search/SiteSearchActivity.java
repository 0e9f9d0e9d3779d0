/*
 * Modal screen where the user builds a site search condition and hands it back to the calling
 * activity. onCreate reads the caller's extras (status list, site types, label overrides,
 * visibility flags, an earlier condition), loads them into SearchFilterViewModel and builds a list
 * of categories. Tapping a category fetches or reads its choices and starts
 * SiteSearchSelectActivity, with the category code as request code; onActivityResult writes the
 * picked ids into the view model, whose LiveData labels then redraw the matching rows. Date rows
 * open DatePickerDialogs whose picks reach the view model through function references. Submit
 * packs everything into a SiteSearchCondition and finishes with RESULT_OK; onDestroy disposes
 * pending fetches.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.binding.SiteSearchBinding;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.domain.models.SiteStatus;
import jp.evralin.dandoliworks.view.sites.list.search.a.CategoryAdapter;
import jp.evralin.dandoliworks.view.sites.list.search.b.SiteSearchCondition;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteMasterType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;

public final class SiteSearchActivity extends AppCompatActivity {
    /**
     * View lookups by id, created lazily by _$_findCachedViewById.
     */
    private HashMap<Integer, View> _$_findViewCache;
    private SiteSearchBinding binding;
    private SearchFilterViewModel siteSearchVM;
    private CategoryAdapter siteSearchAdapter;
    private ArrayList<SiteStatus> siteStatusList;
    /**
     * Created on the first getCompositeDisposable call; holds the office, manager and partner
     * fetch subscriptions so onDestroy can cancel any still running.
     */
    private final Lazy compositeDisposable = LazyKt.lazy(CompositeDisposableFactory.INSTANCE);
    /**
     * Today's date as Calendar year, zero-based month and day, filled in by initDefaultDate and -1
     * until then; showDatePicker falls back to these when the view model holds no date.
     */
    private int defaultYear = -1;
    private int defaultMonth = -1;
    private int defaultDay = -1;
    /**
     * Label given by the caller for the site type category; when empty, the built-in strings are
     * used for the row, the selection title and the hint.
     */
    private String kindName = "";
    /**
     * Label given by the caller for offices; besides replacing the title and hint, an empty value
     * leaves the office row out of the category list.
     */
    private String officeName = "";
    /**
     * Labels for the start and end date rows; an empty value hides that row in bindDateSection.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Flags read from the intent, each true when the caller omits it. showOffice, showStart and
     * showEnd gate rows; the Eyeball flags drive the visibility icons, the office one through
     * CategoryAdapter.
     */
    private boolean showOffice = true;
    private boolean showOfficeEyeball = true;
    private boolean showStart = true;
    private boolean showStartEyeball = true;
    private boolean showEnd = true;
    private boolean showEndEyeball = true;

    /**
     * Asks the adapter for the row of a category code, stores the new label there and redraws only
     * that row. It needs siteSearchAdapter, so it must not run before setupCategoryList.
     */
    private final void updateCategoryLabel(int categoryId, String label) {
        int position = this.siteSearchAdapter.updateSelectedValue(categoryId, label);
        this.siteSearchAdapter.notifyItemChanged(position);
    }

    /**
     * Opens a date dialog seeded from dateValues (year, month, day) when the view model holds a
     * date, else from the defaults set by initDefaultDate; the confirmed date goes through
     * DateSetListener to onDateSet.
     */
    private final void showDatePicker(Integer[] dateValues,
            Function3<? super Integer, ? super Integer, ? super Integer, Unit> onDateSet) {
        int year = this.defaultYear;
        int month = this.defaultMonth;
        int day = this.defaultDay;
        // Start from the stored date if there is one, else from today
        if (dateValues.length != 0) {
            // A non-empty array must hold at least three entries, read as year, month and day.
            year = dateValues[0];
            month = dateValues[1];
            day = dateValues[2];
        }
        new DatePickerDialog(this, new DateSetListener(onDateSet), year, month, day).show();
    }

    /**
     * Reading the Lazy builds the container on the first call and returns that same one
     * afterwards.
     */
    private final CompositeDisposable getCompositeDisposable() {
        return (CompositeDisposable) this.compositeDisposable.getValue();
    }

    /**
     * Returns the view for id, looking it up once and caching it. A missing view is stored as
     * null, and since get then returns null, it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }
        View view = this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Shows or hides the start and end rows of the included date section.
     */
    private final void bindDateSection() {
        // Every step below looks up the included date section again and is skipped when the
        // section or its child view is absent.
        CharSequence charSequence = this.startDate;
        // The start date row is shown only when a label was passed and it is enabled
        if (charSequence.length() == 0 || !this.showStart) {
            // Hiding the start row removes its label, its selector, the divider line it shares
            // with the end row and its icon.
            View findCachedViewById = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById != null) {
                TextView textView = (TextView) findCachedViewById.findViewById(R.id.start_label);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            View findCachedViewById2 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById2 != null) {
                LinearLayout linearLayout = (LinearLayout) findCachedViewById2.findViewById(R.id.start_selector);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
            }
            View findCachedViewById3 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById3 != null) {
                View findViewById = findCachedViewById3.findViewById(R.id.line);
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
            }
            View findCachedViewById4 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById4 != null) {
                ImageView startIcon = (ImageView) findCachedViewById4.findViewById(R.id.start_visibility_icon);
                if (startIcon != null) {
                    startIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // Otherwise the row keeps its layout and only shows the caller's label.
            View findCachedViewById5 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById5 != null) {
                TextView textView2 = (TextView) findCachedViewById5.findViewById(R.id.start_label);
                if (textView2 != null) {
                    textView2.setText(this.startDate);
                }
            }
        }
        // This runs after the row block, so a true showStartEyeball shows the start icon again
        // even when the row was hidden above.
        if (this.showStartEyeball) {
            View findCachedViewById6 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById6 != null) {
                ImageView startIcon2 = (ImageView) findCachedViewById6.findViewById(R.id.start_visibility_icon);
                if (startIcon2 != null) {
                    startIcon2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            View findCachedViewById7 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById7 != null) {
                ImageView startIcon3 = (ImageView) findCachedViewById7.findViewById(R.id.start_visibility_icon);
                if (startIcon3 != null) {
                    startIcon3.setVisibility(View.GONE);
                }
            }
        }
        // Same rules for the end row; since the divider is shared, hiding either row hides it.
        CharSequence charSequence2 = this.endDate;
        if (charSequence2.length() == 0 || !this.showEnd) {
            View findCachedViewById8 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById8 != null) {
                TextView textView3 = (TextView) findCachedViewById8.findViewById(R.id.end_label);
                if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
            }
            View findCachedViewById9 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById9 != null) {
                LinearLayout linearLayout2 = (LinearLayout) findCachedViewById9.findViewById(R.id.end_selector);
                if (linearLayout2 != null) {
                    linearLayout2.setVisibility(View.GONE);
                }
            }
            View findCachedViewById10 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById10 != null) {
                View findViewById2 = findCachedViewById10.findViewById(R.id.line);
                if (findViewById2 != null) {
                    findViewById2.setVisibility(View.GONE);
                }
            }
            View findCachedViewById11 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById11 != null) {
                ImageView imageView = (ImageView) findCachedViewById11.findViewById(R.id.end_visibility_icon);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            View findCachedViewById12 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById12 != null) {
                TextView textView4 = (TextView) findCachedViewById12.findViewById(R.id.end_label);
                if (textView4 != null) {
                    textView4.setText(this.endDate);
                }
            }
        }
        // As with the start icon, this runs last and sets the end icon's final visibility; the
        // early return only skips the GONE branch below.
        if (this.showEndEyeball) {
            View findCachedViewById13 = _$_findCachedViewById(R.id.include_site_search_date);
            if (findCachedViewById13 != null) {
                ImageView endIcon = (ImageView) findCachedViewById13.findViewById(R.id.end_visibility_icon);
                if (endIcon != null) {
                    endIcon.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        View findCachedViewById14 = _$_findCachedViewById(R.id.include_site_search_date);
        if (findCachedViewById14 != null) {
            ImageView endIcon2 = (ImageView) findCachedViewById14.findViewById(R.id.end_visibility_icon);
            if (endIcon2 != null) {
                endIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the month is zero-based,
     * which is what DatePickerDialog expects.
     */
    private final void initDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        this.defaultYear = calendar.get(1);
        this.defaultMonth = calendar.get(2);
        this.defaultDay = calendar.get(5);
    }

    /**
     * Loads the office choices from the view model, then opens a multi-select screen; i is the
     * OFFICE code and comes back as requestCode in onActivityResult.
     */
    private final void openOfficeSelect(final int i) {
        Disposable subscribe = this.siteSearchVM.fetchOffices().subscribe(new Consumer<ArrayList<Selection>>() {
            @Override
            public void accept(ArrayList<Selection> list) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", list);
                Intent intent = new Intent(getApplicationContext(), SiteSearchSelectActivity.class);
                // officeName, when given, replaces both the title and the search hint.
                intent.putExtra("title", officeName.length() > 0 ? officeName
                        : getResources().getString(R.string.title_site_search_office));
                intent.putExtra("itemViewResourceId", R.layout.common_select_item);
                intent.putExtra("hint", officeName.length() > 0 ? officeName
                        : getResources().getString(R.string.search_hint_office));
                intent.putExtra("isMultiple", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, i);
            }
        }, OfficeErrorLogger.INSTANCE);
        // Tracked so onDestroy can dispose a fetch that has not finished; a disposed subscription
        // no longer runs this callback.
        getCompositeDisposable().add(subscribe);
    }

    /**
     * Binds each category's label LiveData to its list row. The observers follow this activity's
     * lifecycle, and LiveData delivers its current value once they become active, so rows also
     * show any label the view model already holds.
     */
    private final void observeViewModel() {
        MutableLiveData<String> siteManagerLabel = this.siteSearchVM.getManagerLabel();
        LifecycleOwner lifecycleOwner = this;
        siteManagerLabel.observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.SITE_MANAGER.getCode(), label);
            }
        });
        this.siteSearchVM.getSubManagerLabel().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.SITE_SUB_MANAGER.getCode(), label);
            }
        });
        this.siteSearchVM.getPartnerLabel().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.PARTNER.getCode(), label);
            }
        });
        this.siteSearchVM.getOfficeLabel().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.OFFICE.getCode(), label);
            }
        });
        this.siteSearchVM.getSiteTypeLabel().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.SITE_TYPE.getCode(), label);
            }
        });
        this.siteSearchVM.getSiteStatusLabel().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String label) {
                updateCategoryLabel(SiteMasterType.SITE_STATUS.getCode(), label);
            }
        });
    }

    /**
     * Statuses come from the list the view model got in setupSelections, so no fetch is needed;
     * several may be chosen.
     */
    private final void openStatusSelect(int i) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", this.siteSearchVM.getSiteStatuses());
        Intent intent = new Intent(getApplicationContext(), SiteSearchSelectActivity.class);
        intent.putExtra("title", getResources().getString(R.string.search_category_site_status));
        intent.putExtra("itemViewResourceId", R.layout.common_select_item);
        intent.putExtra("hint", getResources().getString(R.string.search_hint_status));
        intent.putExtra("isMultiple", true);
        intent.putExtra("hasSubtitle", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, i);
    }

    /**
     * Serves both manager categories: i equal to SITE_MANAGER fetches managers, and any other code
     * fetches sub-managers. The choice is single, with a subtitle per row and its own item layout.
     */
    private final void openManagerSelect(final int i) {
        String string;
        io.reactivex.Observable<ArrayList<Selection>> selectionObservable;
        if (i == SiteMasterType.SITE_MANAGER.getCode()) {
            string = getResources().getString(R.string.search_category_site_manager);
            selectionObservable = this.siteSearchVM.fetchManagers();
        } else {
            string = getResources().getString(R.string.search_category_site_sub_manager);
            selectionObservable = this.siteSearchVM.fetchSubManagers();
        }
        // A final copy, so the anonymous consumer can capture the chosen title.
        final String str = string;
        Disposable subscribe = selectionObservable.subscribe(new Consumer<ArrayList<Selection>>() {
            @Override
            public void accept(ArrayList<Selection> list) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", list);
                Intent intent = new Intent(getApplicationContext(), SiteSearchSelectActivity.class);
                intent.putExtra("title", str);
                intent.putExtra("itemViewResourceId", R.layout.site_search_manager_select_item);
                intent.putExtra("hint", getResources().getString(R.string.search_hint_manager_name));
                intent.putExtra("isMultiple", false);
                intent.putExtra("hasSubtitle", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, i);
            }
        }, ManagerErrorLogger.INSTANCE);
        getCompositeDisposable().add(subscribe);
    }

    /**
     * Fills the view model from the intent: first the status filter from the flagged statuses,
     * then the keyword and, if present, an earlier SiteSearchCondition. It needs non-null extras
     * and siteStatusList, which onCreate sets before calling it.
     */
    private final void restorePreCondition() {
        SearchFilterViewModel searchFilterViewModel = this.siteSearchVM;
        int code = SiteMasterType.SITE_STATUS.getCode();
        Iterable<SiteStatus> iterable = this.siteStatusList;
        // Statuses flagged as selected become the initial status filter
        Collection<SiteStatus> arrayList2 = new ArrayList<>();
        for (SiteStatus siteStatus : iterable) {
            if (siteStatus.getSelected()) {
                arrayList2.add(siteStatus);
            }
        }
        // collectionSizeOrDefault returns the size of a Collection, so the list is presized to the
        // number of selected statuses; 10 is used only for non-collections.
        Collection<Integer> arrayList3 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
        for (SiteStatus selectedStatus : arrayList2) {
            arrayList3.add(selectedStatus.getId());
        }
        // The status selection is set with a null label.
        searchFilterViewModel.updateSelection(code, (List) arrayList3, null);
        Intent keyword = getIntent();
        Bundle extras = keyword.getExtras();
        // setQuery with submit false fills the box without firing onQueryTextSubmit.
        CharSequence str = extras.getString("keyword");
        if (!(str == null || str.length() == 0)) {
            SearchView keywordView = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
            if (keywordView != null) {
                keywordView.setQuery(str, false);
            }
        }
        Intent keyword2 = getIntent();
        Bundle extras2 = keyword2.getExtras();
        // Status ids are not read from this condition; the status filter comes only from the
        // selected flags above.
        SiteSearchCondition siteSearchCondition = (SiteSearchCondition) extras2.getParcelable("preCondition");
        if (siteSearchCondition != null) {
            this.siteSearchVM.updateSelection(SiteMasterType.SITE_MANAGER.getCode(), siteSearchCondition.getManagerIds(), siteSearchCondition.getManagerSelectedLabel());
            this.siteSearchVM.updateSelection(SiteMasterType.SITE_SUB_MANAGER.getCode(), siteSearchCondition.getSubManagerIds(), siteSearchCondition.getSubManagerSelectedLabel());
            this.siteSearchVM.updateSelection(SiteMasterType.PARTNER.getCode(), siteSearchCondition.getPartnerIds(), siteSearchCondition.getPartnerSelectedLabel());
            this.siteSearchVM.updateSelection(SiteMasterType.SITE_TYPE.getCode(), siteSearchCondition.getSiteTypeIds(), siteSearchCondition.getSiteTypeSelectedLabel());
            this.siteSearchVM.updateSelection(SiteMasterType.OFFICE.getCode(), siteSearchCondition.getOfficeIds(), siteSearchCondition.getOfficeSelectedLabel());
            // Each date is restored only when its array is non-empty, read as year, month and day
            // at indexes 0 to 2; the four arrays go to the first to fourth date slots.
            if (siteSearchCondition.getConstructionDateFrom().length != 0) {
                this.siteSearchVM.setFirstDate(siteSearchCondition.getConstructionDateFrom()[0].intValue(), siteSearchCondition.getConstructionDateFrom()[1].intValue(), siteSearchCondition.getConstructionDateFrom()[2].intValue());
            }
            if (siteSearchCondition.getConstructionDateTo().length != 0) {
                this.siteSearchVM.setSecondDate(siteSearchCondition.getConstructionDateTo()[0].intValue(), siteSearchCondition.getConstructionDateTo()[1].intValue(), siteSearchCondition.getConstructionDateTo()[2].intValue());
            }
            if (siteSearchCondition.getCompleteDateFrom().length != 0) {
                this.siteSearchVM.setThirdDate(siteSearchCondition.getCompleteDateFrom()[0].intValue(), siteSearchCondition.getCompleteDateFrom()[1].intValue(), siteSearchCondition.getCompleteDateFrom()[2].intValue());
            }
            if (siteSearchCondition.getCompleteDateTo().length != 0) {
                this.siteSearchVM.setFourthDate(siteSearchCondition.getCompleteDateTo()[0].intValue(), siteSearchCondition.getCompleteDateTo()[1].intValue(), siteSearchCondition.getCompleteDateTo()[2].intValue());
            }
            // The stored order string is compared with the first four sort_parameter_items entries
            // and the spinner moves to the matching index; a string that matches none leaves the
            // spinner where it is. getSortParameter does the reverse on submit.
            String[] stringArray = getResources().getStringArray(R.array.sort_parameter_items);
            String sortParameter = siteSearchCondition.getOrder();
            if (Objects.equals(sortParameter, stringArray[0])) {
                Spinner sortSpinner = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
                if (sortSpinner != null) {
                    sortSpinner.setSelection(0);
                }
            } else if (Objects.equals(sortParameter, stringArray[1])) {
                Spinner selectedSpinner = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
                if (selectedSpinner != null) {
                    selectedSpinner.setSelection(1);
                }
            } else if (Objects.equals(sortParameter, stringArray[2])) {
                Spinner selectedSpinner2 = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
                if (selectedSpinner2 != null) {
                    selectedSpinner2.setSelection(2);
                }
            } else if (Objects.equals(sortParameter, stringArray[3])) {
                Spinner selectedSpinner3 = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
                if (selectedSpinner3 != null) {
                    selectedSpinner3.setSelection(3);
                }
            }
        }
    }

    /**
     * Public with a View parameter, the shape Android uses for click handlers named in layouts.
     * Seeds the dialog from the third date slot, and the pick is written back to it through
     * setThirdDate.
     */
    public final void onUpdateCompleteDateFrom(View view) {
        Integer[] dateValues = this.siteSearchVM.getThirdDateParts();
        showDatePicker(dateValues, new UpdateCompleteDateFromRef(this.siteSearchVM));
    }

    /**
     * Same as above for the fourth date slot, written through setFourthDate.
     */
    public final void onUpdateCompleteDateTo(View view) {
        Integer[] dateValues = this.siteSearchVM.getFourthDateParts();
        showDatePicker(dateValues, new UpdateCompleteDateToRef(this.siteSearchVM));
    }

    /**
     * Same pattern for the first date slot, written through setFirstDate.
     */
    public final void onUpdateConstructionDateFrom(View view) {
        Integer[] dateValues = this.siteSearchVM.getFirstDateParts();
        showDatePicker(dateValues, new UpdateConstructionDateFromRef(this.siteSearchVM));
    }

    /**
     * Same pattern for the second date slot, written through setSecondDate.
     */
    public final void onUpdateConstructionDateTo(View view) {
        Integer[] dateValues = this.siteSearchVM.getSecondDateParts();
        showDatePicker(dateValues, new UpdateConstructionDateToRef(this.siteSearchVM));
    }

    /**
     * Loads partners, then opens a single-choice screen without subtitles; the subscription is
     * tracked like the other fetches.
     */
    private final void openPartnerSelect(final int i) {
        Disposable subscribe = this.siteSearchVM.fetchPartners().subscribe(new Consumer<ArrayList<Selection>>() {
            @Override
            public void accept(ArrayList<Selection> list) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", list);
                Intent intent = new Intent(getApplicationContext(), SiteSearchSelectActivity.class);
                intent.putExtra("title", getResources().getString(R.string.title_site_search_partner));
                intent.putExtra("itemViewResourceId", R.layout.common_select_item);
                intent.putExtra("hint", getResources().getString(R.string.search_hint_partner));
                intent.putExtra("isMultiple", false);
                intent.putExtra("hasSubtitle", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, i);
            }
        }, PartnerErrorLogger.INSTANCE);
        getCompositeDisposable().add(subscribe);
    }

    /**
     * Submitting the keyword only closes the keyboard by clearing focus, and returning false
     * leaves the SearchView's default handling in place; text changes are consumed with true. The
     * keyword is read from the view only in onSubmitSearch.
     */
    private final void setupKeywordSearch() {
        ((SearchView) _$_findCachedViewById(R.id.search_site_keyword)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((SearchView) _$_findCachedViewById(R.id.search_site_keyword)).clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    /**
     * Site types come from the intent through setupSelections; kindName, when given, replaces the
     * title and hint. The choice is single.
     */
    private final void openTypeSelect(int i) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", this.siteSearchVM.getSiteTypes());
        Intent intent = new Intent(getApplicationContext(), SiteSearchSelectActivity.class);
        intent.putExtra("title", this.kindName.length() > 0 ? this.kindName
                : getResources().getString(R.string.search_category_site_type));
        intent.putExtra("itemViewResourceId", R.layout.common_select_item);
        intent.putExtra("hint", this.kindName.length() > 0 ? this.kindName
                : getResources().getString(R.string.search_hint_type));
        intent.putExtra("isMultiple", false);
        intent.putExtra("hasSubtitle", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, i);
    }

    /**
     * Hands the intent's site type list and the status list to the view model; this must run
     * before restorePreCondition and before any select screen opens. A missing siteType extra is
     * passed on as null.
     */
    private final void setupSelections() {
        SearchFilterViewModel vm = this.siteSearchVM;
        Intent keyword = getIntent();
        Bundle extras = keyword.getExtras();
        ArrayList parcelableArrayList = extras.getParcelableArrayList("siteType");
        vm.setSiteTypes(parcelableArrayList);
        SearchFilterViewModel searchFilterViewModel = this.siteSearchVM;
        ArrayList<SiteStatus> arrayList = this.siteStatusList;
        searchFilterViewModel.setSiteStatuses(arrayList);
    }

    /**
     * Builds the result from the current view and view model state, returns it with RESULT_OK and
     * closes the screen.
     */
    public final void onSubmitSearch(View view) {
        ((Button) view).setClickable(false);
        SearchView keywordView = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
        if (keywordView != null) {
            keywordView.clearFocus();
        }
        SearchView search_site_keyword = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
        // The keyword is taken as typed, whether or not it was submitted in the SearchView.
        String keyword = search_site_keyword.getQuery().toString();
        List<Integer> managerIds = siteSearchVM.getSelectedIds(SiteMasterType.SITE_MANAGER);
        List<Integer> subManagerIds = siteSearchVM.getSelectedIds(SiteMasterType.SITE_SUB_MANAGER);
        List<Integer> partnerIds = siteSearchVM.getSelectedIds(SiteMasterType.PARTNER);
        List<Integer> siteStatusIds = siteSearchVM.getSelectedIds(SiteMasterType.SITE_STATUS);
        List<Integer> siteTypeIds = siteSearchVM.getSelectedIds(SiteMasterType.SITE_TYPE);
        List<Integer> officeIds = siteSearchVM.getSelectedIds(SiteMasterType.OFFICE);
        String managerLabel = siteSearchVM.getSelectedLabel(SiteMasterType.SITE_MANAGER);
        String subManagerLabel = siteSearchVM.getSelectedLabel(SiteMasterType.SITE_SUB_MANAGER);
        String partnerLabel = siteSearchVM.getSelectedLabel(SiteMasterType.PARTNER);
        String siteStatusLabel = siteSearchVM.getSelectedLabel(SiteMasterType.SITE_STATUS);
        String siteTypeLabel = siteSearchVM.getSelectedLabel(SiteMasterType.SITE_TYPE);
        String officeLabel = siteSearchVM.getSelectedLabel(SiteMasterType.OFFICE);
        Integer[] firstDateValues = siteSearchVM.getFirstDateParts();
        Integer[] secondDateValues = siteSearchVM.getSecondDateParts();
        Integer[] thirdDateValues = siteSearchVM.getThirdDateParts();
        Integer[] fourthDateValues = siteSearchVM.getFourthDateParts();
        String sortParameter = getSortParameter();
        // Arguments are positional, so their order must match SiteSearchCondition's constructor;
        // restorePreCondition reads the same type back from the preCondition extra.
        SiteSearchCondition condition = new SiteSearchCondition(keyword, managerIds, subManagerIds, partnerIds, siteStatusIds, siteTypeIds, officeIds, managerLabel, subManagerLabel, partnerLabel, siteStatusLabel, siteTypeLabel, officeLabel, firstDateValues, secondDateValues, thirdDateValues, fourthDateValues, sortParameter);
        Bundle bundle = new Bundle();
        bundle.putParcelable("condition", condition);
        Intent intent = new Intent();
        // The caller finds the condition under the result extra, then under condition in that
        // bundle.
        intent.putExtra("result", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the category rows: an optional office row first, then manager, sub-manager, partner,
     * status and type in a fixed order.
     */
    private final void setupCategoryList() {
        Context context = this;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        RecyclerView categoryView = (RecyclerView) _$_findCachedViewById(R.id.site_search_category_view);
        categoryView.setHasFixedSize(true);
        categoryView.setLayoutManager(linearLayoutManager);
        List<SiteSearchCategory> arrayList = new ArrayList<>();
        // The office row is added only when the caller named it and showOffice is true.
        if (this.officeName.length() > 0 && this.showOffice) {
            int code = SiteMasterType.OFFICE.getCode();
            String string = this.officeName.length() > 0 ? this.officeName : getResources().getString(R.string.search_category_office);
            arrayList.add(new SiteSearchCategory(code, string));
        }
        List<SiteSearchCategory> categoryList = CollectionsKt.listOf(
                new SiteSearchCategory(SiteMasterType.SITE_MANAGER.getCode(), getResources().getString(R.string.search_category_site_manager)),
                new SiteSearchCategory(SiteMasterType.SITE_SUB_MANAGER.getCode(), getResources().getString(R.string.search_category_site_sub_manager)),
                new SiteSearchCategory(SiteMasterType.PARTNER.getCode(), getResources().getString(R.string.search_category_partner)),
                new SiteSearchCategory(SiteMasterType.SITE_STATUS.getCode(), getResources().getString(R.string.search_category_site_status)),
                new SiteSearchCategory(SiteMasterType.SITE_TYPE.getCode(), this.kindName.length() > 0 ? this.kindName : getResources().getString(R.string.search_category_site_type)));
        arrayList.addAll(categoryList);
        // showOfficeEyeball goes to the adapter together with the rows.
        boolean z2 = this.showOfficeEyeball;
        this.siteSearchAdapter = new CategoryAdapter(arrayList, z2);
        RecyclerView site_search_category_view = (RecyclerView) _$_findCachedViewById(R.id.site_search_category_view);
        CategoryAdapter categoryAdapter = this.siteSearchAdapter;
        site_search_category_view.setAdapter(categoryAdapter);
        // Attached only after the adapter exists, since setupCategoryListener reads
        // siteSearchAdapter.
        setupCategoryListener();
    }

    /**
     * Sends a tapped row to its selection screen by category code after dropping keyboard focus; a
     * code that matches no branch does nothing.
     */
    private final void setupCategoryListener() {
        CategoryAdapter categoryAdapter = this.siteSearchAdapter;
        categoryAdapter.setListener(new CategoryAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(int categoryId) {
                SearchView keywordView = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
                if (keywordView != null) {
                    keywordView.clearFocus();
                }
                if (categoryId == SiteMasterType.SITE_MANAGER.getCode() || categoryId == SiteMasterType.SITE_SUB_MANAGER.getCode()) {
                    openManagerSelect(categoryId);
                } else if (categoryId == SiteMasterType.PARTNER.getCode()) {
                    openPartnerSelect(categoryId);
                } else if (categoryId == SiteMasterType.SITE_STATUS.getCode()) {
                    openStatusSelect(categoryId);
                } else if (categoryId == SiteMasterType.SITE_TYPE.getCode()) {
                    openTypeSelect(categoryId);
                } else if (categoryId == SiteMasterType.OFFICE.getCode()) {
                    openOfficeSelect(categoryId);
                }
            }
        });
    }

    /**
     * Maps the spinner's position to the sort_parameter_items entry at the same index, so the
     * spinner's items must follow that array's order.
     */
    private final String getSortParameter() {
        String[] stringArray = getResources().getStringArray(R.array.sort_parameter_items);
        Spinner spinner = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
        return stringArray[spinner.getSelectedItemPosition()];
    }

    /**
     * requestCode is the category code the select screen was started with, so it goes straight to
     * updateSelection. Results other than RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Integer selectedId = null;
        Bundle extras;
        ArrayList<Integer> selectedIds;
        // Multi-select screens return a selectedIds list; when it is absent, the single selectedId
        // path is taken.
        if (data != null && (extras = data.getExtras()) != null) {
            selectedIds = extras.getIntegerArrayList("selectedIds");
        } else {
            selectedIds = null;
        }
        if (selectedIds == null) {
            // Single selections come back as one id; -1 clears the selection
            if (data != null) {
                Bundle singleExtras = data.getExtras();
                if (singleExtras != null) {
                    // getInt gives 0 when the key is missing, so such a result selects id 0.
                    selectedId = singleExtras.getInt("selectedId");
                }
            }
            if (selectedId != -1) {
                // Example: selectedId 7 becomes the one-item list [7].
                this.siteSearchVM.updateSelection(requestCode, CollectionsKt.listOf(selectedId), null);
            } else {
                this.siteSearchVM.updateSelection(requestCode, null, null);
            }
        } else {
            // The returned list replaces the category's selection, with a null label.
            this.siteSearchVM.updateSelection(requestCode, (List) selectedIds, null);
        }
    }

    /**
     * Sets up the screen from the launching intent; every step after the extras check depends on
     * extras being present.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.site_search_activity);
        // The binding is given the view model, and executePendingBindings applies it at once so
        // the views show the view model's state before the setup below.
        ViewDataBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.site_search_activity);
        this.binding = (SiteSearchBinding) dataBinding;
        // ViewModelProviders returns the same SearchFilterViewModel for this activity across
        // configuration changes.
        ViewModel viewModel = ViewModelProviders.of(this).get(SearchFilterViewModel.class);
        this.siteSearchVM = (SearchFilterViewModel) viewModel;
        // The view model receives its dependencies from the app component before any fetch is
        // made.
        App.Companion.getAppComponent().inject(this.siteSearchVM);
        SiteSearchBinding siteSearchBinding = this.binding;
        SearchFilterViewModel searchFilterViewModel = this.siteSearchVM;
        siteSearchBinding.setViewModel(searchFilterViewModel);
        SiteSearchBinding siteSearchBinding2 = this.binding;
        siteSearchBinding2.executePendingBindings();
        TextView textView = (TextView) _$_findCachedViewById(R.id.modal_title);
        textView.setText(getResources().getString(R.string.title_site_search));
        Intent intent = getIntent();
        // With no extras the method stops here, so the date section, category list, listeners and
        // default date are not set up.
        if (intent.getExtras() == null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        ArrayList<SiteStatus> parcelableArrayList = extras.getParcelableArrayList("siteStatus");
        // A missing status list becomes empty so later loops over it still work.
        this.siteStatusList = parcelableArrayList == null ? new ArrayList<>() : parcelableArrayList;
        this.kindName = extras.getString("originalKind", "");
        this.officeName = extras.getString("originalOffice", "");
        this.startDate = extras.getString("originalStart", "");
        this.endDate = extras.getString("originalEnd", "");
        this.showOffice = getIntent().getBooleanExtra("showOffice", true);
        this.showOfficeEyeball = getIntent().getBooleanExtra("showOfficeEyeball", true);
        this.showStart = getIntent().getBooleanExtra("showStart", true);
        this.showStartEyeball = getIntent().getBooleanExtra("showStartEyeball", true);
        this.showEnd = getIntent().getBooleanExtra("showEnd", true);
        this.showEndEyeball = getIntent().getBooleanExtra("showEndEyeball", true);
        // Order matters: the labels and flags above feed bindDateSection and setupCategoryList,
        // setupSelections must come before restorePreCondition, and observeViewModel needs the
        // adapter from setupCategoryList.
        bindDateSection();
        setupSelections();
        restorePreCondition();
        setupKeywordSearch();
        setupCategoryList();
        observeViewModel();
        initDefaultDate();
        LinearLayout close_modal_btn = (LinearLayout) _$_findCachedViewById(R.id.close_modal_btn);
        if (close_modal_btn != null) {
            close_modal_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The caller receives no condition.
                    SiteSearchActivity.this.setResult(Activity.RESULT_CANCELED);
                    SiteSearchActivity.this.finish();
                }
            });
        }
        SearchView search_site_keyword = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
        if (search_site_keyword != null) {
            // Gives the SearchView's inner plate a transparent background colour so the
            // surrounding layout shows through.
            View plate = search_site_keyword.findViewById(R.id.search_plate);
            if (plate != null) {
                plate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
        }
    }

    /**
     * Calling getCompositeDisposable here builds the container even if no fetch ever ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompositeDisposable disposables = getCompositeDisposable();
        // clear disposes every tracked fetch; dispose then marks the container so anything added
        // later is disposed at once.
        disposables.clear();
        disposables.dispose();
    }

    /**
     * Clears the keyword without submitting, asks the view model to reset its filters and puts the
     * sort spinner back on its first item; the screen stays open.
     */
    public final void onResetSearch(View view) {
        SearchView keywordView = (SearchView) _$_findCachedViewById(R.id.search_site_keyword);
        if (keywordView != null) {
            keywordView.setQuery("", false);
            keywordView.clearFocus();
        }
        this.siteSearchVM.resetFilters();
        Spinner sortSpinner = (Spinner) _$_findCachedViewById(R.id.sort_spinner);
        if (sortSpinner != null) {
            sortSpinner.setSelection(0);
        }
    }
}
