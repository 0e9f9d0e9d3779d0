/*
 * Shows one place message, picked by its "position" argument from the list held in the
 * activity-scoped PlaceMessageViewModel. The message's HTML body goes in a WebView and its
 * attachments in a horizontal list; for invitations, the event date, the comment and the responses
 * are shown too. onCreateView gets the shared view models, reads position and writes the message's
 * times into the activity's sub toolbar. onViewCreated then checks for a cached "sites" config
 * before it fills the views. Attachments open in a photo dialog, through an ACTION_VIEW intent, or
 * as a download whose completion broadcast comes back to downloadReceiver.
 */
package jp.evralin.dandoliworks.view.placemessage

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Media
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseDownloadFragment
import jp.evralin.dandoliworks.view.placemessage.adapter.PlaceMessageFileAdapter
import jp.evralin.dandoliworks.view.placemessage.adapter.PlaceMessageResponseAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel

class PlaceMessageDetailFragment : BaseDownloadFragment() {

    /**
     * Looks up the download named by getDownloadId() and hides the file progress bar. On
     * STATUS_SUCCESSFUL it shows a toast and shares the file; on any other status it logs the
     * status and the reason code. The !! means getDownloadId() must be non-null whenever a
     * broadcast arrives.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val query = DownloadManager.Query().setFilterById(getDownloadId()!!)
            val c = downloadManager.query(query)
            // An empty cursor leaves the UI unchanged; the cursor is still closed below.
            if (c.moveToFirst()) {
                val progressBar = view?.findViewById<ProgressBar>(R.id.file_progress)
                progressBar?.visibility = View.GONE
                val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(requireActivity(), R.string.download_complete_msg, Toast.LENGTH_SHORT).show()
                    shareDownloadedFile()
                } else {
                    Toast.makeText(requireActivity(), R.string.download_failed_msg, Toast.LENGTH_SHORT).show()
                    Log.e("Download failed", "Status : $status, Reason: ${c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))}")
                }
            }
            c.close()
        }
    }

    /**
     * Gives BaseDownloadFragment the receiver that handles finished downloads from this screen.
     */
    override fun getDownloadReceiver(): BroadcastReceiver {
        return downloadReceiver
    }

    override fun getTitle(): String {
        return "sites"
    }

    private lateinit var placeMessageViewModel: PlaceMessageViewModel
    private lateinit var appConfigViewModel: AppConfigViewModel
    /**
     * Index into placeMessageViewModel.getPlaceMessages(). It is -1 when the argument is missing,
     * and null when the fragment has no arguments at all.
     */
    private var position: Int? = -1


