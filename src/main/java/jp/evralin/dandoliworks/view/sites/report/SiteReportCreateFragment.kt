/*
 * Lets the user create a report for one site. onCreateView reads siteId and siteName from the
 * fragment arguments and gets the activity-scoped SiteReportViewModel. onViewCreated either sends
 * the user back to the site list, when no cached "sites" config exists, or wires up the listeners.
 * A template can be picked in ReportTemplateListActivity, and its result comes back through
 * onActivityResult. The create button sends a NewReport, reads the new id from the response and
 * opens the report editor, while the subscriptions wait in a CompositeDisposable until onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.NewReport
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.report.editor.SiteReportFragment
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel

class SiteReportCreateFragment : BaseViewFragment() {
    companion object {
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; it is
     * assigned in onCreateView and must not be read before that.
     */
    private lateinit var siteReportVm: SiteReportViewModel

    /**
     * Holds -1 until onCreateView reads the "siteId" argument.
     */
    private var siteId: Int = -1
    private var siteName: String = ""
    /**
     * A value of -1 means no template is chosen; bindCreateButton sends any negative value as a
     * null template id.
     */
    private var reportTemplateId: Int = -1
    private var selectedTemplateName: String = ""

    /**
     * Created on first use and holds the create-report subscriptions until onDestroy clears and
     * disposes them.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Only the template picker's result is handled, matching request code 1 from
     * launchTemplatePicker; cancelled results and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            resultCode == Activity.RESULT_OK && requestCode == 1 -> {
                data?.let {
                    val result = data.getBundleExtra("result")
                    // A missing "result" bundle falls back to -1 (no template), while a present
                    // bundle without "selectedId" yields Bundle's default of 0.
                    reportTemplateId = result?.getInt("selectedId") ?: -1
                    selectedTemplateName = data.getBundleExtra("result")?.getString("selectedName") ?: ""
                }
                // Runs even when data is null, in which case the label shows the name that was
                // already stored.
                var templateViewView = view?.findViewById<TextView>(ViewIds.site_report_create_selected_template)
                templateViewView?.text = selectedTemplateName
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Items are inflated into the activity's ActionMenuView and not into the passed menu, so
        // that menu is cleared first to keep items from piling up.
        activity?.findViewById<ActionMenuView>(ViewIds.action_menu_view)?.menu?.clear()
        val actionMenu = activity?.findViewById<ActionMenuView>(ViewIds.action_menu_view)?.menu
        inflater.inflate(R.menu.home_action_menu, actionMenu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_site_report_create)
        // Both arguments are required; a fragment created without arguments throws here.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")

        val rootView = inflater.inflate(R.layout.site_report_create_fragment, container, false)

        siteReportVm = ViewModelProviders.of(activity!!).get(SiteReportViewModel::class.java)
        // Injection runs on every view creation, against the shared view model instance.
        App.appComponent.inject(siteReportVm)
        setHasOptionsMenu(true)

        // Routes clicks on the activity's action menu to this fragment's onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        return rootView
    }

    /**
     * Builds the same siteId/siteName arguments this fragment received, plus the id of the new
     * report, and hands the editor to MainActivity.
     */
    private fun openReportDetail(resourceId: Int) {
        val args = Bundle()
        args.putInt("siteId", siteId)
        args.putString("siteName", siteName)
        args.putInt("reportId", resourceId)
        val reportDetailFragment = SiteReportFragment()
        reportDetailFragment.arguments = args
        (activity as MainActivity).showFragment(reportDetailFragment)
    }

    private fun bindCreateButton() {
        view?.findViewById<Button>(ViewIds.create_report_button)?.setOnClickListener { _ ->
            if (!isNameEntered()) {
                AlertDialog.Builder(context!!)
                    .setMessage(
                        resources.getString(R.string.validation_report_name_empty)
                    )
                    .show()
            } else {
                val progressBar = view?.findViewById<ProgressBar>(ViewIds.progressBar)
                progressBar?.visibility = View.VISIBLE
                val reportName = view?.findViewById<EditText>(ViewIds.site_report_create_name)?.text.toString()
                // For example, the default -1 becomes null and a picked id of 7 is sent as 7.
                val tid = when {
                    reportTemplateId < 0 -> null
                    else -> reportTemplateId
                }
                // The third field is always sent as null from this screen.
                val createReport = NewReport(siteId, reportName, null, tid)

                // The three lambdas handle a response, an error and completion; the progress bar
                // is hidden only in the last two.
                val disposable = siteReportVm.createReport(createReport)
                    .subscribe(
                        { rsp ->
                            when {
                                // The request succeeded, but the server reported a failure in
                                // rsp.result.
                                !rsp.result -> {
                                    AlertDialog.Builder(context!!)
                                        .setMessage(resources.getString(R.string.error_report_create_failed))
                                        .show()
                                }
                                else -> {
                                    // The data is converted to a JSON tree to read its "id" field,
                                    // so it must serialize to an object with a numeric id.
                                    val resData = Gson().toJsonTree(rsp.data)
                                    val resId = resData.asJsonObject.get("id").asInt
                                    openReportDetail(resId)
                                }
                            }
                        },
                        { error ->
                            printError(error)
                            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                            // Context may be null if the fragment was detached before the error
                            // arrived, so the dialog is then skipped.
                            context?.let { ctx ->
                                AlertDialog.Builder(ctx)
                                    .setMessage(resources.getString(R.string.error_report_create_failed))
                                    .show()
                            }
                        },
                        {
                            view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                            // Hides the keyboard after the request completes, whatever the
                            // response was.
                            KeyboardHelper.hideKeyboard(activity as MainActivity, view)
                        }
                    )
                // Tracked so the request is disposed if the fragment is destroyed first.
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * The view model and arguments are already set up by onCreateView when this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached site config, go back to the site list
        val hasConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") != null
        when {
            !hasConfig -> {
                (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                (activity as MainActivity).showFragment(SiteListFragment3())
            }
            else -> {
                val siteNameView = view.findViewById<TextView>(ViewIds.site_report_create_name_view)
                siteNameView?.text = siteName
                bindListeners()
            }
        }
    }

    /**
     * Uses isNullOrEmpty, so a name made only of spaces counts as entered.
     */
    private fun isNameEntered(): Boolean {
        val reportName = view?.findViewById<EditText>(ViewIds.site_report_create_name)?.text
        return !reportName.isNullOrEmpty()
    }

    private fun bindListeners() {
        bindCreateButton()
        view?.findViewById<LinearLayout>(ViewIds.site_report_create_template_view)?.setOnClickListener { _ ->
            launchTemplatePicker()
        }
        // Hides the keyboard as soon as the name field loses focus.
        view?.findViewById<EditText>(ViewIds.site_report_create_name)?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                KeyboardHelper.hideKeyboard(activity as MainActivity, view)
            }
        }
    }

    private fun launchTemplatePicker() {
        val intent = Intent(activity, ReportTemplateListActivity::class.java)
        intent.putExtra("siteId", siteId)
        intent.putExtra("siteName", siteName)
        // Passes the current selection, which is -1 when no template has been chosen.
        intent.putExtra("reportTemplateId", reportTemplateId)
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home action behaves like the back button and reports the item as handled.
            R.id.action_home_btn -> {
               activity?.onBackPressed()
               true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing first disposes the tracked requests; after dispose, anything added to the
        // container is disposed at once.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
