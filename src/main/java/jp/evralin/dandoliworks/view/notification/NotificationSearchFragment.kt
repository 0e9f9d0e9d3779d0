/*
 * Collects notification search conditions (sort order, keyword, function, read status, date range)
 * and hands them back to whichever fragment opened it. The conditions live in private fields: they
 * are first read from the fragment arguments, then changed by the select screen's results, the
 * date pickers and the clear buttons. Choosing a function or status opens
 * NotificationSearchSelectFragment with every current condition in its arguments and this fragment
 * as target, so the select screen can return the full set through onActivityResult. Submit sends
 * the same keys back to this fragment's own target and pops the back stack, so bundle, intent and
 * extra keys must stay identical across all three places.
 */
package jp.evralin.dandoliworks.view.notification

import androidx.fragment.app.FragmentManager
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
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel

class NotificationSearchFragment: BaseViewFragment() {

    companion object {
        // request codes for the select fragment
        private const val FUNCTION_REQUEST = 114
        private const val STATUS_REQUEST = 115
    }

    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var notificationVm: NotificationViewModel

    private var page = 0
    private var sortString: String? = null
    private var sortPosition = 0
    private var keyword: String? = null
    /**
     * -1 means no function is chosen; the clear button and onActivityResult both fall back to this
     * value.
     */
    private var functionId = -1
    private var functionName: String? = null
    /**
     * Stays empty until a status is chosen, and is sent as an IntArray because Bundle and Intent
     * carry no List<Int>.
     */
    private var statusIdList: List<Int> = ArrayList()
    private var statusName: String? = null
    /**
     * Date strings in the format DateFieldHelpers works with; null means no bound and shows the
     * not-selected placeholder.
     */
    private var from: String? = null
    private var to: String? = null
    /**
     * Set once the arguments have been read or a select result has arrived. From then on
     * onViewCreated ignores the fragment arguments, so they cannot overwrite the conditions kept
     * in fields.
     */
    private var resultReceived = false

    /**
     * Lazy, so it is only created when first touched, including by onDestroy.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * The spinner position and keyword are copied into the fields before the arguments are built,
     * because opening the select screen replaces this view and would otherwise lose unsaved edits.
     * getSortLabel reads sortPosition, so that copy must run first.
     */
    private fun createSelectFragment(type: String): NotificationSearchSelectFragment {
        // Falls back to -1 when the spinner view is not found.
        sortPosition = requireView().findViewById<Spinner>(R.id.notification_sort_spinner)?.selectedItemPosition ?: -1
        keyword = requireView().findViewById<SearchView>(R.id.notification_keyword)?.query.toString()

        val fragment = NotificationSearchSelectFragment()
        val bundle = Bundle()
        bundle.putString("type", type)
        // Page is always reset to 0, so a changed condition starts from the first page.
        bundle.putInt("page", 0)
        bundle.putString("sortString", getSortLabel())
        bundle.putInt("sortPosition", sortPosition)
        bundle.putString("keyword", keyword)
        bundle.putInt("functionId", functionId)
        bundle.putString("functionName", functionName)
        bundle.putIntArray("statusIdList", statusIdList.toIntArray())
        bundle.putString("statusName", statusName)
        bundle.putString("from", from)
        bundle.putString("to", to)
        fragment.arguments = bundle
        return fragment
    }

    override fun clearViews() {

    }

