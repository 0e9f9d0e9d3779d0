/*
 * Translates Android data-binding layout ids and root-view tags into binding objects for this
 * app's 22 layouts. A static table turns each R.layout id into a dense index 1 to 22, and
 * getDataBinder switches on that index, checks that the root view's tag names the expected layout
 * file and constructs the matching binding class. getLayoutId does the reverse lookup from tag to
 * R.layout id through InnerLayoutIdLookup, and convertBrIdToString turns variable ids into their
 * names. collectDependencies hands the data-binding library's base-adapters mapper back as the one
 * further mapper.
 */
package jp.evralin.dandoliworks;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.binding.SearchListBindingImpl;
import jp.evralin.dandoliworks.binding.PhotoDetailBindingImpl;
import jp.evralin.dandoliworks.binding.PhotoListBindingImpl;
import jp.evralin.dandoliworks.binding.ReportItemBinding;
import jp.evralin.dandoliworks.binding.SiteBinding;
import jp.evralin.dandoliworks.binding.PhotoListBinding2;
import jp.evralin.dandoliworks.binding.SiteReportBindingImpl;
import jp.evralin.dandoliworks.binding.SiteSearchBindingImpl;
import jp.evralin.dandoliworks.binding.SiteSearchDatesBindingImpl;
import jp.evralin.dandoliworks.binding.FileSearchBindingImpl;
import jp.evralin.dandoliworks.binding.DrawerActivityBindingImpl;
import jp.evralin.dandoliworks.binding.SwipeListBindingImpl;
import jp.evralin.dandoliworks.binding.AccountEditBindingImpl;
import jp.evralin.dandoliworks.binding.AccountDetailBindingImpl;
import jp.evralin.dandoliworks.binding.CommentItemBindingImpl;
import jp.evralin.dandoliworks.binding.SiteItemBindingImpl;
import jp.evralin.dandoliworks.binding.SiteDocumentListBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource ids and values are the case numbers used in getDataBinder;
   * SparseIntArray.get returns 0 for an absent key, so 0 is kept free to mean "not one of these
   * layouts". Adding a layout needs an entry here, a matching case, and the same tag string in
   * InnerLayoutIdLookup.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(22);
  static {
    layoutIds.put(R.layout.common_drawer_body, 1);
    layoutIds.put(R.layout.common_drawer_header, 2);
    layoutIds.put(R.layout.common_toolbar, 3);
    layoutIds.put(R.layout.file_manager_search_activity, 4);
    layoutIds.put(R.layout.main_activity, 5);
    layoutIds.put(R.layout.recently_viewd_site_list_fragment, 6);
    layoutIds.put(R.layout.settings_account_edit_fragment, 7);
    layoutIds.put(R.layout.settings_account_fragment, 8);
    layoutIds.put(R.layout.site_comment_image_detail_fragment, 9);
    layoutIds.put(R.layout.site_customer_photo_detail_fragment, 10);
    layoutIds.put(R.layout.site_document_category_fragment, 11);
    layoutIds.put(R.layout.site_document_list_fragment, 12);
    layoutIds.put(R.layout.site_list_fragment, 13);
    layoutIds.put(R.layout.site_photo_category_fragment, 14);
    layoutIds.put(R.layout.site_photo_detail_fragment, 15);
    layoutIds.put(R.layout.site_photo_list_fragment, 16);
    layoutIds.put(R.layout.site_report_detail, 17);
    layoutIds.put(R.layout.site_report_fragment, 18);
    layoutIds.put(R.layout.site_report_photo_grid_activity, 19);
    layoutIds.put(R.layout.site_report_summary_fragment, 20);
    layoutIds.put(R.layout.site_search_activity, 21);
    layoutIds.put(R.layout.site_search_dates, 22);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.main_activity maps to 5, case 5 requires the tag "layout/main_activity_0"
    // and returns a DrawerActivityBindingImpl; a layout id missing from the table gives 0 and
    // skips straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is set on the root view of an inflated data-binding layout and names which layout
      // file it came from; a known layout whose root has no tag is treated as an error rather than
      // falling back to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string; any other tag throws IllegalArgumentException
      // naming the layout and the received tag, so a view inflated from an unexpected layout file
      // is never bound with the wrong class.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/common_drawer_body_0".equals(tag)) {
            return new jp.evralin.dandoliworks.binding.NavigationDrawerBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for common_drawer_body is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/common_drawer_header_0".equals(tag)) {
            return new jp.evralin.dandoliworks.binding.AccountInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for common_drawer_header is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/common_toolbar_0".equals(tag)) {
            return new jp.evralin.dandoliworks.binding.MainToolbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for common_toolbar is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/file_manager_search_activity_0".equals(tag)) {
            return new FileSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for file_manager_search_activity is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/main_activity_0".equals(tag)) {
            return new DrawerActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/recently_viewd_site_list_fragment_0".equals(tag)) {
            return new SwipeListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recently_viewd_site_list_fragment is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/settings_account_edit_fragment_0".equals(tag)) {
            return new AccountEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_account_edit_fragment is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/settings_account_fragment_0".equals(tag)) {
            return new AccountDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_account_fragment is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/site_comment_image_detail_fragment_0".equals(tag)) {
            return new CommentItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_comment_image_detail_fragment is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/site_customer_photo_detail_fragment_0".equals(tag)) {
            return new SiteItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_customer_photo_detail_fragment is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/site_document_category_fragment_0".equals(tag)) {
            return new SiteDocumentListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_document_category_fragment is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/site_document_list_fragment_0".equals(tag)) {
            return new jp.evralin.dandoliworks.binding.SiteDocumentListBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for site_document_list_fragment is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/site_list_fragment_0".equals(tag)) {
            return new jp.evralin.dandoliworks.binding.SiteListBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for site_list_fragment is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/site_photo_category_fragment_0".equals(tag)) {
            return new SearchListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_photo_category_fragment is invalid. Received: " + tag);
        }
        case  15: {
          // Unlike every other case, this one expects the tag of the layout-v19 folder, so only a
          // view inflated from that folder's file passes; InnerLayoutIdLookup uses the same key.
          if ("layout-v19/site_photo_detail_fragment_0".equals(tag)) {
            return new PhotoDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_photo_detail_fragment is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/site_photo_list_fragment_0".equals(tag)) {
            return new PhotoListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_photo_list_fragment is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/site_report_detail_0".equals(tag)) {
            return new ReportItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for site_report_detail is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/site_report_fragment_0".equals(tag)) {
            return new SiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for site_report_fragment is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/site_report_photo_grid_activity_0".equals(tag)) {
            return new PhotoListBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for site_report_photo_grid_activity is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/site_report_summary_fragment_0".equals(tag)) {
            return new SiteReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_report_summary_fragment is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/site_search_activity_0".equals(tag)) {
            return new SiteSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_search_activity is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/site_search_dates_0".equals(tag)) {
            return new SiteSearchDatesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_search_dates is invalid. Received: " + tag);
        }
      }
    }
    // Returning null tells the caller this mapper does not handle the layout, which happens for
    // every id absent from layoutIds.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root variant: a null or empty array gives null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout this only checks that the first root view carries a tag; no case builds a
    // binding from several roots, so every path through this method returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds a single mapper, the one from the data-binding library's base adapters, so
    // the list size of 1 matches its contents.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tag names the layout file ("layout/<name>_0"); unknown tags give 0.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/site_search_dates_0" yields R.layout.site_search_dates; a tag that is not a
    // key gives null from the map, which is turned into 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so callers can receive null, for
    // example for id 10, which this table does not contain.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Names of the variable ids the bindings in binding/ pass to setVariable and
   * notifyPropertyChanged.
   */
  private static class InnerBrLookup {
    /**
     * Twelve entries: 0 is "_all", 8 is "state", and 1 to 7, 9, 11 and 12 all map to "viewModel",
     * so different ids can share one name and the name alone does not identify the id.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
      sKeys.put(2, "viewModel");
      sKeys.put(3, "viewModel");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "viewModel");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "viewModel");
      sKeys.put(8, "state");
      sKeys.put(9, "viewModel");
      sKeys.put(11, "viewModel");
      sKeys.put(12, "viewModel");
    }
  }

  /**
   * Reverse of the tags checked in getDataBinder: each key must be exactly the string a case there
   * accepts, including the layout-v19 one, or getLayoutId would return 0 for a tag that
   * getDataBinder accepts.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keeping the map in a nested class means it is built on the first getLayoutId call, since
     * Java initializes a class when its static field is first read; the initial capacity of 22
     * matches the number of entries put below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      sKeys.put("layout/common_drawer_body_0", jp.evralin.dandoliworks.R.layout.common_drawer_body);
      sKeys.put("layout/common_drawer_header_0", jp.evralin.dandoliworks.R.layout.common_drawer_header);
      sKeys.put("layout/common_toolbar_0", jp.evralin.dandoliworks.R.layout.common_toolbar);
      sKeys.put("layout/file_manager_search_activity_0", jp.evralin.dandoliworks.R.layout.file_manager_search_activity);
      sKeys.put("layout/main_activity_0", jp.evralin.dandoliworks.R.layout.main_activity);
      sKeys.put("layout/recently_viewd_site_list_fragment_0", jp.evralin.dandoliworks.R.layout.recently_viewd_site_list_fragment);
      sKeys.put("layout/settings_account_edit_fragment_0", jp.evralin.dandoliworks.R.layout.settings_account_edit_fragment);
      sKeys.put("layout/settings_account_fragment_0", jp.evralin.dandoliworks.R.layout.settings_account_fragment);
      sKeys.put("layout/site_comment_image_detail_fragment_0", jp.evralin.dandoliworks.R.layout.site_comment_image_detail_fragment);
      sKeys.put("layout/site_customer_photo_detail_fragment_0", jp.evralin.dandoliworks.R.layout.site_customer_photo_detail_fragment);
      sKeys.put("layout/site_document_category_fragment_0", jp.evralin.dandoliworks.R.layout.site_document_category_fragment);
      sKeys.put("layout/site_document_list_fragment_0", jp.evralin.dandoliworks.R.layout.site_document_list_fragment);
      sKeys.put("layout/site_list_fragment_0", jp.evralin.dandoliworks.R.layout.site_list_fragment);
      sKeys.put("layout/site_photo_category_fragment_0", jp.evralin.dandoliworks.R.layout.site_photo_category_fragment);
      sKeys.put("layout-v19/site_photo_detail_fragment_0", jp.evralin.dandoliworks.R.layout.site_photo_detail_fragment);
      sKeys.put("layout/site_photo_list_fragment_0", jp.evralin.dandoliworks.R.layout.site_photo_list_fragment);
      sKeys.put("layout/site_report_detail_0", jp.evralin.dandoliworks.R.layout.site_report_detail);
      sKeys.put("layout/site_report_fragment_0", jp.evralin.dandoliworks.R.layout.site_report_fragment);
      sKeys.put("layout/site_report_photo_grid_activity_0", jp.evralin.dandoliworks.R.layout.site_report_photo_grid_activity);
      sKeys.put("layout/site_report_summary_fragment_0", jp.evralin.dandoliworks.R.layout.site_report_summary_fragment);
      sKeys.put("layout/site_search_activity_0", jp.evralin.dandoliworks.R.layout.site_search_activity);
      sKeys.put("layout/site_search_dates_0", jp.evralin.dandoliworks.R.layout.site_search_dates);
    }
  }
}
