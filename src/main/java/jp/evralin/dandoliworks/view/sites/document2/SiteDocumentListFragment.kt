/*
 * Lists the documents of one site's document category and lets the user add new ones from the
 * gallery, camera, a media folder or a file, each followed by a comment screen before submission.
 * onCreateView reads the site and category from the arguments and obtains the view models, and
 * onViewCreated checks the cached "sites" config, loads the list and wires the upload button.
 * Picks come back through onActivityResult, which stores the pick under a random key and opens
 * CommentActivity. The comment result then reaches handleSelectedMedia, which submits through the
 * queue view model and adds local SiteDocument entries to the list at once. The list itself is fed
 * by LiveData observers that hand siteDocumentVm's data to the adapter.
 */
package jp.evralin.dandoliworks.view.sites.document2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.Calendar
import java.util.UUID
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SiteDocumentListBinding2 as SiteDocumentListFragmentBinding
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences
import jp.evralin.dandoliworks.domain.models.Media
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.comment.CommentActivity
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment
import jp.evralin.dandoliworks.view.sites.documents.SiteDocumentAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel

class SiteDocumentListFragment : BaseViewFragment() {
    private lateinit var binding: SiteDocumentListFragmentBinding
    private lateinit var siteDocumentVm: SiteDocumentViewModel2
    private lateinit var observerVm: ObserverViewModel
    private lateinit var userVM: UserViewModel
    private lateinit var mediaVm: MediaViewModel
    private lateinit var siteDocumentQueueVM: SiteDocumentViewModel
    private lateinit var siteDocumentAdapter: SiteDocumentAdapter
    private lateinit var siteAppConfig: SitesAppConfigResponse
    private lateinit var linearLayoutManager: LinearLayoutManager

    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Evaluated on first use, in handleSelectedMedia, so userVM is already assigned by then; a
     * null user key fails with a NullPointerException at that point.
     */
    private val userId by lazy { userVM.getUserKey()!! }

    /**
     * The -1 and "" defaults apply only until onCreateView reads the arguments; Bundle.getInt
     * returns 0 for a missing key, not -1.
     */
    private var siteId: Int = -1
    private var siteName: String? = ""
    private var documentCategoryId: Int = -1
    private var documentCategoryName: String? = ""

    /**
     * Regenerated for every OK activity result; it is passed to CommentActivity and read back from
     * its result to find the matching pending intent.
     */
    private var mediaKey = ""
    /**
     * Request code of the last pick (1, 2, 4 or 6), which chooses the branch in
     * handleSelectedMedia; it is reset to -1 once that call ends.
     */
    private var requestType: Int = -1
    /**
     * Holds the pick's intent between the pick result and the comment result, keyed by mediaKey;
     * handleSelectedMedia removes the entry.
     */
    private var pendingIntents = mutableMapOf<String, Intent>()

    /**
     * Local entries for the latest submission; they are also written to SitePhotoPreferences as
     * the temporary list. While this list is non-empty, onViewCreated skips the reload.
     */
    private var documents = mutableListOf<SiteDocument>()

    override fun getTitle(): String {
        return "sites"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_site_document_list)
        // Arguments must be set by whoever creates the fragment; without them this line throws.
        arguments!!.let {
            siteId = it.getInt("siteId")
            siteName = it.getString("siteName")
            documentCategoryId = it.getInt("documentCategoryId")
            documentCategoryName = it.getString("documentCategoryName")
        }