    /**
     * Called by the select fragment with the full condition set. Only RESULT_OK with one of the
     * two request codes is accepted. Every field is overwritten, so the select screen must echo
     * back the conditions it did not change. The flag is set before the data check, so even an OK
     * result without data stops onViewCreated from re-reading the arguments later.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == FUNCTION_REQUEST || requestCode == STATUS_REQUEST)
            ) {
            resultReceived = true
            data?.let { d ->
                page = d.getIntExtra("page", 0)
                sortString = d.getStringExtra("sortString")
                sortPosition = d.getIntExtra("sortPosition", 0)
                keyword = d.getStringExtra("keyword")
                functionId = d.getIntExtra("functionId", -1)
                functionName = d.getStringExtra("functionName")
                // The status list is replaced only when the extra is present; otherwise the
                // previous list is kept.
                d.getIntArrayExtra("statusIdList")?.let {
                    statusIdList = it.toList()
                }
                statusName = d.getStringExtra("statusName")
                from = d.getStringExtra("from")
                to = d.getStringExtra("to")
            }
        }
    }

    /**
     * The back item is inflated into the activity's ActionMenuView rather than the menu passed in.
     * The clear() runs first so items left by a previous fragment, or by a repeated call, do not
     * pile up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.title = resources.getString(R.string.title_notifications_search)

        // Both view models are scoped to the activity, so their state, such as the total reset by
        // the clear button, is shared with other fragments of that activity.
        appConfigVm = ViewModelProviders.of(requireActivity()).get(AppConfigViewModel::class.java)
        notificationVm = ViewModelProviders.of(requireActivity()).get(NotificationViewModel::class.java)
        App.appComponent.inject(notificationVm)
        notificationVm.setContext(requireContext())

        setHasOptionsMenu(true)

        // Clicks on the activity's ActionMenuView are routed to this fragment's
        // onOptionsItemSelected, which handles the back item inflated above.
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        return inflater.inflate(R.layout.notification_search_fragment, container, false)
    }

    /**
     * Used as the key into AppConfigViewModel's cached config in onViewCreated.
     */
    override fun getTitle(): String = "notifications"

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // Returns true so the back click counts as consumed.
            R.id.action_back_btn -> { requireActivity().onBackPressed(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Undoes what onResume does, so drawer controls come back when this screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        showDrawerControls()
    }

    override fun onResume() {
        super.onResume()
        // While this screen is visible, the drawer button is hidden and the drawer is locked
        // closed.
        activity?.run { findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE }
        activity?.run { findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // With no cached config for this screen, the whole back stack is popped inclusively and
        // the site list is shown instead. None of the view setup below runs in that case.
        if (appConfigVm.getCachedConfig(getTitle()) == null) {
            (activity as MainActivity).run {
                backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                showFragment(SiteListFragment3())
            }

        } else {
            // make the search plate background transparent
            (view.findViewById<SearchView>(R.id.notification_keyword)?.findViewById(R.id.search_plate) as View?)?.run{
                setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            }

            // Arguments are applied only once. When the view is recreated after returning from the
            // select screen, the flag keeps the conditions that came back in onActivityResult from
            // being overwritten.
            if (!resultReceived) {
                arguments?.let { bundle ->
                    page = bundle.getInt("page")
                    sortString = bundle.getString("sortString")
                    sortPosition = bundle.getInt("sortPosition")
                    keyword = bundle.getString("keyword")
                    functionId = bundle.getInt("functionId")
                    functionName = bundle.getString("functionName")
                    statusIdList = if (bundle.getIntArray("statusIdList")!=null) {
                        bundle.getIntArray("statusIdList")!!.toList()
                    } else {
                        ArrayList()
                    }
                    statusName = bundle.getString("statusName")
                    from = bundle.getString("from")
                    to = bundle.getString("to")
                }
                // Set even when there are no arguments, so the default field values are kept on
                // later recreations.
                resultReceived = true
            }

            applyStateToViews()
            setupFunctionAndStatusClicks()
            setupFromToClicks()
            setupButtons()
        }
    }

    /**
     * Pushes the fields into the views. Null texts fall back to placeholders: "not selected" for
     * function and dates, and the read/unread label for status.
     */
    private fun applyStateToViews() {
        // --- sort spinner
        requireView().findViewById<Spinner>(R.id.notification_sort_spinner)?.run {
            setSelection(sortPosition)
        }

        // --- keyword
        requireView().findViewById<SearchView>(R.id.notification_keyword)?.run {
            setQuery(keyword, false)
        }

        requireView().findViewById<TextView>(R.id.notification_function_text)?.run {
            text = functionName ?: resources.getString(R.string.not_selected)
        }

        requireView().findViewById<TextView>(R.id.notification_status_text)?.run {
            text = statusName ?: resources.getString(R.string.notification_read_unread)
        }

        requireView().findViewById<TextView>(R.id.notification_from_text)?.run {
            // The placeholder is shown whenever the formatter yields null for the stored date.
            text = DateFieldHelpers.instance.toJapaneseFormat(from) ?: resources.getString(R.string.not_selected)
        }
        requireView().findViewById<TextView>(R.id.notification_to_text)?.run {
            text = DateFieldHelpers.instance.toJapaneseFormat(to) ?: resources.getString(R.string.not_selected)
        }
    }

    private fun setupFunctionAndStatusClicks() {
        // --- functions
        requireView().findViewById<LinearLayout>(R.id.notification_function_container)?.run {
            setOnClickListener {
                val f = createSelectFragment("function")
                // The request code set here comes back to onActivityResult and tells it the result
                // is valid.
                f.setTargetFragment(this@NotificationSearchFragment, FUNCTION_REQUEST)
                val v = (activity as MainActivity)
                v.showFragment(f)
            }
        }


        // -- status ----------------------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.notification_status_container)?.run {
            setOnClickListener {
                val f = createSelectFragment("status")
                f.setTargetFragment(this@NotificationSearchFragment, STATUS_REQUEST)
                val v = (activity as MainActivity)
                v.showFragment(f)
            }
        }
    }

    /**
     * Each date row opens a picker seeded with the current value and the row's TextView. A
     * listener registered on each click writes the picked date into the matching field, so only
     * those callbacks change from and to.
     */
    private fun setupFromToClicks() {
        // --- from / to
        requireView().findViewById<LinearLayout>(R.id.notification_from_container)?.run {
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)
                val date = from
                val text = requireView().findViewById<TextView>(
                    R.id.notification_from_text)
                DateFieldHelpers.instance.showDatePicker(date, text, requireContext())
                // The listener is set on the shared DateFieldHelpers instance after the picker is
                // shown. Each click therefore re-points it at the field for the row just tapped.
                DateFieldHelpers.instance.setListener(object : DateFieldHelpers.Companion.DateSelectionListener {
                    override fun onDateSelected(date: String) {
                        from = date
                    }
                })
            }
        }

