/*
 * Shows the user's profile on a settings screen and reshapes the activity's shared toolbar while
 * the screen is visible. In onViewCreated a cached config is checked: if it is missing, the back
 * stack is cleared and the site list is shown; otherwise an observer on the profile LiveData is
 * registered. Each emission fills the text fields, a role line, company and office lists, and the
 * avatar. onPause restores the toolbar and removes the observer, and onResume re-adds it only if
 * onViewCreated created one. The ViewModels are scoped to the activity, so other screens share the
 * same instances.
 */
package jp.evralin.dandoliworks.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.NewProfile
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.view.settings2.AccountAdapter
import jp.evralin.dandoliworks.view.office.NameItem
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2

import kotlinx.android.synthetic.main.settings_account_fragment.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class SettingsAccountFragment : BaseViewFragment() {
    override fun getTitle(): String? = "profiles"
    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var crewVm: SitePhotoViewModel2
    private lateinit var profileVm: ProfileViewModel
    /**
     * Kept in a field so this same instance can be removed in restoreToolbar and by the edit
     * button, then re-added in onResume.
     */
    private var profileObserver: Observer<NewProfile>? = null
    /**
     * The -1 start value is replaced in onViewCreated by the argument. That value is null when
     * there are no arguments, and 0 when the key is missing.
     */
    private var currentCrewId: Int? = -1
    /**
     * Set on each profile emission before populateProfile reads it. It is lateinit, so reading it
     * before the first emission throws.
     */
    lateinit var profile: NewProfile

    /**
     * Inflates into the activity's ActionMenuView rather than the supplied menu. Clearing it first
     * stops items left by another screen from piling up next to the back button.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.getMenu()?.clear()

        inflater.inflate(R.menu.back_action_menu, activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.setTitle(resources.getString(R.string.title_settings_account))
        // Each call uses activity!!, so it throws if the fragment is not attached.
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        crewVm = ViewModelProviders.of(activity!!).get(SitePhotoViewModel2::class.java)
        profileVm = ViewModelProviders.of(activity!!).get(ProfileViewModel::class.java)
        App.appComponent.inject(profileVm)

        setHasOptionsMenu(true)
        // The back item lives in the activity's ActionMenuView, not this fragment's options menu,
        // so its clicks are routed to onOptionsItemSelected by hand.
        activity!!
            .findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return onOptionsItemSelected(item)
                }
            })
        return inflater.inflate(R.layout.settings_account_fragment, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Undoes the toolbar and drawer changes, so the next screen finds the drawer button shown and
     * the drawer unlocked.
     */
    override fun onPause() {
        super.onPause()
        restoreToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the toolbar setup because onPause undid it.
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.setVisibility(View.INVISIBLE)
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.setVisibility(View.VISIBLE)
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.setText(resources.getString(R.string.settings_account_edit))
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // The observer is bound to the activity's lifecycle, not the fragment's. It therefore
        // stays active until removed by hand, which is why onPause removes it and this line adds
        // it back.
        profileObserver?.let { profileVm.profileData.observe(activity as MainActivity, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.setVisibility(View.INVISIBLE)
        // A null config skips the profile entirely: the whole back stack is popped and the site
        // list takes its place.
        val config = appConfigVm.getCachedConfig("profiles")
        if (config == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())

        } else {
            currentCrewId = arguments?.getInt("currentCrewId")
            profileObserver = object : Observer<NewProfile> {
                override fun onChanged(profile: NewProfile?) {
                    // A null emission makes profile!! throw.
                    this@SettingsAccountFragment.profile = profile!!
                    populateProfile()
                    setupToolbar(view)
                }
            }
            profileVm.profileData.observe(activity as MainActivity, profileObserver!!)
        }
    }

    private fun setupToolbar(view: View) {
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.setVisibility(View.VISIBLE)
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.setText(resources.getString(R.string.settings_account_edit))
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Lets the root view take focus once the profile is shown.
        view.setFocusableInTouchMode(true)
        view.requestFocus()
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.setOnClickListener {
            // Stops observing before the edit screen opens, so later emissions do not update this
            // fragment while it is hidden.
            profileVm.profileData.removeObserver(profileObserver!!)
            (activity as MainActivity).apply {
                showFragment(AccountEditFragment())
            }
        }
    }

    private fun populateProfile() {
        // Returns a map that is read by the keys "level" and "role".
        val result = profileVm.getCrewInfo(currentCrewId)
        account_user_name.text = profile.username
        account_id.text = profile.user_id
        account_name.text =
            profile.user_last_name + profile.user_first_name
        account_mail.text = profile.user_email
        account_phone.text =
            profile.user_tel1 + "-" + profile.user_tel2 + "-" + profile.user_tel3
        img_progress.visibility = View.VISIBLE
        var str = ""
        var roleStr = ""
        // The level only picks the label prefix, and every branch yields the same role value. For
        // example, level "3" with role "x" gives the gyousha label followed by role1 formatted
        // with "x". An unknown level leaves roleStr empty, so only the formatted role appears.
        val resultRole: String? = when (result["level"]) {
            "magouke" -> {
                roleStr = resources.getString(R.string.role_magouke)
                result["role"]
            }
            "2" -> {
                roleStr = resources.getString(R.string.role_motouke)
                result["role"]
            }
            "3" -> {
                roleStr = resources.getString(R.string.role_gyousha)
                result["role"]
            }
            else -> {
                result["role"]
            }
        }
        // A null role shows the role_null text, whatever the level is.
        if (resultRole == null) {
            str += resources.getString(R.string.settings_account_role_null)
        } else {
            str += roleStr + String.format(
                resources.getString(R.string.settings_account_role1),
                resultRole
            )
        }
        account_level.text = str

        // One company row per crew, using that crew's company and place names.
        val positionList = profileVm.crews.map {
            NameItem(
                office = null,
                name = it.company_name,
                department = it.place_name
            )
        }
        account_company.setHasFixedSize(true)
        account_company.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        account_company.adapter = AccountAdapter(positionList, "company")

        // officeList is filled as a side effect while mapping each crew's offices
        val officeList = ArrayList<NameItem>()
        // Adds one office row for each office of each crew, and a crew whose offices is null adds
        // none. For example, crew A with two offices and crew B with null offices give two rows,
        // both labelled with A's company.
        val result4 = profileVm.crews.map { crew ->
            crew.offices?.map { office ->
                officeList.add(
                    NameItem(
                        office = office.name,
                        name = crew.company_name,
                        department = crew.place_name
                    )
                )
            }
        }
        account_office.setHasFixedSize(true)
        account_office.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        account_office.adapter = AccountAdapter(officeList, "office")

        // The avatar URL from the ViewModel takes priority, and the profile's media source is the
        // fallback. The progress view, shown a few lines earlier, is handed to the loader along
        // with the URL.
        launch(UI) {
            val url = if (profileVm.avatarUrl.value != null) profileVm.avatarUrl.value else profile.media?.src
            ImageLoader.loader.load(
                url,
                account_avatar,
                this@SettingsAccountFragment.context!!,
                img_progress
            )
        }
    }

    /**
     * Removes the observer only if onViewCreated created one, then shows the drawer button, hides
     * the edit button and unlocks the drawer.
     */
    private fun restoreToolbar() {
        if (profileObserver != null) {
            profileVm.profileData.removeObserver(profileObserver!!)
        }
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.apply { visibility = View.VISIBLE }
        activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.apply { visibility = View.INVISIBLE }

        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
