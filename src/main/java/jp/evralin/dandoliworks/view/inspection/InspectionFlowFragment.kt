/*
 * Shows the approval flow for one site inspection, reading the site, the inspection and an action
 * type from the fragment arguments in onCreateView. onViewCreated then either builds the screen
 * through setupFlow or, without a cached "sites" config, returns to the site list. setupFlow needs
 * the lateinit view models from onCreateView, so that order must hold. It lists approval crews
 * from the inspection view model and sets one action button for apply, approval or remand; the
 * comment typed in an optional dialog goes to approval and remand. While resumed, the drawer is
 * locked and its button hidden, and onPause restores both.
 */
package jp.evralin.dandoliworks.view.inspection

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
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
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionApprovalAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.ApprovalStatus
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel

class InspectionFlowFragment : BaseViewFragment() {

    override fun getTitle(): String = "sites"

    private lateinit var inspectionViewModel: InspectionViewModel
    private lateinit var configViewModel: AppConfigViewModel

    /**
     * The -1 and empty defaults stand only until onCreateView overwrites them from the arguments.
     */
    private var siteId: Int = -1
    private var siteName: String = ""
    private var siteInspectionId: Int = -1
    private var type: Int = -1
    private var siteInspectionName: String = ""
    /**
     * A single flag is shared by the comment dialog and the action button, so an open dialog also
     * blocks the button until the dialog is cancelled or submitted.
     */
    private var processing: Boolean = false

    private lateinit var approvalAdapter: InspectionApprovalAdapter
    /**
     * Holds the approval crew request so onDestroy can dispose it.
     */
    private var subscription: Disposable? = null
    /**
     * Stays null until a comment is submitted, so approval or remand without a comment passes null
     * to MainActivity.
     */
    private var comment: String? = null