        // Clearing resets both the shown text and the field. The next submit or select screen then
        // sends no lower bound.
        requireView().findViewById<ImageButton>(R.id.notification_from_clear)?.run {
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)
                requireView().findViewById<TextView>(R.id.notification_from_text)?.run {
                    text = resources.getString(R.string.not_selected)
                }
                from = null
            }
        }

        requireView().findViewById<LinearLayout>(R.id.notification_to_container)?.run {
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)
                val date = to
                val text = requireView().findViewById<TextView>(R.id.notification_to_text)
                DateFieldHelpers.instance.showDatePicker(date, text, requireContext())
                DateFieldHelpers.instance.setListener(object : DateFieldHelpers.Companion.DateSelectionListener {
                    override fun onDateSelected(date: String) {
                        to = date
                    }
                })
            }
        }

        requireView().findViewById<ImageButton>(R.id.notification_to_clear)?.run {
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)
                requireView().findViewById<TextView>(R.id.notification_to_text)?.run {
                    text = resources.getString(R.string.not_selected)
                }
                to = null
            }
        }
    }

    /**
     * Maps the sort position to its label in the notification_parameter_items array, so
     * sortPosition must be a valid index of that array. For example, position 0 yields the first
     * entry.
     */
    private fun getSortLabel(): String {
        val array = resources.getStringArray(R.array.notification_parameter_items)
        return array[sortPosition]
    }

    private fun setupButtons() {
        // --- submit button
        requireView().findViewById<Button>(R.id.notification_submit_button)?.run {
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)

                val spinner = requireView().findViewById<Spinner>(R.id.notification_sort_spinner)
                // The spinner and keyword are read again at submit time, so edits made since the
                // last select screen are included.
                sortPosition = spinner.selectedItemPosition
                keyword = requireView().findViewById<SearchView>(R.id.notification_keyword)?.query.toString()

                // Return the search conditions to the target fragment
                val targetFragment = targetFragment
                // With no target fragment nothing is returned and the screen stays open.
                targetFragment?.let { f ->
                    val intent = Intent()
                    intent.putExtra("page", 0)
                    intent.putExtra("sortString", getSortLabel())
                    intent.putExtra("sortPosition", sortPosition)
                    intent.putExtra("keyword", keyword)
                    intent.putExtra("functionId", functionId)
                    intent.putExtra("functionName", functionName)
                    intent.putExtra("statusIdList", statusIdList.toIntArray())
                    intent.putExtra("statusName", statusName)
                    intent.putExtra("from", from)
                    intent.putExtra("to", to)
                    // The target's onActivityResult is called directly with RESULT_OK and this
                    // screen's own request code. Page is sent as 0 so the caller starts from the
                    // first page with the new conditions.
                    f.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    // The pop runs on the target's fragment manager and happens only after the
                    // result has been delivered.
                    f.requireFragmentManager().popBackStack()
                }
            }
        }

        // --- clear button
        requireView().findViewById<Button>(R.id.notification_clear_button)?.run {
            // Resets both the views and the fields to the same defaults the fragment starts with.
            // Nothing is sent to the target until submit is pressed.
            setOnClickListener {
                KeyboardHelper.hideKeyboard(requireActivity(), it)
                requireView().findViewById<Spinner>(R.id.notification_sort_spinner)?.setSelection(0)
                requireView().findViewById<SearchView>(R.id.notification_keyword)?.setQuery("", false)
                requireView().findViewById<SearchView>(R.id.notification_keyword)?.clearFocus()
                requireView().findViewById<TextView>(R.id.notification_function_text)?.run {
                    text = resources.getString(R.string.not_selected)
                }
                requireView().findViewById<TextView>(R.id.notification_status_text)?.run {
                    text = resources.getString(R.string.notification_read_unread)
                }
                requireView().findViewById<TextView>(R.id.notification_from_text)?.run {
                    text = resources.getString(R.string.not_selected)
                }
                requireView().findViewById<TextView>(R.id.notification_to_text)?.run {
                    text = resources.getString(R.string.not_selected)
                }

                page = 0
                sortString = null
                sortPosition = 0
                keyword = null
                functionId = -1
                functionName = null
                statusIdList = ArrayList()
                statusName = null
                from = null
                to = null

                // reset vm total
                notificationVm.setTotal(0)

            }
        }
    }

    /**
     * Called from onPause: shows the drawer button, hides the toolbar edit button, unlocks the
     * drawer and hides the keyboard for this fragment's view.
     */
    private fun showDrawerControls() {
        activity?.run { findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE }
        activity?.run { findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE }
        activity?.run { findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED) }
        activity?.let { KeyboardHelper.hideKeyboard(requireActivity(), view) }
    }

}
