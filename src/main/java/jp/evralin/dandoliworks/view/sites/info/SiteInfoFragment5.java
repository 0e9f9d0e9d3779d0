/*
 * Shows a site's information screen: the site name above a tab strip with two pages, a detail page
 * (SiteInfoFragment3) and a comment list page (SiteCommentListFragment). onCreateView sets the
 * activity title and reads siteId, siteName and primePlace from the arguments. onViewCreated then
 * shows the name, builds the pager from those values in setupTabs, and links the TabLayout to the
 * NonSwipeableViewPager. setupTabs depends on both the values read in onCreateView and the
 * existing view. View lookups go through an id-to-view cache that is emptied in onDestroyView.
 */
package jp.evralin.dandoliworks.view.sites.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.common.helpers.NonSwipeableViewPager;
import kotlin.jvm.internal.Intrinsics;

public final class SiteInfoFragment5 extends BaseViewFragment {
    /**
     * The -1 holds only until onCreateView reads the arguments; Bundle.getInt returns 0, not -1,
     * when the key is missing.
     */
    private int siteId = -1;
    /**
     * Overwritten in onCreateView by getString, which gives null when the key is absent.
     */
    private String siteName = "";
    /**
     * Passed only to the detail page; the comment page gets siteId and siteName alone.
     */
    private String primePlace;
    private HashMap viewCache;

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * in one matches index i in the other; getCount follows the fragments list.
     */
    private static final class SiteInfoPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList();
        private List<String> titles = new ArrayList();

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public SiteInfoPagerAdapter(FragmentManager fm) {
            super(fm);
            Intrinsics.checkParameterIsNotNull(fm, "fm");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public final void addFragment(Fragment fragment, String title) {
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            Intrinsics.checkParameterIsNotNull(title, "title");
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    private final void setupTabs() {
        // With the child fragment manager, the pages are managed inside this fragment rather than
        // by the activity.
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) childFragmentManager, "childFragmentManager");
        SiteInfoPagerAdapter pagerAdapter = new SiteInfoPagerAdapter(childFragmentManager);
        Fragment siteInfoFragment = new SiteInfoFragment3();
        Bundle arguments = new Bundle();
        arguments.putInt("siteId", this.siteId);
        arguments.putString("siteName", this.siteName);
        arguments.putString("primePlace", this.primePlace);
        siteInfoFragment.setArguments(arguments);
        // The order of the addFragment calls fixes the pages: the detail page is page 0 and the
        // comments page is page 1, and the tab labels follow the same order.
        String string = getResources().getString(R.string.common_detail);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "resources.getString(R.string.common_detail)");
        pagerAdapter.addFragment(siteInfoFragment, string);
        SiteCommentListFragment siteCommentFragment = new SiteCommentListFragment();
        arguments = new Bundle();
        arguments.putInt("siteId", this.siteId);
        arguments.putString("siteName", this.siteName);
        siteCommentFragment.setArguments(arguments);
        string = getResources().getString(R.string.common_comment);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "resources.getString(R.string.common_comment)");
        pagerAdapter.addFragment(siteCommentFragment, string);
        // Found through the view cache, so getView must already be set, which is true when this
        // runs from onViewCreated.
        NonSwipeableViewPager nonSwipeableViewPager = (NonSwipeableViewPager) _$_findCachedViewById(R.id.site_info_tab_view);
        Intrinsics.checkExpressionValueIsNotNull((Object) nonSwipeableViewPager, "site_info_tab_view");
        nonSwipeableViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Same view cache as in the dialogs: a hit returns the stored view, a miss searches getView()
     * and stores the result, and with no view it returns null without caching.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public String getTitle() {
        // A fixed value for BaseViewFragment; the visible activity title is set separately in
        // onCreateView.
        return "sites";
    }

    @Override
    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
        activity.setTitle(getResources().getString(R.string.title_site_info));
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // Arguments are required, and a null bundle throws NullPointerException. All three values
        // are read here so they are ready before onViewCreated calls setupTabs.
        this.siteId = arguments.getInt("siteId");
        arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        this.siteName = arguments.getString("siteName");
        arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        this.primePlace = arguments.getString("primePlace");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.site_info_tab_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        TextView textView = (TextView) _$_findCachedViewById(R.id.site_info_site_name);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "site_info_site_name");
        textView.setText(this.siteName);
        // setupTabs attaches the adapter first, so setupWithViewPager can build the tabs from its
        // page titles.
        setupTabs();
        ((TabLayout) _$_findCachedViewById(R.id.site_info_tab)).setupWithViewPager((NonSwipeableViewPager) _$_findCachedViewById(R.id.site_info_tab_view));
    }
}