    /**
     * Fills the screen from fields set in onCreateView and state already held by the inspection
     * view model.
     */
    private fun setupFlow() {
        view?.findViewById<TextView>(R.id.flow_site_name)?.text = siteName

        // Both !! throw if the shared view model has no inspection loaded, or that inspection has
        // no approval_status.
        val ivm = inspectionViewModel.inspection.value!!
        approvalAdapter = InspectionApprovalAdapter(ivm.approval_status!!)
        view?.findViewById<RecyclerView>(R.id.flow_recycler)?.adapter = approvalAdapter
        view?.findViewById<RecyclerView>(R.id.flow_recycler)?.layoutManager = LinearLayoutManager(context)
        // Each response replaces the adapter's items. An error is only printed, which leaves the
        // list as it was.
        subscription = inspectionViewModel.getApprovalCrews(siteId, siteInspectionId).subscribe({ response ->
            approvalAdapter.setItem(response.data)
        }) { error ->
            printError(error)
        }
        // The comment field is shown for approvals, and for remands by anyone other than the applicant
        if (type == ApprovalStatus.APPROVED.code ||
                (type == ApprovalStatus.REMAND.code && inspectionViewModel.applicationCrewId != (activity as MainActivity).userViewModel.getCurrentCrewId())) {
            view?.findViewById<LinearLayout>(R.id.flow_comment_container)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.flow_comment_container)?.setOnClickListener {
                // Blocks a second dialog while one is open. Only onCancel or onSubmit clear the
                // flag.
                if (!processing) {
                    processing = true
                    val dialog = InspectionInputDialogFragment()
                    val args = Bundle()
                    args.putString("inputType", "singleLine")
                    args.putString("title", resources.getString(R.string.common_comment))
                    // Prefills the dialog with the comment already shown, so reopening edits the
                    // earlier text.
                    args.putString("text", view?.findViewById<TextView>(R.id.flow_comment)?.text.toString())
                    dialog.arguments = args
                    dialog.isCancelable = false
                    fragmentManager?.let { dialog.show(it, "comment") }
                    dialog.listener = (object : InspectionInputDialogFragment.OnSubmitListener {
                        override fun onCancel() {
                            // Only cancel dismisses the dialog here; submit updates the label, the
                            // comment field and the flag.
                            dialog.dismiss()
                            processing = false
                        }

                        override fun onSubmit(text: String, itemId: Int?) {
                            view?.findViewById<TextView>(R.id.flow_comment)?.text = text
                            comment = text
                            processing = false
                        }
                    })
                }
            }
        } else {
            // The gray divider is hidden with the container so no empty separator is left.
            view?.findViewById<LinearLayout>(R.id.flow_comment_container)?.visibility = View.GONE
            view?.findViewById<View>(R.id.flow_comment_gray_line)?.visibility = View.GONE
        }
        val applyButton = view?.findViewById<Button>(R.id.flow_apply_button)
        // A type matching none of the three codes leaves the button with its layout defaults and
        // no click listener.
        when (type) {
            ApprovalStatus.APPLYING.code -> {
                applyButton?.setBackgroundResource(R.drawable.btn_primary)
                applyButton?.setText(R.string.inspection_apply)
                applyButton?.setOnClickListener {
                    // processing is not reset after a tap, because the screen is popped right away
                    // and a second tap must not send a second request.
                    if (!processing) {
                        processing = true
                        // The result is set before two back presses leave the screen, and then
                        // MainActivity starts approveInspection with no comment.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.onBackPressed()
                        activity?.onBackPressed()
                        (activity as MainActivity).approveInspection(siteId, siteInspectionId)
                    }
                }
            }
            ApprovalStatus.APPROVED.code -> {
                applyButton?.setBackgroundResource(R.drawable.btn_green)
                applyButton?.setText(R.string.inspection_approval)
                applyButton?.setOnClickListener {
                    if (!processing) {
                        processing = true
                        // Same exit as the apply branch, but the call is submitInspection and it
                        // carries the comment.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.onBackPressed()
                        activity?.onBackPressed()
                        (activity as MainActivity).submitInspection(siteId, siteInspectionId, comment)
                    }
                }
            }
            ApprovalStatus.REMAND.code -> {
                applyButton?.setBackgroundResource(R.drawable.btn_pink_selector)
                applyButton?.setText(R.string.inspection_remand)
                applyButton?.setOnClickListener {
                    if (!processing) {
                        processing = true
                        // Same exit again, then rejectInspection with the comment. It is reached
                        // only for the remand code, and the comment field was shown only when the
                        // current crew is not the applicant.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.onBackPressed()
                        activity?.onBackPressed()
                        (activity as MainActivity).rejectInspection(siteId, siteInspectionId, comment)
                    }
                }
            }
        }

    }

    /**
     * The back menu is inflated into the activity's ActionMenuView and not into the passed menu.
     * Clearing it first keeps items from an earlier screen from piling up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity!!
                .findViewById<ActionMenuView>(R.id.action_menu_view)
                .menu
                .clear()

        activity!!
                .findViewById<ActionMenuView>(R.id.action_menu_view)
                .let {
                    inflater.inflate(R.menu.back_action_menu, it.menu)
                }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every arguments!! throws if the fragment was made without arguments, so the caller must
     * supply siteId, siteName, siteInspectionId, type and siteInspectionName.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle(resources.getString(R.string.title_inspections))
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        siteInspectionId = arguments!!.getInt("siteInspectionId")
        type = arguments!!.getInt("type")
        siteInspectionName = arguments!!.getString("siteInspectionName")

        // Scoping to the activity shares these view models, and the inspection state setupFlow
        // reads, with the other screens.
        inspectionViewModel = ViewModelProviders.of(activity!!).get(InspectionViewModel::class.java)
        configViewModel = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        App.appComponent.inject(inspectionViewModel)

        //onCreateOptionMenuを有効にする
        setHasOptionsMenu(true)

        //actionbarにonClickListener付与
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
                .setOnMenuItemClickListener {
                    // Taps on the activity's action menu are routed here, so the back button item
                    // reaches the when branch below.
                    onOptionsItemSelected(it)
                }
        //inflaterをセット
        return inflater.inflate(R.layout.inspection_flow_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the crew request so its callback does not touch the adapter after destruction.
        subscription?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.action_back_btn -> {
                // Pops one back stack entry, returning to the previous screen.
                activity!!.supportFragmentManager.popBackStack()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // drawerを再度有効にし、ハンバーガーボタンを表示する
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onResume() {
        super.onResume()
        // Adjust-nothing keeps the layout from moving when the comment keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        // While this screen is showing, the drawer is locked closed and its button is invisible;
        // onPause undoes both.
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without a cached "sites" config, the whole back stack is cleared and the site list is
        // shown instead of building this screen.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") != null) {
            setupFlow()
        } else {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        }
    }
}