    /**
     * The back item is put into the activity's ActionMenuView, not the menu passed in. That view
     * is cleared first so items left by an earlier screen do not pile up.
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
        appConfigViewModel = ViewModelProviders.of(requireActivity()).get(AppConfigViewModel::class.java)
        placeMessageViewModel = ViewModelProviders.of(requireActivity()).get(PlaceMessageViewModel::class.java)
        App.getAppComponent().inject(placeMessageViewModel)
        position = arguments?.getInt("position", -1)

        if (position == -1) {
            activity?.onBackPressed()
        }

        setHasOptionsMenu(true)
        // Because the menu lives in the activity's view, its clicks have to be routed here by hand
        // so the back button reaches onOptionsItemSelected.
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }

        activity?.let {
            it.findViewById<TextView>(R.id.main_toolbar_title)?.visibility = View.GONE

            // The sub toolbar shows the message's termStart and startTime joined by one space, in
            // place of the hidden main title.
            it.findViewById<TextView>(R.id.sub_toolbar_title)?.let {
                it.visibility = View.VISIBLE
                it.text = placeMessageViewModel.getPlaceMessages()[position!!].termStart
                it.append(" ")
                it.append(placeMessageViewModel.getPlaceMessages()[position!!].startTime)
            }

            it.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.GONE

        }
        return inflater.inflate(R.layout.place_message_detail_fragment, container, false)
    }

    /**
     * Undoes the toolbar changes made in onCreateView: the main title is shown again and the sub
     * title hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            it.findViewById<TextView>(R.id.main_toolbar_title)?.visibility = View.VISIBLE
        }
        activity?.let {
            it.findViewById<TextView>(R.id.sub_toolbar_title)?.visibility = View.GONE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The back menu item acts like the system back button. Other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a cached site config, fall back to the site list
        if (appConfigViewModel.getCachedConfig("sites") == null) {
            // The host must be a MainActivity. Popping with a null name and
            // POP_BACK_STACK_INCLUSIVE empties the whole back stack before the site list is shown.
            val activity = this.activity as MainActivity
            activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            activity.showFragment(SiteListFragment3())
        } else {
            // loadData reads the content as a URL-encoded data URI, so "%" must be escaped first
            // and "#" second. For example, "50% #1" becomes "50%25 %231". Swapping the order would
            // turn the new "%23" into "%2523", and a bare "#" would cut off the rest of the HTML.
            requireView().findViewById<WebView>(R.id.place_message_detail_content)
                ?.loadData(placeMessageViewModel.getPlaceMessages()[position!!].content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null)

            // With no attachments, both the file label and the file list are hidden.
            val hasFiles = !placeMessageViewModel.getPlaceMessages()[position!!].attachedFile.isEmpty()

            if (hasFiles) {
                val adapter = PlaceMessageFileAdapter()
                requireView().findViewById<RecyclerView>(R.id.place_message_detail_file_list)?.let {
                    it.setHasFixedSize(true)
                    val manager = LinearLayoutManager(it.context)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    it.layoutManager = manager
                    it.adapter = adapter
                    adapter.setItems(placeMessageViewModel.getPlaceMessages()[position!!].attachedFile)
                }

                adapter.setListener(object : PlaceMessageFileAdapter.FileClickListener {
                    override fun onImageClick(position: Int) {
                        val bundle = Bundle()
                        // isTemporary is false because the image is a remote src, not a local
                        // temporary file.
                        bundle.putString("imageUri", placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].src)
                        bundle.putBoolean("isTemporary", false)
                        val dialog = PhotoViewDialogFragment()
                        dialog.arguments = bundle
                        dialog.show(requireActivity().supportFragmentManager, "photoView")
                    }

                    override fun onPdfClick(position: Int) {
                        // Leaves showing the PDF to whatever app handles ACTION_VIEW for that URL.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].src))
                        startActivity(intent)
                    }

                    override fun onOtherClick(position: Int) {
                        // Only the file fields (orig_src, src, thumb_src, original_src,
                        // is_equirectangular) come from the attachment; the other Media fields get
                        // fixed -1, false or empty values. src, thumb_src and original_src must
                        // all be non-null, or the !! throws.
                        confirmDownload(Media(-1, "", "", false, "", placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].orig_src,
                            placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].src!!, placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].thumb_src!!,
                            "", "", -1, "", placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].original_src!!,
                            placeMessageViewModel.getPlaceMessages()[this@PlaceMessageDetailFragment.position!!].attachedFile[position].is_equirectangular))
                    }
                })
            } else {
                requireView().findViewById<TextView>(R.id.place_message_detail_file_label)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.place_message_detail_file_list)?.visibility = View.GONE
            }

            // Only invitations show the event section. For any other message the whole event
            // container is hidden.
            val isInvitation = placeMessageViewModel.getPlaceMessages()[position!!].isInvitation

            if (isInvitation) {
                requireView().findViewById<TextView>(R.id.place_message_detail_invitation_date)?.let {
                    it.text = placeMessageViewModel.getPlaceMessages()[position!!].eventDate
                }

                requireView().findViewById<TextView>(R.id.place_message_detail_comment)?.let {
                    // A null or empty comment is replaced by the schedule_no_comment text.
                    it.text = if (placeMessageViewModel.getPlaceMessages()[position!!].comment.isNullOrEmpty())
                        resources.getString(R.string.schedule_no_comment)
                    else
                        placeMessageViewModel.getPlaceMessages()[position!!].comment
                }

                val adapter = PlaceMessageResponseAdapter()
                requireView().findViewById<RecyclerView>(R.id.place_message_detail_response_list)?.let {
                    it.setHasFixedSize(true)
                    it.layoutManager = LinearLayoutManager(it.context)
                    it.adapter = adapter
                    it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
                    // Invitations need a non-null event, because its events list fills the
                    // response list.
                    adapter.setItems(placeMessageViewModel.getPlaceMessages()[position!!].event!!.events)
                }

                // Opens the attendance screen for the same message by passing the same position
                // argument.
                requireView().findViewById<Button>(R.id.place_message_detail_attendance_button)?.setOnClickListener {
                    val activity = this.activity as MainActivity
                    val fragment = PlaceMessageAttendanceFragment()
                    val bundle = Bundle()
                    bundle.putInt("position", position!!)
                    fragment.arguments = bundle
                    activity.showFragment(fragment)
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.place_message_detail_event_container)?.visibility = View.GONE
            }

        }
    }
}
