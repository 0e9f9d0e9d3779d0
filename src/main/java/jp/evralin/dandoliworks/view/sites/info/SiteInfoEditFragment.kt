/*
 * Fragment for editing a site's basic information. onCreateView takes the shared view models from
 * the activity and reads siteId, siteName and primePlace from the arguments. onViewCreated needs
 * the cached "sites" config for primePlace; without it the back stack is cleared and the site list
 * is shown instead. Otherwise it fills the form from the view model's site, wires the date pickers
 * and the type, status and office selection screens, and, when the config allows, applies custom
 * labels, the custom-item list and hidden rows. Selection results land in typeId, statusId and
 * officeId, which SaveClickListener reads. isSaving, set by that listener, blocks every picker.
 * onResume and onPause switch the toolbar into save mode and back.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.sites.info.adapters.OriginalEditAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

class SiteInfoEditFragment : BaseViewFragment() {

    /**
     * Stays -1 until read from the arguments; Bundle.getInt yields 0 when the key is missing.
     */
    internal var siteId = -1
    internal lateinit var siteInfoVm: SiteViewModel
    private lateinit var appConfigVm: AppConfigViewModel
    /**
     * The name field is filled from this argument, not from the site model.
     */
    private var siteName: String? = ""
    /**
     * Key passed to every config lookup; may be null.
     */
    private var primePlace: String? = null
    /**
     * Office-choices subscription, disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Start as "", are overwritten by bindSiteValues and then by picker results, and are sent
     * as-is by SaveClickListener.
     */
    internal var statusId: String? = ""
    internal var typeId: String? = ""
    internal var officeId: String? = ""
    /**
     * Replaced each time showOriginals draws a non-empty list, and null if it never has. When it
     * is null, save sends every custom item with an empty value.
     */
    internal var originalAdapter: OriginalEditAdapter? = null
    /**
     * Set by SaveClickListener and checked by every picker listener.
     */
    internal var isSaving = false
    /**
     * Assigned only in onViewCreated when the config is cached; the methods that read it run after
     * that assignment.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse
    /**
     * Assigned by SaveClickListener before each request and read again when showing its errors.
     */
    internal lateinit var newOriginals: MutableList<OriginalItem>

    companion object {}

    override fun getTitle() = "sites"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The `!!` throws if the fragment is not attached.
        activity!!.setTitle(resources.getString(R.string.title_site_info_edit))
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteViewModel::class.java)
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        App.appComponent.inject(siteInfoVm)
        // The arguments are required; the `!!` throws if none were set.
        arguments!!.let {
            siteId = it.getInt("siteId")
            siteName = it.getString("siteName")
            primePlace = it.getString("primePlace")
        }
        setHasOptionsMenu(true)

        // Routes the activity's action menu clicks here, so the back item below is handled.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { onOptionsItemSelected(it) }

        return inflater.inflate(R.layout.site_info_edit_fragment, container, false)
    }

    /**
     * Replaces the fixed field labels with the names configured for primePlace and does nothing if
     * there are no display items. For example, an item with type 70 and name "X" sets the contract
     * date label to "X".
     */
    private fun bindLabels() {
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace) ?: return
        siteDisplayItems.forEach {
            // site_item_type codes of the fixed site fields
            val viewResId = when(it.site_item_type) {
                10 -> R.id.site_info_edit_site_name_label
                20 -> R.id.site_info_edit_kind_label
                50 -> R.id.site_info_edit_office_label
                70 -> R.id.site_info_edit_contract_date_label
                80 -> R.id.site_info_edit_number_label
                90 -> R.id.site_info_edit_start_label
                100 -> R.id.site_info_edit_end_label
                else -> null
            }
            // Types without a matching label are skipped.
            if (viewResId != null) {
                val tv = view?.findViewById<TextView>(viewResId)
                tv?.text = it.name
            }
        }
    }

    /**
     * An empty list only hides the divider above the section. Otherwise only visible items are
     * shown, through a new adapter created on each call, and that adapter starts from the values
     * held in the passed items.
     */
    internal fun showOriginals(originals: List<OriginalItem>) {
        when (originals.isEmpty()) {
            true -> view?.findViewById<View>(R.id.gray_line9)?.visibility = View.GONE
            false -> {
                val visibleOriginals = originals.filter { it.visible }
                originalAdapter = OriginalEditAdapter(context!!)
                view?.findViewById<RecyclerView>(R.id.site_info_edit_original_recycler)?.let {
                    with(it) {
                        // Caches as many off-screen row views as there are visible items.
                        setItemViewCacheSize(visibleOriginals.size)
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(context)
                        adapter = originalAdapter
                    }
                }
                // Hidden items stay in the site's list, and save sends them with an empty value
                // since this adapter never holds them.
                originalAdapter?.setItems(visibleOriginals)
            }
        }
    }

    /**
     * Copies the site into the form and seeds the selected ids. The contract date is formatted
     * with format_hyphen before splitting, while the start and end dates are split as stored. Each
     * date needs at least three parts, year, month and day, each parsed with toInt; otherwise the
     * no-data placeholder is shown.
     */
    private fun bindSiteValues() {
        val site = siteInfoVm.site.value
        view?.findViewById<EditText>(R.id.site_info_edit_site_name_value)?.setText(siteName)
        view?.findViewById<TextView>(R.id.site_info_edit_type_value)?.text = site?.type_name
        view?.findViewById<TextView>(R.id.site_info_edit_status_value)?.text = site?.status_name
        view?.findViewById<TextView>(R.id.site_info_edit_office_value)?.text = site?.office_name
        view?.findViewById<EditText>(R.id.site_info_edit_number_value)?.setText(site?.contract_num)
        typeId = site?.type_id
        statusId = site?.status_id
        officeId = site?.office_id
        val ymd =
            if (site?.contract_date.isNullOrEmpty()) null
            else DateFieldHelpers.splitDate(DateFormatUtil.formatDate(site!!.contract_date!!, resources.getString(R.string.format_hyphen)))
        view?.findViewById<TextView>(R.id.site_info_edit_contract_date_value)?.text =
            if (ymd != null && ymd.size >= 3) DateFieldHelpers.toDisplayDate(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt())
            else resources.getString(R.string.common_no_data)
        val startYmd = DateFieldHelpers.splitDate(site?.construction_date)
        view?.findViewById<TextView>(R.id.site_info_edit_start_value)?.text =
            if (startYmd != null && startYmd.size >= 3) DateFieldHelpers.toDisplayDate(startYmd[0].toInt(), startYmd[1].toInt(), startYmd[2].toInt())
            else resources.getString(R.string.common_no_data)
        val endYmd = DateFieldHelpers.splitDate(site?.complete_date)
        view?.findViewById<TextView>(R.id.site_info_edit_end_value)?.text =
            if (endYmd != null && endYmd.size >= 3) DateFieldHelpers.toDisplayDate(endYmd[0].toInt(), endYmd[1].toInt(), endYmd[2].toInt())
            else resources.getString(R.string.common_no_data)
        view?.findViewById<EditText>(R.id.site_info_edit_site_code_value)?.setText(site?.site_code)
    }

    /**
     * Each row opens RadioListActivity with the current id, the field's SiteField key and its
     * choices. The request codes 100, 101 and 102 are matched in onActivityResult.
     */
    private fun setupSelectionListeners() {
        view?.findViewById<LinearLayout>(R.id.site_info_edit_type)?.setOnClickListener {
            if (isSaving) return@setOnClickListener
            val intent = Intent(activity, RadioListActivity::class.java)
            intent.putExtra("typeId", typeId)
            intent.putExtra("type", SiteField.TYPE.key)
            intent.putParcelableArrayListExtra("siteType", siteAppConfig.siteType)
            startActivityForResult(intent, 100)
        }
        view?.findViewById<LinearLayout>(R.id.site_info_edit_status)?.setOnClickListener {
            if (isSaving) return@setOnClickListener
            val intent = Intent(activity, RadioListActivity::class.java)
            intent.putExtra("statusId", statusId)
            intent.putExtra("type", SiteField.STATUS.key)
            intent.putParcelableArrayListExtra("siteStatus", siteAppConfig.siteStatus)
            startActivityForResult(intent, 101)
        }
        // The office row gets its listener only after the office choices arrive; until then a tap
        // does nothing, and a load error goes to printError.
        disposable = siteInfoVm.loadOfficeSelections().subscribe({ offices ->
            view?.findViewById<LinearLayout>(R.id.site_info_edit_office)?.setOnClickListener {
                if (isSaving) return@setOnClickListener
                val intent = Intent(activity, RadioListActivity::class.java)
                intent.putExtra("officeId", officeId)
                intent.putExtra("type", SiteField.OFFICE.key)
                intent.putParcelableArrayListExtra("office", offices)
                startActivityForResult(intent, 102)
            }
        }, { printError(it) })
    }

    /** Date field */
    private fun setupDateListeners() {
        view?.findViewById<LinearLayout>(R.id.site_info_edit_contract_date)?.setOnClickListener {
            if (isSaving) return@setOnClickListener
            showDatePicker(R.id.site_info_edit_contract_date_value)
        }
        view?.findViewById<LinearLayout>(R.id.site_info_edit_start)?.setOnClickListener {
            if (isSaving) return@setOnClickListener
            showDatePicker(R.id.site_info_edit_start_value)
        }
        view?.findViewById<LinearLayout>(R.id.site_info_edit_end)?.setOnClickListener {
            if (isSaving) return@setOnClickListener
            showDatePicker(R.id.site_info_edit_end_value)
        }
    }

    /**
     * The picker starts from the field's current text; requireView throws if the view is gone.
     */
    private fun showDatePicker(valueId: Int) {
        val tv = requireView().findViewById<TextView>(valueId)
        DateFieldHelpers.showDatePicker(tv.text.toString(), tv, context!!)
    }

    /**
     * Hides a row together with its divider line.
     */
    private fun hideViews(layoutId: Int, lineViewId: Int) {
        view?.findViewById<LinearLayout>(layoutId)?.visibility = View.GONE
        view?.findViewById<View>(lineViewId)?.visibility = View.GONE
    }

    /**
     * Hides the rows whose display item is marked not visible. Only the office, contract date,
     * number, start and end rows can be hidden; other type codes are ignored.
     */
    private fun hideEmptyFields() {
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace) ?: return
        siteDisplayItems.forEach {
            if (!it.visible) {
                when(it.site_item_type) {
                    50 -> hideViews(R.id.site_info_edit_office, R.id.gray_line3)
                    70 -> hideViews(R.id.site_info_edit_contract_date, R.id.gray_line5)
                    80 -> hideViews(R.id.site_info_edit_number_container, R.id.gray_line4)
                    90 -> hideViews(R.id.site_info_edit_start, R.id.gray_line6)
                    100 -> hideViews(R.id.site_info_edit_end, R.id.gray_line7)
                }
            }
        }
    }

    /**
     * The TKS row is shown and filled only when the config's tks_api_option is on; the `!!` needs
     * a loaded site.
     */
    private fun showTksField() {
        if (siteAppConfig.tks_api_option) {
            view?.findViewById<LinearLayout>(R.id.site_info_edit_tks_container)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.gray_line_tks)?.visibility = View.VISIBLE
            view?.findViewById<EditText>(R.id.site_info_edit_tks_value)?.setText(siteInfoVm.site.value!!.tks_construction_type)
        }
    }

    /**
     * Cancelled picks and results without data are ignored. The chosen name and id come from the
     * "result" bundle, and the request code decides which field and id they update; an id missing
     * from the bundle sets that id to null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) return
        val name = data.getBundleExtra("result")?.getString("selectedName")
        val id = data.getBundleExtra("result")?.getString("selectedId")
        when (requestCode) {
            100 -> {
                view?.findViewById<TextView>(R.id.site_info_edit_type_value)?.text = name
                typeId = id
            }
            101 -> {
                view?.findViewById<TextView>(R.id.site_info_edit_status_value)?.text = name
                statusId = id
            }
            102 -> {
                view?.findViewById<TextView>(R.id.site_info_edit_office_value)?.text = name
                officeId = id
            }
        }
    }

    /** ToolBar */
    private fun setupToolbar() {
        // Returns if the fragment is detached.
        val activity = activity ?: return
        activity.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.VISIBLE
        // The toolbar's edit button is reused as the save button with this label.
        activity.findViewById<TextView>(R.id.toolbar_edit_btn)?.text =
            activity.resources.getString(R.string.detail_share_label)
        activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // A new SaveClickListener is attached on each resume.
        activity.findViewById<TextView>(R.id.toolbar_edit_btn)?.setOnClickListener(SaveClickListener(activity, this))
    }

    /** Back btn */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the activity's action menu and inflates the back menu into it, not into the menu
        // passed in.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        inflater.inflate(R.menu.back_action_menu, activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                // The keyboard is hidden before leaving the screen.
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val v = activity?.currentFocus
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is set up only when the config is cached; without it onViewCreated has
        // already redirected to the site list.
        appConfigVm.getCachedConfig("sites", primePlace) ?: return
        setupToolbar()
    }

    override fun onPause() {
        super.onPause()
        // Undoes setupToolbar: hides the keyboard, restores the drawer button, hides the save
        // button and unlocks the drawer.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = activity!!.currentFocus
        imm.hideSoftInputFromWindow(v?.windowToken, 0)
        activity?.let {
            it.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
            it.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without cached config the whole back stack is popped and the site list is shown in place
        // of this screen.
        if (appConfigVm.getCachedConfig("sites", primePlace) == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            // Must run before the calls below, which read siteAppConfig.
            siteAppConfig = appConfigVm.getCachedConfig("sites", primePlace) as SitesAppConfigResponse
            bindSiteValues()
            setupDateListeners()
            setupSelectionListeners()
            showTksField()
            // Labels, custom items and hidden rows are applied only when site_display_edit_option
            // is on; the `!!` needs a loaded site.
            if (siteAppConfig.site_display_edit_option) {
                bindLabels()
                val site = siteInfoVm.site.value!!
                showOriginals(site.general_original_site_display_items)
                hideEmptyFields()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the office-choices subscription.
        disposable?.dispose()
    }

}
