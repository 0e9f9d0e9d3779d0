/*
 * Shows the attendance form for one place message and sends the user's answer. onCreateView picks
 * the message from the activity-scoped PlaceMessageViewModel by the "position" argument and turns
 * the shared toolbar's edit button into a save button. onViewCreated then fills in the date, the
 * choice label, the comment and the event list, or returns to the site list when no "sites" config
 * is cached. sendAttendance posts a NewEvent built from the adapter's items and the comment, then
 * refetches the message before showing a dialog whose dismissal leaves the screen.
 */
package jp.evralin.dandoliworks.view.placemessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.NewEvent
import jp.evralin.dandoliworks.domain.models.PlaceMessage
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.placemessage.adapter.AttendanceAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel

class PlaceMessageAttendanceFragment : BaseViewFragment() {

    private lateinit var appConfigViewModel: AppConfigViewModel

    private lateinit var placeMessageViewModel: PlaceMessageViewModel
    private lateinit var placeMessage: PlaceMessage

    private lateinit var placeMessageAttendanceAdapter: AttendanceAdapter

    /**
     * Holds the index into placeMessageViewModel.placeMessages; -1 marks a missing argument.
     */
    private var position: Int? = -1

    override fun getTitle(): String {
        return "sites"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // requestDisposable is reassigned to the inner fetch subscription once the send succeeds,
        // so this cancels whichever request is still pending.
        requestDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a cached site config, return to the site list
        if (appConfigViewModel
                .getCachedConfig("sites") == null
        ) {
            val mainActivity = activity as MainActivity

            // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, so the site
            // list shown next becomes the only screen.
            mainActivity.supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            mainActivity.showFragment(SiteListFragment3())
        } else {
            // placeMessage was assigned in onCreateView, which runs before this method.
            requireView().findViewById<TextView>(ViewIds.place_message_attendance_date)?.text =
                placeMessage.eventDate

            requireView().findViewById<TextView>(ViewIds.place_message_attendance_choice_label)?.apply {
                if (placeMessage.isChoice) {
                    text = resources.getString(R.string.place_message_one_choice)
                } else {
                    text = resources.getString(R.string.place_message_multiple)
                }
            }

            requireView().findViewById<EditText>(ViewIds.place_message_attendance_comment)
                ?.setText(placeMessage.comment ?: "")

            // The adapter gets the same isChoice flag that picks the label text above.
            placeMessageAttendanceAdapter = AttendanceAdapter(placeMessage.isChoice)
            requireView().findViewById<RecyclerView>(ViewIds.place_message_attendance_list)
                ?.apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(context)
                    adapter = placeMessageAttendanceAdapter
                    addItemDecoration(
                        DividerItemDecoration(
                            context,
                            DividerItemDecoration.VERTICAL
                        )
                    )

                    // Needs placeMessage.event to be non-null, or the !! throws.
                    placeMessageAttendanceAdapter.setItems(placeMessage.event!!.events)
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = requireActivity()

        // Scoping both view models to the activity shares them with the other fragments, so this
        // screen sees the placeMessages list that they filled.
        appConfigViewModel = ViewModelProviders
            .of(activity)
            .get(AppConfigViewModel::class.java)

        placeMessageViewModel = ViewModelProviders
            .of(requireActivity())
            .get(PlaceMessageViewModel::class.java)
        App.appComponent.inject(placeMessageViewModel)

        // Null arguments make position null, and a missing key gives -1.
        position = arguments?.getInt("position", -1)

        if (position == -1) {
            activity.onBackPressed()
        }

        // Reads the message at that index in the shared list.
        placeMessage = placeMessageViewModel.placeMessages[position!!]

        setHasOptionsMenu(true)

        activity.findViewById<TextView>(ViewIds.main_toolbar_title)?.visibility = View.GONE
        // The sub title reads termStart, a space, then startTime.
        activity.findViewById<TextView>(ViewIds.sub_toolbar_title)?.apply {
            visibility = View.VISIBLE
            text = placeMessage.termStart
            append(" ")
            append(placeMessage.startTime)
        }
        activity.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.GONE
        activity.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.visibility = View.VISIBLE
        activity.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.text =
            activity.resources.getString(R.string.settings_account_save)
        // The toolbar edit button now saves: it hides the keyboard and then sends.
        activity.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.setOnClickListener {
            KeyboardHelper.hideKeyboard(requireActivity(), it)
            sendAttendance()
        }

        // ADJUST_RESIZE shrinks the window while the soft keyboard is open, so the comment field
        // can stay in view.
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // The toolbar's ActionMenuView is not the fragment's own options menu, so its clicks are
        // routed by hand to onOptionsItemSelected.
        requireActivity()
            .findViewById<ActionMenuView>(ViewIds.action_menu_view)
            .setOnMenuItemClickListener {
                onOptionsItemSelected(it)
            }

        return inflater.inflate(
            R.layout.place_message_attendance_fragment,
            container,
            false
        )
    }

    /**
     * Set by the first send and never cleared here, so later save taps and menu items do nothing.
     */
    private var submitting = false
    private var requestDisposable: Disposable? = null

    private fun sendAttendance() {
        if (submitting) {
            return
        }
        submitting = true

        view?.findViewById<ProgressBar>(ViewIds.place_message_attendance_progress)?.visibility =
            View.VISIBLE

        // The adapter's items carry the user's current marks on each event, and they are sent with
        // the comment text.
        val event = NewEvent(
            placeMessageAttendanceAdapter.items,
            view?.findViewById<EditText>(ViewIds.place_message_attendance_comment)?.text.toString()
        )

        // After sending, reload the message and show the send result
        requestDisposable = placeMessageViewModel.sendInvitation(placeMessage.id, event).subscribe(
            { response ->
                requestDisposable = placeMessageViewModel.fetchPlaceMessage(placeMessage.id).subscribe({
                    // The progress bar is hidden only after the refetch returns, so the view model
                    // holds the updated message before the dialog leads away.
                    view?.findViewById<ProgressBar>(ViewIds.place_message_attendance_progress)?.visibility =
                        View.GONE

                    // Shows the message from the send response, not anything from the fetch.
                    showDialog(response.message)

                }) {
                    // Here the send itself succeeded, but a failed refetch still shows the generic
                    // failure text.
                    view?.findViewById<ProgressBar>(ViewIds.place_message_attendance_progress)?.visibility =
                        View.GONE

                    printError(it)
                    showDialog(resources.getString(R.string.common_failed))
                }
            }, {
                // The send failed, so no refetch is made.
                view?.findViewById<ProgressBar>(ViewIds.place_message_attendance_progress)?.visibility =
                    View.GONE

                printError(it)
                showDialog(resources.getString(R.string.common_failed))
            }
        )
    }

    // Closing the dialog leaves this screen
    private fun showDialog(message: String) {
        // Any dismissal, by button, back key or tapping outside, triggers onBackPressed.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setOnDismissListener {
                requireActivity().onBackPressed()
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While a send is running, every item is consumed, so back cannot leave mid-request.
        if (submitting) {
            return true
        }

        if (item.itemId == R.id.action_back_btn) {
            KeyboardHelper.hideKeyboard(requireActivity(), view)
            requireActivity().onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clearing the shared menu first stops items left by earlier screens from piling up with
        // the back menu.
        requireActivity().findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()

        inflater.inflate(
            R.menu.back_action_menu,
            requireActivity().findViewById<ActionMenuView>(ViewIds.action_menu_view).menu
        )

        super.onCreateOptionsMenu(menu, inflater)
    }
}