        // binding
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.site_document_list_fragment,
                container,
                false
        )

        // viewModel
        siteDocumentVm = ViewModelProviders.of(activity!!).get(SiteDocumentViewModel2::class.java)
        // Only mediaVm is scoped to this fragment; the other view models are scoped to the
        // activity, so their state outlives this fragment and is shared with other fragments of
        // the same activity.
        mediaVm = ViewModelProviders.of(this).get(MediaViewModel::class.java)
        userVM = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        observerVm = ViewModelProviders.of(activity!!).get(ObserverViewModel::class.java)
        siteDocumentQueueVM = ViewModelProviders.of(activity!!).get(SiteDocumentViewModel::class.java)

        // Injection happens right after creation, before any view model method is called.
        App.appComponent.inject(siteDocumentVm)
        App.appComponent.inject(mediaVm)
        App.appComponent.inject(siteDocumentQueueVM)

        binding.viewModel = siteDocumentVm
        // Applies the viewModel binding immediately instead of waiting for the next frame.
        binding.executePendingBindings()

        setHasOptionsMenu(true)

        // Clicks in the activity's action menu view are routed here, so the processing guard in
        // onOptionsItemSelected applies to them too.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        return binding.getRoot()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The activity's ActionMenuView is cleared before inflating, so repeated calls do not
        // stack items; the menu passed in is not filled.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        inflater.inflate(R.menu.home_action_menu, activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        // While the queue view model reports loading, every menu action is refused with a toast
        // and returns false.
        val isProcess = siteDocumentQueueVM.loading.value ?: false
        if (isProcess) {
            showToast(getString(R.string.back_drawer_processing_msg))
            return false
        }
        return when (item.itemId) {
            R.id.action_home_btn -> { activity?.onBackPressed(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity as MainActivity
        // Without a cached "sites" config the whole back stack is popped and the site list is
        // shown instead; the early return skips all setup below.
        if (activity.appConfigViewModel.getCachedConfig("sites") == null) {
            activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            activity.showFragment(SiteListFragment3())
            return
        } else {
            // Loads only when no upload is running and no local entries exist, so returning after
            // a submission keeps the locally added items.
            if (!siteDocumentQueueVM.isUploading && documents.size <= 0) {
                this.loadDocuments()
            }
        }
        // The cast requires the cached config to be a SitesAppConfigResponse; siteAppConfig must
        // be set before canAddDocument reads it.
        siteAppConfig = activity.appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse

        // If the role check fails, the button wrap keeps its layout default visibility.
        if (canAddDocument()) {
            requireView().findViewById<FrameLayout>(R.id.upload_document_btn_wrap).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.site_document_name_view).text = siteName
        requireView().findViewById<TextView>(R.id.site_document_category_name_view).text = documentCategoryName
        setupViews()

        val uploadBtn=  requireView().findViewById<FloatingActionButton>(R.id.upload_document_btn)
        uploadBtn?.setOnClickListener {
            val mainActivity = this.activity as MainActivity
            // Taps are ignored while offline or while the queue is uploading.
            if (!mainActivity.isConnected || siteDocumentQueueVM.isUploading) return@setOnClickListener

            // The dialog starts the pickers whose results arrive in onActivityResult with codes 1
            // to 4 or 6.
            MediaIntentHelper.showMediaSelectDialog(this, resources.getString(R.string.document_media_selection_title), true)
        }
        observeResetEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal is tied to the fragment's destruction, not its view's, so subscriptions from
        // loadDocuments survive view recreation.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, including a cancelled comment screen, are ignored; the pending intent
        // of that pick is left in the map.
        if (resultCode != Activity.RESULT_OK) return
        // A new key is also made for the comment result (code 5), but that branch uses the key
        // returned in the data instead.
        mediaKey = UUID.randomUUID().toString()
        when (requestCode) {
            // picked media or file: ask for a comment next
            1, 4, 6 -> {
                // Codes 1, 4 and 6 keep the picker's intent; the comment screen is started with
                // code 5, which lands in the last branch.
                data ?: return
                pendingIntents[mediaKey] = data
                requestType = requestCode
                val intent = Intent(activity, CommentActivity::class.java)
                intent.putExtra("siteId", siteId)
                intent.putExtra("mediaKey", mediaKey)
                intent.putExtra("allCheckedByDefault", true)
                startActivityForResult(intent, 5)
            }
            // camera photo
            2 -> {
                // The camera result's data is not used; the photo path from MediaIntentHelper is
                // stored as EXTRA_TEXT in a fresh intent.
                pendingIntents[mediaKey] = Intent().putExtra(Intent.EXTRA_TEXT, MediaIntentHelper.currentPhotoPath)
                requestType = requestCode

                val intent = Intent(activity, CommentActivity::class.java)
                intent.putExtra("siteId", siteId)
                intent.putExtra("mediaKey", mediaKey)
                intent.putExtra("allCheckedByDefault", true)
                startActivityForResult(intent, 5)
            }
            // open the media picker for the chosen folder
            3 -> {
                // Code 3 returns a chosen folder; the picker is opened with code 4, so its result
                // goes through the first branch.
                data ?: return
                val intent = Intent(activity, MediaImagePickerActivity::class.java)
                intent.putExtra("name", data.getStringExtra("name"))
                intent.putExtra("path", data.getStringExtra("path"))
                intent.putExtra("includeVideo", true)
                startActivityForResult(intent, 4)
            }
            // comment entered
            5 -> {
                data ?: return
                val selectedMediaList = data.getParcelableArrayListExtra<Selection>("userList")
                // Both the comment and the key must be present; otherwise nothing is submitted and
                // the pending entry stays.
                val comment = data.getStringExtra("comment") ?: return
                val key     = data.getStringExtra("mediaKey") ?: return
                handleSelectedMedia(selectedMediaList, comment, key)
            }
        }
    }

    /**
     * Looks up the pick stored under key and branches on requestType; each branch submits through
     * siteDocumentQueueVM and, except for files, adds local entries. Example: camera path
     * "/d/p/c.jpg" gives dest ["/d/p", "c.jpg"] and one "image" entry.
     */
    private fun handleSelectedMedia(selectedMediaList: List<Selection>, comment: String, key: String) {
        siteDocumentVm.loading.set(true)
        val p = pendingIntents[key]
        if (p != null) {
            // The local list is cleared only when the pending pick exists, so it holds just this
            // submission's items.
            documents.clear()
            when (requestType) {
                // Media picker
                4 -> run {
                    // The entries are treated as file paths by splitPath and getMediaType below; a
                    // missing or empty list submits nothing.
                    val base64Images = p.getStringArrayListExtra("images") ?: return@run
                    if (base64Images.isEmpty()) return@run

                    siteDocumentQueueVM.submitDocument(
                            selectedMediaList,
                            documentCategoryId.toString(),
                            userId,
                            siteId,
                            comment,
                            base64Images
                    )

                    for (img in base64Images) {
                        val dest = splitPath(img)
                        documents.add(
                                createSiteDocument(
                                        dest[0],
                                        dest[1],
                                        comment,
                                        getMediaType(img)
                                )
                        )
                        // Saved inside the loop, so the preferences are rewritten once per image;
                        // the last write holds all of them.
                        SitePhotoPreferences.saveTemporaryDocumentList(requireContext(), documents)
                    }

                    updateDocuments(documents)
                }
                // Document
                6 -> {
                    // The picked file's Uri string is submitted as-is; no local entry is added, so
                    // the list changes only through the view model.
                    val base64Images = arrayListOf(p.data!!.toString())

                    siteDocumentQueueVM.submitDocument(
                            selectedMediaList,
                            documentCategoryId.toString(),
                            userId,
                            siteId,
                            comment,
                            base64Images
                    )
                }
                1 -> {
                    val source = p.data!!
                    // The result of code 1 is converted to a file path by mediaVm, and its local
                    // entry is typed "movie" without checking the file.
                    val fullPath = mediaVm.getPathFromUri(source)
                    val dest = splitPath(fullPath)

                    val base64Images = arrayListOf(fullPath)

                    siteDocumentQueueVM.submitDocument(
                            selectedMediaList,
                            documentCategoryId.toString(),
                            userId,
                            siteId,
                            comment,
                            base64Images
                    )

                    documents.add(
                            createSiteDocument(
                                    dest[0],
                                    dest[1],
                                    comment,
                                    "movie"
                            )
                    )
                    SitePhotoPreferences.saveTemporaryDocumentList(requireContext(), documents)
                    updateDocuments(documents)
                }
                // Camera
                2 ->  {
                    // currentPhotoPath is read again here at comment time, not taken from the
                    // pending intent; a null path fails on the !!.
                    val dest = splitPath(MediaIntentHelper.currentPhotoPath!!)

                    val base64Images = arrayListOf(MediaIntentHelper.currentPhotoPath!!)

                    siteDocumentQueueVM.submitDocument(
                            selectedMediaList,
                            documentCategoryId.toString(),
                            userId,
                            siteId,
                            comment,
                            base64Images
                    )

                    documents.add(
                            createSiteDocument(
                                    dest[0],
                                    dest[1],
                                    comment,
                                    "image"
                            )
                    )
                    SitePhotoPreferences.saveTemporaryDocumentList(requireContext(), documents)
                    updateDocuments(documents)
                }
            }
        }

        // Runs on every path, including an unknown key; loading is set and cleared within this one
        // synchronous call.
        siteDocumentVm.loading.set(false)
        requestType = -1
        pendingIntents.remove(key)
    }


    /**
     * Example: "/s/x/a.jpg" gives ["/s/x", "a.jpg"]; without a slash both parts are the whole
     * string, so "a.jpg" gives ["a.jpg", "a.jpg"].
     */
    private fun splitPath(path: String) : List<String> {
        return listOf(
                path.substringBeforeLast("/"),
                path.substringAfterLast("/")
        )
    }

    /**
     * The parameter named siteName receives the directory part from splitPath; it is joined with
     * imagePath to rebuild the full file path used for every path field.
     */
    private fun createSiteDocument(siteName: String, imagePath: String, commentInput: String, mediaType: String) : SiteDocument {
        // The file size is Formatter.formatFileSize output with "yte" appended; File.length gives
        // 0 for a missing file.
        val media = Media(
                category_id = -1,
                file_size = "${Formatter.formatFileSize(this.context, File("$siteName/$imagePath").length())}yte",
                file_type = mediaType,
                is_broken = false,
                mime_type = "",
                orig_src = this.splitPath("$siteName/$imagePath")[1],
                src = "$siteName/$imagePath",
                thumb_src = "$siteName/$imagePath",
                type = "",
                desc = commentInput,
                byte_size = -1,
                media_dir = "$siteName/$imagePath",
                original_src = "$siteName/$imagePath",
                is_equirectangular = false
        )
        // created and modified both get the current local time in the
        // R.string.format_include_time pattern.
        val dateFormat = DateFormat.format(this.resources.getString(R.string.format_include_time), Calendar.getInstance()).toString()
        // The user name and crew id must be non-null, or the !! throws; ids that are not known yet
        // are set to -1.
        return SiteDocument(
                id = -1,
                name = -1,
                site_id = siteId.toString(),
                type_id = documentCategoryId.toString(),
                type_name = "",
                media = media,
                modified = dateFormat,
                modified_user_id = -1,
                modified_user_name = userVM.getUserNameJa()!!,
                created = dateFormat,
                created_user_id = userVM.getCurrentCrewId()!!,
                created_user_name = userVM.getUserNameJa()!!,
                file_size = "${Formatter.formatFileSize(this.context, File("$siteName/$imagePath").length())}yte",
                is_temporary = false,
                media_dir = "$siteName/$imagePath",
                original_date = null
        )
    }

    /**
     * Width of the default display in pixels, which is passed to the adapter's
     * setSelectedPosition.
     */
    private fun getScreenWidth(): Int {
        val windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.x
    }

    /**
     * Must run before updateDocuments, which uses linearLayoutManager; it also registers the
     * LiveData observers.
     */
    private fun setupViews() {
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.site_document_list).layoutManager = linearLayoutManager

        siteDocumentAdapter = SiteDocumentAdapter()
        siteDocumentAdapter.setSelectedPosition(this.getScreenWidth())
        requireView().findViewById<RecyclerView>(R.id.site_document_list).adapter = siteDocumentAdapter

        setupRefresh()
        observeDocumentAppend()
        observeDocumentList()
        setupAdapterListener()
    }

    private fun setupAdapterListener() {
        siteDocumentAdapter.setListener(object : SiteDocumentAdapter.OnDocumentClickListener {
            override fun onDocumentClick(documentList: MutableList<SiteDocument>, position: Int) {
                val bundle = Bundle()
                bundle.putInt("siteId", siteId)
                bundle.putString("siteName", siteName)
                bundle.putInt("documentPosition", position)
                // The cast requires the adapter to hand over an ArrayList.
                bundle.putParcelableArrayList("documentList", documentList as ArrayList<SiteDocument>)
                val nextFragment = SiteDocumentDetailFragment()
                nextFragment.arguments = bundle
                (activity as MainActivity).showFragment(nextFragment)
            }
        })
    }

    private fun loadDocuments() {
        // The success callback does nothing and errors go to printError; the subscription is kept
        // so onDestroy can dispose it.
        val subscription = siteDocumentVm.fetchDocuments(siteId, documentCategoryId)
            .subscribe(
                {},
                { printError(it) }
            )

        compositeDisposable.add(subscription)
    }

    /**
     * Reloads the documents on pull to refresh
     */
    private fun setupRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.site_document_list_swipe_container)
            .setOnRefreshListener {
                // The spinner is hidden at once, not when the load finishes; local entries are
                // dropped before reloading.
                requireView().findViewById<SwipeRefreshLayout>(R.id.site_document_list_swipe_container).isRefreshing = false
                documents.clear()
                loadDocuments()
            }
    }

    /**
     * Hands the observed document list to the adapter
     */
    private fun observeDocumentList() {
        // Existing observers are removed first, so a second onViewCreated does not register
        // duplicates.
        siteDocumentVm.getDocuments().removeObservers(this)
        siteDocumentVm.getDocuments().observe(this, Observer {
            if (it != null) {
                siteDocumentAdapter.setItems(it)
            }
        })
    }

    /**
     * Adds the observed new documents to the adapter
     */
    private fun observeDocumentAppend() {
        // Same removal as above; new documents are prepended, so they appear above the current
        // items.
        siteDocumentVm.getNewDocuments().removeObservers(this)
        siteDocumentVm.getNewDocuments().observe(this, Observer {
            if (it != null) {
                siteDocumentAdapter.prependItems(it)
            }
        })
    }

    /**
     * True only when the flag is exactly true; null counts as false.
     */
    private fun canAddDocument() = siteAppConfig.sites.roles.site_document_add == true

    /**
     * Merges the documents into the list and scrolls to the top
     * @param docs List<SiteDocument>
     */
    private fun updateDocuments(docs: MutableList<SiteDocument>) {
        // Show the list if it was empty so far
        if (siteDocumentVm.total.get() == 0) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.site_document_list_swipe_container).visibility = View.VISIBLE
        }
        // Copies into a new list, so the view model gets a list separate from documents, which is
        // cleared on later submissions.
        val items = mutableListOf<SiteDocument>()
        for (doc in docs) {
            items.add(doc)
        }
        siteDocumentVm.mergeDocuments(items)
        // Scrolls to the top, where the prepended items appear.
        linearLayoutManager.scrollToPositionWithOffset(0,0)
        // Example: a total of 3 plus 2 merged images gives 5; total must not be null.
        siteDocumentVm.total.set(siteDocumentVm.total.get()!! + items.size)
    }

    /**
     * Example: "a.png" maps to image/png and gives "image"; "a.mp4", an unknown extension or no
     * extension gives "movie".
     */
    private fun getMediaType(path: String) : String {
        val file = File(path)
        val extension = file.extension
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        if (!mimeType.isNullOrEmpty()) {
            if (mimeType!!.startsWith("image/")) {
                return "image"
            }
        }
        return "movie"
    }

    /**
     * Display the message
     *
     * @param message String
     */
    private fun showToast(message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        // Shown at the bottom edge with no offset.
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.show()
    }

    /**
     * On a true submitting value the list is reloaded and the value reset to null, so the same
     * event is not handled again when the observer fires anew.
     */
    private fun observeResetEvent() {
        observerVm.getSubmitting().removeObservers(this)
        observerVm.getSubmitting().observe(this, Observer {
            if (it != null && it == true) {
                documents.clear()
                loadDocuments()
                observerVm.setSubmitting(null)
            }
        })
    }

}
