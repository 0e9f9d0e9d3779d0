/*
 * Builds a tabbed screen of site lists. The first tab holds the user's own company sites, and each
 * later tab holds one prime contract place, each tab being a SiteListFragment2 with its own
 * arguments. onCreateView resolves both view models and inflates the layout. onViewCreated then
 * calls setupTabs, which needs both the inflated view and appConfigVm. Once the tabs exist, it
 * binds the TabLayout to the pager and adjusts the activity's toolbar and drawer.
 */
package jp.evralin.dandoliworks.view.sites.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.PrimeContractPlaceDetail
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.NonSwipeableViewPager
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceContractViewModel as SiteListEnterpriseViewModel
import java.util.ArrayList

class SiteListEnterpriseFragment: BaseViewFragment(){

    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var siteListEnterpriseVm: SiteListEnterpriseViewModel


    /**
     * Keeps two parallel lists that addFragment always grows together, so each position indexes a
     * fragment and its title alike.
     */
    private class TabPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        /**
         * A position at or above getCount throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    private fun setupTabs() {
        // The child fragment manager is used so that the tab fragments are nested inside this
        // fragment.
        val adapter = TabPagerAdapter(childFragmentManager)

        // Adding my company site fragment at start
        val fragment = SiteListFragment2().also {
            it.arguments = Bundle().also {
                // The first tab gets no primePlace argument, which is what separates it from the
                // per-place tabs below.
                it.putBoolean("isDashboard", false)
            }
        }
        adapter.addFragment(fragment, resources.getString(R.string.title_my_company_site))

        // Order the place details by the prime contract places; on any mismatch use the details as they are
        var p = try {
            // Worked example: prime places [B, A] and details [A, B] give places [detail B, detail
            // A]. Its size 2 equals the details size 2, so the tabs follow the prime place order.
            var places = mutableListOf<PrimeContractPlaceDetail>()
            val list = appConfigVm.getPrimeContractPlaces()
            if(list != null) {
                for (c in list) {
                    // first throws NoSuchElementException when no detail matches a prime place;
                    // the catch below then falls back to the unordered details.
                    val detail = appConfigVm.getPlaceDetails().first { it.primeContractPlace.placeId == c.placeId }
                    places.add(detail)
                }
            }

            // When the prime place list is null, places stays empty. That makes the size check
            // fail unless there are no details at all.
            if(places.size == appConfigVm.getPlaceDetails().size) {
                places
            } else {
                appConfigVm.getPlaceDetails()
            }
        } catch (e: Throwable) {
            appConfigVm.getPlaceDetails()
        }
        // Each place adds a tab titled with its placeName, and its fragment receives the placeId
        // as primePlace.
        for (info in p) {
            val fragment = SiteListFragment2().also {
                it.arguments = Bundle().also {
                    it.putBoolean("isDashboard", false)
                    it.putString("primePlace", info.primeContractPlace.placeId)
                }
            }
            adapter.addFragment(fragment, info.primeContractPlace.placeName)
        }


        // view!! requires that this runs only after onCreateView has returned a view, which is why
        // it is called from onViewCreated.
        view!!.findViewById<NonSwipeableViewPager>(R.id.site_list_enterprise_tab_view).adapter = adapter
    }

    override fun getTitle() = "sites"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        activity?.also {
            it.title = resources.getString(R.string.title_whole_site)
        }
        // The view model is scoped to this fragment and gets its dependencies injected right after
        // creation.
        siteListEnterpriseVm = ViewModelProviders.of(this).get(SiteListEnterpriseViewModel::class.java)
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException.
        appConfigVm = (activity as MainActivity).appConfigViewModel
        App.appComponent.inject(siteListEnterpriseVm)
        return inflater.inflate(R.layout.site_list_enterprise_fragment,
                container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must be set before setupWithViewPager so that the tabs pick up the adapter's
        // page titles.
        setupTabs()

        // Setup tab with view-pager
        view.findViewById<TabLayout>(R.id.site_list_enterprise_tabs).also {
            it.setupWithViewPager(view.findViewById(R.id.site_list_enterprise_tab_view))
        }

        // Each toolbar view is looked up as nullable, so any view missing from the activity is
        // skipped rather than crashing.
        activity?.also {
            it.findViewById<ImageButton?>(R.id.drawer_btn)?.also {
                it.visibility = View.VISIBLE
            }
            it.findViewById<TextView?>(R.id.toolbar_edit_btn)?.also {
                it.visibility = View.INVISIBLE
            }
            it.findViewById<DrawerLayout?>(R.id.drawer_layout)?.also {
                it.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }
    }



}
