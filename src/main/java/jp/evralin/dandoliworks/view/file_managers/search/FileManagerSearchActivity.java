/*
 * Screen where the user builds a file search condition from a keyword, creator, share, category
 * and tag filters, a date range and a sort order, and returns it to the caller as a parcelable
 * SearchCondition. On create it binds a FilterViewModel and refills the form from an optional
 * "preCondition" extra. It makes the filter frames clickable only once the view model reports its
 * crew list and its config as loaded. Each frame opens FileManagerSearchSelectActivity with the
 * matching list, and the chosen ids come back through onActivityResult, keyed by the FilterType
 * code used as the request code. Date pickers write straight into the view model, and the Rx
 * subscription is held in one lazily built CompositeDisposable that onDestroy disposes.
 */
package jp.evralin.dandoliworks.view.file_managers.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.binding.SearchFragmentBinding;
import jp.evralin.dandoliworks.di.AppComponent;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.view.file_managers.search.condition.SearchCondition;
import jp.evralin.dandoliworks.viewmodel.FilterViewModel;
import jp.evralin.dandoliworks.viewmodel.FilterType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class FileManagerSearchActivity extends AppCompatActivity {
   private FilterViewModel fileManagerSearchVM;
   private SearchFragmentBinding binding;
   private ArrayList<Selection> creatorList;
   private ArrayList<Selection> shareList;
   private ArrayList<Selection> categoryList;
   private ArrayList<Selection> tagList;
   /**
    * Maps view ids to the views findCachedView has found; it is created on the first lookup.
    */
   private HashMap viewCache;
   /**
    * Built on first access through CompositeDisposableInitializer; it holds the zip subscription
    * from observeFrameVisibility until onDestroy.
    */
   private final Lazy compositeDisposable;
   /**
    * Today's date as read by initDefaultDate, with the month kept 0-based as Calendar gives it;
    * the fields hold -1 until onCreate reaches initDefaultDate. showDatePicker falls back to them
    * when the view model has no stored date.
    */
   private int year = -1;
   private int month = -1;
   private int day = -1;

   private final CompositeDisposable getCompositeDisposable() {
      return (CompositeDisposable)this.compositeDisposable.getValue();
   }

   /**
    * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The month stays 0-based, which
    * is what DatePickerDialog takes, so showDatePicker passes these values on without conversion.
    */
   private final void initDefaultDate() {
      Calendar calendar = Calendar.getInstance();
      this.year = calendar.get(1);
      this.month = calendar.get(2);
      this.day = calendar.get(5);
   }

   /**
    * Refills the form from a SearchCondition that the caller passed under "preCondition". With no
    * extras, or no such key, it does nothing and leaves the view model's state as it is.
    */
   private final void applyPreCondition() {
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      SearchCondition preCondition = extras != null ? (SearchCondition)extras.getParcelable("preCondition") : null;
      if (preCondition != null) {
         SearchView keywordView = (SearchView)this.findCachedView(R.id.file_search_keyword);
         if (keywordView != null) {
            keywordView.setQuery(preCondition.getKeyword(), false);
         }

         // Creator takes a single id, while the other three filters take an id list with its
         // label, routed by FilterType code.
         this.fileManagerSearchVM.selectCrew(preCondition.getCreatorId(), preCondition.getCreatorSelectedLabel());
         this.fileManagerSearchVM.applySelection(FilterType.SHARE.getCode(), preCondition.getShareIds(), preCondition.getShareSelectedLabel());
         this.fileManagerSearchVM.applySelection(FilterType.CATEGORY.getCode(), preCondition.getCategoryIds(), preCondition.getCategorySelectedLabel());
         this.fileManagerSearchVM.applySelection(FilterType.TAG.getCode(), preCondition.getTagIds(), preCondition.getTagSelectedLabel());
         // A non-empty date array is read as year, month and day at indices 0 to 2, so it must
         // hold at least three entries. An empty array leaves that end of the range unset.
         if (preCondition.getFromDate().length != 0) {
            this.fileManagerSearchVM.setStartDate(preCondition.getFromDate()[0], preCondition.getFromDate()[1], preCondition.getFromDate()[2]);
         }

         if (preCondition.getToDate().length != 0) {
            this.fileManagerSearchVM.setEndDate(preCondition.getToDate()[0], preCondition.getToDate()[1], preCondition.getToDate()[2]);
         }

         // The stored order is one of the sort resource strings, and its index in that array
         // becomes the spinner position, which is the reverse of getSortParameter. For example, an
         // order equal to sortItems[2] selects position 2, and an order that matches none of the
         // four entries leaves the spinner where it is.
         String[] sortItems = this.getResources().getStringArray(R.array.file_search_sort_parameter_items);
         String order = preCondition.getOrder();
         if (!order.equals(sortItems[0]) && !(order == null && sortItems[0] == null)) {
            if (order != null && order.equals(sortItems[1])) {
               ((Spinner)this.findCachedView(R.id.file_search_spinner)).setSelection(1);
            } else if (order != null && order.equals(sortItems[2])) {
               ((Spinner)this.findCachedView(R.id.file_search_spinner)).setSelection(2);
            } else if (order != null && order.equals(sortItems[3])) {
               ((Spinner)this.findCachedView(R.id.file_search_spinner)).setSelection(3);
            }
         } else {
            ((Spinner)this.findCachedView(R.id.file_search_spinner)).setSelection(0);
         }
      }

   }

   /**
    * Submitting the keyword only drops focus from the field; the search itself runs from
    * onSubmitSearch, which reads the query text at that point.
    */
   private final void setupSearchView() {
      SearchView searchView = (SearchView)this.findCachedView(R.id.file_search_keyword);
      if (searchView != null) {
         searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
               SearchView keywordView = (SearchView)FileManagerSearchActivity.this.findCachedView(R.id.file_search_keyword);
               if (keywordView != null) {
                  keywordView.clearFocus();
               }

               // Returning false lets SearchView carry out its default submit action after the
               // focus is cleared.
               return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
               // Returning true marks every text edit as handled, so typing triggers nothing here.
               return true;
            }
         });
      }

   }

   /**
    * zip waits until both observables have emitted, then pairs their values in order through
    * BooleanPairCombiner: the crew flag first, the config flag second. Each frame gets its click
    * listener only when its flag is true. Until the pair arrives, and whenever a flag is false,
    * those frames do not react to taps.
    */
   private final void observeFrameVisibility() {
      Observable<Boolean> crewLoaded = this.fileManagerSearchVM.ensureCrewLoaded();
      Observable<Boolean> configLoaded = this.fileManagerSearchVM.loadFileManagerConfig();
      Disposable disposable = Observable.zip(crewLoaded, configLoaded, new BooleanPairCombiner<Boolean, Boolean, Pair<Boolean, Boolean>>()).subscribe(new Consumer<Pair<Boolean, Boolean>>() {
         public final void handleFrameVisibility(Pair<Boolean, Boolean> visibility) {
            boolean crewVisible = visibility.component1().booleanValue();
            boolean shareVisible = visibility.component2().booleanValue();
            // The first flag, from ensureCrewLoaded, controls only the creator frame.
            if (crewVisible) {
               FrameLayout creatorFrame = (FrameLayout)FileManagerSearchActivity.this.findCachedView(R.id.file_search_creator_frame);
               if (creatorFrame != null) {
                  creatorFrame.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        FileManagerSearchActivity.this.startCreatorSelect();
                     }
                  });
               }
            }

            // The second flag, from loadFileManagerConfig, controls the share, category and tag
            // frames together.
            if (shareVisible) {
               FrameLayout shareFrame = (FrameLayout)FileManagerSearchActivity.this.findCachedView(R.id.file_search_share_frame);
               if (shareFrame != null) {
                  shareFrame.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        FileManagerSearchActivity.this.startShareSelect();
                     }
                  });
               }

               FrameLayout categoryFrame = (FrameLayout)FileManagerSearchActivity.this.findCachedView(R.id.file_search_category_frame);
               if (categoryFrame != null) {
                  categoryFrame.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        FileManagerSearchActivity.this.startCategorySelect();
                     }
                  });
               }

               FrameLayout tagFrame = (FrameLayout)FileManagerSearchActivity.this.findCachedView(R.id.file_search_tag_frame);
               if (tagFrame != null) {
                  tagFrame.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        FileManagerSearchActivity.this.startTagSelect();
                     }
                  });
               }
            }

         }

         @Override
         public void accept(Pair<Boolean, Boolean> visibility) {
            this.handleFrameVisibility(visibility);
         }
      }, new Consumer<Throwable>() {
         // An error from either load prints its stack trace and shows a dialog. Dismissing the
         // dialog calls onBackPressed, so the user leaves the screen instead of staying on a form
         // whose frames were never wired.
         public final void handleError(Throwable it) {
            it.printStackTrace();
            (new AlertDialog.Builder(FileManagerSearchActivity.this)).setMessage("エラーが発生しました").setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public final void onDismiss(DialogInterface dialog) {
                  FileManagerSearchActivity.this.onBackPressed();
               }
            }).show();
         }

         @Override
         public void accept(Throwable it) {
            this.handleError(it);
         }
      });
      // Adding the subscription to the shared CompositeDisposable ties its lifetime to onDestroy,
      // which disposes it.
      DisposableKt.addTo(disposable, this.getCompositeDisposable());
   }

   /**
    * init is the view model's stored date as year, month and day, with the month 1-based. An empty
    * array opens the picker on today's date from initDefaultDate. The chosen date reaches callback
    * through DateSetListener, which turns the month back into a 1-based value.
    */
   private final void showDatePicker(Integer[] init, Function3<? super Integer, ? super Integer, ? super Integer, Unit> callback) {
      int initYear = this.year;
      int initMonth = this.month;
      int initDay = this.day;
      if (init.length != 0) {
         initYear = init[0];
         // the stored month is 1-based, the picker expects 0-based
         initMonth = init[1] - 1;
         initDay = init[2];
      }

      DatePickerDialog dialog = new DatePickerDialog(this, new DateSetListener(callback), initYear, initMonth, initDay);
      dialog.show();
   }

   /**
    * Throws NullPointerException when the view model has no crew list. The frame's listener is
    * only set after loading reports the frame visible. The list is kept in creatorList and sent
    * under "list", and the request code is the CREATOR code that onActivityResult checks to read
    * back a single "selectedId".
    */
   private final void startCreatorSelect() {
      ArrayList<Selection> crewList = this.fileManagerSearchVM.getCrewList();
      if (crewList == null) {
         throw new NullPointerException();
      }

      this.creatorList = crewList;
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("list", this.creatorList);
      Intent intent = new Intent(this.getApplicationContext(), FileManagerSearchSelectActivity.class);
      intent.putExtra("title", this.getResources().getString(R.string.file_creator));
      intent.putExtra("hint", this.getResources().getString(R.string.file_creator_name));
      intent.putExtra("type", FilterType.CREATOR.getCode());
      intent.putExtra("itemViewResourceId", R.layout.common_select_item);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, FilterType.CREATOR.getCode());
   }

   /**
    * Same launch as startCreatorSelect, but for the view model's role selections under the SHARE
    * code. onActivityResult reads back a "selectedIds" list for this request.
    */
   private final void startShareSelect() {
      ArrayList<Selection> roleOptions = this.fileManagerSearchVM.getRoleSelections();
      if (roleOptions == null) {
         throw new NullPointerException();
      }

      this.shareList = roleOptions;
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("list", this.shareList);
      Intent intent = new Intent(this.getApplicationContext(), FileManagerSearchSelectActivity.class);
      intent.putExtra("title", this.getResources().getString(R.string.file_share_with));
      intent.putExtra("hint", this.getResources().getString(R.string.file_share_name));
      intent.putExtra("type", FilterType.SHARE.getCode());
      intent.putExtra("itemViewResourceId", R.layout.common_select_item);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, FilterType.SHARE.getCode());
   }

   /**
    * Same launch for category selections under the CATEGORY code; a null list throws
    * NullPointerException.
    */
   private final void startCategorySelect() {
      ArrayList<Selection> categoryOptions = this.fileManagerSearchVM.getCategorySelections();
      if (categoryOptions == null) {
         throw new NullPointerException();
      }

      this.categoryList = categoryOptions;
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("list", this.categoryList);
      Intent intent = new Intent(this.getApplicationContext(), FileManagerSearchSelectActivity.class);
      intent.putExtra("title", this.getResources().getString(R.string.file_category));
      intent.putExtra("hint", this.getResources().getString(R.string.file_category_name));
      intent.putExtra("type", FilterType.CATEGORY.getCode());
      intent.putExtra("itemViewResourceId", R.layout.common_select_item);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, FilterType.CATEGORY.getCode());
   }

   /**
    * Same launch for tag selections under the TAG code; a null list throws NullPointerException.
    */
   private final void startTagSelect() {
      ArrayList<Selection> tagOptions = this.fileManagerSearchVM.getTagSelections();
      if (tagOptions == null) {
         throw new NullPointerException();
      }

      this.tagList = tagOptions;
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("list", this.tagList);
      Intent intent = new Intent(this.getApplicationContext(), FileManagerSearchSelectActivity.class);
      intent.putExtra("title", this.getResources().getString(R.string.file_tag));
      intent.putExtra("hint", this.getResources().getString(R.string.file_tag_name));
      intent.putExtra("type", FilterType.TAG.getCode());
      intent.putExtra("itemViewResourceId", R.layout.common_select_item);
      intent.putExtras(bundle);
      this.startActivityForResult(intent, FilterType.TAG.getCode());
   }

   /**
    * The spinner position indexes the sort resource array directly, so the spinner entries must
    * stay in the same order and count as file_search_sort_parameter_items. applyPreCondition
    * relies on the same mapping in reverse.
    */
   private final String getSortParameter() {
      String[] sortValues = this.getResources().getStringArray(R.array.file_search_sort_parameter_items);
      Spinner spinner = (Spinner)this.findCachedView(R.id.file_search_spinner);
      return sortValues[spinner.getSelectedItemPosition()];
   }

   /**
    * Looks each id up once and serves later calls from viewCache. A stored null reads the same as
    * a miss, so an id that was not found is searched for again on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Branches on the request code, which is the FilterType code passed to startActivityForResult
    * by the select launchers.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled selections leave the current filters untouched.
      if (resultCode == Activity.RESULT_OK) {
         int crewCode = FilterType.CREATOR.getCode();
         if (requestCode == crewCode) {
            Integer selectedId = null;
            String selectedName = null;
            if (data != null) {
               Bundle extras = data.getExtras();
               if (extras != null) {
                  // Bundle.getInt returns 0 when the key is absent, so selectedId stays null only
                  // when the intent or its extras are null.
                  selectedId = extras.getInt("selectedId");
               }
            }

            if (data != null) {
               Bundle extras = data.getExtras();
               if (extras != null) {
                  selectedName = extras.getString("selectedName");
               }
            }

            this.fileManagerSearchVM.selectCrew(selectedId, selectedName);
         } else {
            // Every request code other than the creator code is passed through as the filter type,
            // so share, category and tag all use this branch. selectedIds stays null when the
            // result carries no extras.
            ArrayList<Integer> selectedIds = null;
            if (data != null) {
               Bundle extras = data.getExtras();
               if (extras != null) {
                  selectedIds = extras.getIntegerArrayList("selectedIds");
               }
            }

            // applies the selection with the view model's default label
            this.fileManagerSearchVM.applySelection(requestCode, selectedIds, null);
         }
      }

   }

   /**
    * The view model is injected before any view model call in this method. executePendingBindings
    * applies the binding at once, so the views show the view model's state before
    * applyPreCondition and the later steps change it. applyPreCondition runs before
    * observeFrameVisibility starts the loads.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.file_manager_search_activity);
      ViewModel viewModel = ViewModelProviders.of(this).get(FilterViewModel.class);
      this.fileManagerSearchVM = (FilterViewModel)viewModel;
      ViewDataBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.file_manager_search_activity);
      this.binding = (SearchFragmentBinding)dataBinding;
      AppComponent appComponent = App.Companion.getAppComponent();
      appComponent.inject(this.fileManagerSearchVM);
      this.binding.setViewModel(this.fileManagerSearchVM);
      this.binding.executePendingBindings();
      // The title view must exist in this layout, because its lookup result is used without a null
      // check.
      TextView titleView = (TextView)this.findCachedView(R.id.modal_title);
      titleView.setText(this.getResources().getString(R.string.title_file_managers_search));
      this.applyPreCondition();
      this.setupSearchView();
      this.observeFrameVisibility();
      // Today's date only serves as the picker fallback when a stored date is empty, and it must
      // be set before the user can open a picker.
      this.initDefaultDate();
      LinearLayout closeButton = (LinearLayout)this.findCachedView(R.id.close_modal_btn);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The caller receives no condition.
            FileManagerSearchActivity.this.setResult(Activity.RESULT_CANCELED);
            FileManagerSearchActivity.this.finish();
         }
      });
      // Makes the background of the SearchView's inner search_plate transparent; the keyword view
      // must exist at this point.
      SearchView keywordView = (SearchView)this.findCachedView(R.id.file_search_keyword);
      View searchPlate = keywordView.findViewById(R.id.search_plate);
      searchPlate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
   }

   /**
    * clear disposes the zip subscription so its callbacks stop acting on this finished activity.
    * dispose then makes the container dispose anything added to it later straight away.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      CompositeDisposable disposables = this.getCompositeDisposable();
      disposables.clear();
      disposables.dispose();
   }

   /**
    * Bound from the layout. It clears every view model filter, empties the keyword without
    * submitting it, and returns the spinner to position 0, the first sort entry.
    */
   public final void onResetSearch(View v) {
      this.fileManagerSearchVM.clearAll();
      SearchView keywordView = (SearchView)this.findCachedView(R.id.file_search_keyword);
      if (keywordView != null) {
         keywordView.setQuery("", false);
      }

      keywordView = (SearchView)this.findCachedView(R.id.file_search_keyword);
      if (keywordView != null) {
         keywordView.clearFocus();
      }

      Spinner spinner = (Spinner)this.findCachedView(R.id.file_search_spinner);
      if (spinner != null) {
         spinner.setSelection(0);
      }

   }

   /**
    * Disables the tapped button so that a second tap cannot submit again before finish. v must be
    * a Button, or the cast throws.
    */
   public final void onSubmitSearch(View v) {
      ((Button)v).setClickable(false);
      ((SearchView)this.findCachedView(R.id.file_search_keyword)).clearFocus();
      SearchCondition.Companion conditionCompanion = SearchCondition.Companion;
      SearchView keywordView = (SearchView)this.findCachedView(R.id.file_search_keyword);
      String keyword = keywordView.getQuery().toString();
      // Gathers every field from the view model and the views, labels included; these match the
      // getters that applyPreCondition reads when rebuilding the form.
      Integer creatorId = this.fileManagerSearchVM.getValidCrewId();
      List<Integer> shareIds = this.fileManagerSearchVM.getSelectedIds(FilterType.SHARE);
      List<Integer> categoryIds = this.fileManagerSearchVM.getSelectedIds(FilterType.CATEGORY);
      List<Integer> tagIds = this.fileManagerSearchVM.getSelectedIds(FilterType.TAG);
      String creatorSelectedLabel = this.fileManagerSearchVM.getSearchText(FilterType.CREATOR);
      String sharedSelectedLabel = this.fileManagerSearchVM.getSearchText(FilterType.SHARE);
      String categorySelectedLabel = this.fileManagerSearchVM.getSearchText(FilterType.CATEGORY);
      String tagSelectedLabel = this.fileManagerSearchVM.getSearchText(FilterType.TAG);
      Integer[] fromDate = this.fileManagerSearchVM.getStartDate();
      Integer[] toDate = this.fileManagerSearchVM.getEndDate();
      String order = this.getSortParameter();
      SearchCondition condition = new SearchCondition(order, keyword, fromDate, toDate, creatorId, shareIds, categoryIds, tagIds, creatorSelectedLabel, sharedSelectedLabel, categorySelectedLabel, tagSelectedLabel);
      // The condition is nested in a Bundle under "result", so the caller reads the "result" extra
      // first and then "condition" from it.
      Bundle bundle = new Bundle();
      bundle.putParcelable("condition", condition);
      Intent resultIntent = new Intent();
      resultIntent.putExtra("result", bundle);
      this.setResult(Activity.RESULT_OK, resultIntent);
      this.finish();
   }

   /**
    * Bound from the layout; the two reset handlers each clear one end of the date range in the
    * view model.
    */
   public final void onResetFromDate(View v) {
      this.fileManagerSearchVM.clearStartDate();
   }

   public final void onResetToDate(View v) {
      this.fileManagerSearchVM.clearEndDate();
   }

   /**
    * Opens the picker on the stored start date, or on today when none is stored. The chosen date
    * goes to setStartDate through UpdateFromDateReference.
    */
   public final void onUpdateFromDate(View v) {
      Integer[] from = this.fileManagerSearchVM.getStartDateValues();
      this.showDatePicker(from, new UpdateFromDateReference(this.fileManagerSearchVM));
   }

   /**
    * Same as onUpdateFromDate, but for the end of the range through UpdateToDateReference and
    * setEndDate.
    */
   public final void onUpdateToDate(View v) {
      Integer[] end = this.fileManagerSearchVM.getEndDateValues();
      this.showDatePicker(end, new UpdateToDateReference(this.fileManagerSearchVM));
   }

   /**
    * Only wraps the initializer in a Lazy; no CompositeDisposable exists until
    * getCompositeDisposable is first called.
    */
   public FileManagerSearchActivity() {
      this.compositeDisposable = LazyKt.lazy(CompositeDisposableInitializer.INSTANCE);
   }

   /**
    * Static forwarders that let code outside the class reach the private select launchers.
    */
   public static final void access$startCreatorSelect(FileManagerSearchActivity activity) {
      activity.startCreatorSelect();
   }

   public static final void access$startShareSelect(FileManagerSearchActivity activity) {
      activity.startShareSelect();
   }

   public static final void access$startCategorySelect(FileManagerSearchActivity activity) {
      activity.startCategorySelect();
   }

   public static final void access$startTagSelect(FileManagerSearchActivity activity) {
      activity.startTagSelect();
   }
}
