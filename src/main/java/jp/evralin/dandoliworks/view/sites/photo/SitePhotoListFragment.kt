/*
 * Shows one site's photos for a given status in a grid or a list, and starts photo uploads from
 * camera, capture or album. onCreateView reads siteId, statusId and siteName from the arguments
 * and binds the view models. onViewCreated then loads the first page, builds two adapters that
 * receive the same appends, removals and prepends, and attaches the observers. An upload goes
 * through onActivityResult: the media result is parked in pendingIntents under a random mediaKey,
 * and CommentActivity is opened with that key. The key comes back in CommentActivity's result and
 * finds the parked Intent again in enqueueUpload; when the queue's loading turns false, the list
 * reloads from page 1.
 */
package jp.evralin.dandoliworks.view.sites.photo

import androidx.fragment.app.FragmentManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.PhotoListBinding
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.comment.CommentActivity
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.photodetail.SitePhotoDetailFragment
import jp.evralin.dandoliworks.view.sites.photos.SitePhotoAdapter
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2
import java.util.UUID

/**
 * Keeps its state in fields because the adapters, the parked upload Intent and the paging
 * subscription must outlive single callbacks; onDestroy resets most of it only when the sites
 * config is cached.
 */
class SitePhotoListFragment : BaseViewFragment() {
    private lateinit var binding: PhotoListBinding
    private lateinit var sitePhotoVm: SitePhotoListViewModel
    private lateinit var mediaVm: MediaUploadViewModel
    private lateinit var observerVm: SitePhotoViewModel2
    private lateinit var queueVM: SitePhotoUploadViewModel
    private lateinit var userVM: CrewSwitchViewModel
    private lateinit var siteAppConfig: SitesAppConfigResponse
    private lateinit var gridTypeListAdapter: SitePhotoAdapter
    private lateinit var listTypeListAdapter: SitePhotoAdapter
    private lateinit var gridTypeListLayout: GridLayoutManager
    private lateinit var listTypeListLayout: LinearLayoutManager
    /**
     * Set after photos are prepended, or after another screen's list had a photo for this site and
     * status. The next loadPhotos then clears the view model's photos, reloads page 1 instead of
     * reusing the cached list, and resets the flag.
     */
    private var pendingReload = false
    /**
     * Holds only the latest next-page request; reloadPhotos and onDestroy dispose it before
     * anything else is loaded.
     */
    private var loadMoreSubscription: Disposable? = null
    /**
     * Stays -1 until onCreateView reads it; Bundle.getInt gives 0, not -1, when the key is
     * missing.
     */
    private var siteId = -1
    private var statusId = -1
    private var siteName: String? = ""
    /**
     * Read on first use in enqueueUpload and throws if the shared crew view model has no user key
     * at that moment.
     */
    private val userId by lazy { userVM.getUserKey()!! }
    /**
     * Holds page-load subscriptions for the fragment's whole life; once onDestroy disposes it,
     * anything added later is disposed at once.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /** Subscriptions tied to the current view; cleared when the view goes, made again with it. */
    private val viewDisposables = CompositeDisposable()
    /**
     * Request code of the media flow now waiting on CommentActivity, or -1 when none;
     * enqueueUpload uses it to decide how to read the parked Intent.
     */
    private var pendingRequestCode = -1
    /**
     * Parked media results keyed by mediaKey; an entry lives from the media result until
     * enqueueUpload removes it. A REQ_CAPTURE_PHOTO entry carries only the captured file path in
     * EXTRA_TEXT.
     */
    private val pendingIntents = mutableMapOf<String, Intent?>()
    /**
     * Cleared before uploads, on shared photo-list updates and in onDestroy; appendPhotos receives
     * it when the upload stream emits false.
     */
    private var photos = mutableListOf<SitePhoto>()
    private var name = ""
    private var fileName = ""
    private var mediaKey = ""


    /**
     * onActivityResult tells the flows apart by these codes, so each must stay distinct.
     */
    companion object {
        private const val REQ_MEDIA_CAPTURE = 1
        private const val REQ_CAPTURE_PHOTO = 2
        private const val REQ_MEDIA_ALBUM = 3
        private const val REQ_MEDIA_IMAGE_PICKER = 4
        private const val REQ_COMMENT = 5
    }

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Inflates the back menu into the activity's ActionMenuView, not the given menu, and clears it
     * first so repeated calls don't stack items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.getMenu()?.clear()
        inflater.inflate(
            R.menu.back_action_menu,
            activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.getMenu()
        )
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * While the upload queue is loading, every menu action, back included, is refused with a toast
     * and false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            queueVM.loading.value ?: false -> {
                showToast(getString(R.string.back_drawer_processing_msg))
                false
            }
            item.itemId == R.id.action_back_btn -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * requireArguments throws when no arguments were set. The list and media view models are
     * scoped to this fragment; the observer, queue and user view models are scoped to the
     * activity, so other screens share their values.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_site_photo_list)
        siteId = requireArguments().getInt("siteId")
        statusId = requireArguments().getInt("statusId")
        siteName = requireArguments().getString("siteName")

        binding = DataBindingUtil.inflate(inflater, R.layout.site_photo_list_fragment, container, false)
        sitePhotoVm = ViewModelProviders.of(this).get(SitePhotoListViewModel::class.java)
        mediaVm = ViewModelProviders.of(this).get(MediaUploadViewModel::class.java)
        observerVm = ViewModelProviders.of(requireActivity()).get(SitePhotoViewModel2::class.java)
        queueVM = ViewModelProviders.of(requireActivity()).get(SitePhotoUploadViewModel::class.java)
        userVM = ViewModelProviders.of(requireActivity()).get(CrewSwitchViewModel::class.java)

        // Both fragment-scoped view models get their dependencies injected before the binding uses
        // them.
        App.appComponent.inject(sitePhotoVm)
        App.appComponent.inject(mediaVm)
        binding.viewModel = sitePhotoVm
        binding.executePendingBindings()

        setHasOptionsMenu(true)
        // The ActionMenuView belongs to the activity, so its clicks are routed back to
        // onOptionsItemSelected here.
        requireActivity().findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        return binding.root
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached "sites" config the whole back stack is popped and the site list is
        // shown; the rest of this method still runs afterwards.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            siteAppConfig = (activity as MainActivity)
                .appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
            // The upload button is made visible only when the config's site_photo_upload role is
            // true.
            if(isUploadEnabled()){requireView().findViewById<FloatingActionButton>(R.id.upload_photo_btn)?.visibility = View.VISIBLE}
        }

        requireView().findViewById<TextView>(R.id.site_name_view).text = siteName
        requireView().findViewById<TextView>(R.id.site_photo_category_name).text = arguments?.getString("category")
        loadPhotos()
        setupViewTypeToggle()
        // Status 410 hides the upload button even when the role allowed it.
        if(statusId==410){requireView().findViewById<FloatingActionButton>(R.id.upload_photo_btn)?.visibility = View.GONE}

        //保存ボタンをタップした時の処理
        requireView().findViewById<FloatingActionButton>(R.id.upload_photo_btn)?.setOnClickListener {
            val isConnected = (activity as MainActivity).isConnected
            // Offline, or while the queue is already uploading, a tap does nothing; otherwise the
            // media dialog opens and its result returns through onActivityResult.
            if (isConnected && !queueVM.isUploading) {
                val title = resources.getString(R.string.media_selection_title)
                MediaIntentHelper.showMediaSelectDialog(this, title, false)
            }
        }

        //エラーダイアログ表示して、写真最後まで一覧更新処理を待つ
        val disposable = queueVM.mediaObservable.subscribe {b ->
            if (b) {
                // true from the upload stream means failure: a dialog is shown and dismissing it
                // leaves the screen through back.
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.common_save_failed))
                    .setMessage(resources.getString(R.string.photo_list_upload_error))
                    .show()
                    .setOnDismissListener { activity?.onBackPressed() }
            } else {
                // false prepends the held photos, filtered to this status.
                appendPhotos(photos)
            }
        }
        // Ties the subscription to the view, so a recreated view subscribes once again instead of
        // twice.
        viewDisposables.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only view-bound subscriptions end here; page loads in compositeDisposable last until
        // onDestroy.
        viewDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same config check as onViewCreated; when it holds, the page is reset to 0, all page
        // subscriptions are disposed and the held photos cleared.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") != null) {
            sitePhotoVm.setPage(0)
            compositeDisposable.clear()
            compositeDisposable.dispose()
            loadMoreSubscription?.dispose()
            photos.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            //コメント画面へ
            REQ_MEDIA_CAPTURE, REQ_CAPTURE_PHOTO, REQ_MEDIA_IMAGE_PICKER -> {
                //カメラや写真撮影のインテントを一時的に保管する
                mediaKey = UUID.randomUUID().toString()
                // For REQ_CAPTURE_PHOTO the path held by MediaIntentHelper is parked in EXTRA_TEXT
                // instead of the returned data; the other two flows park the returned Intent as it
                // is.
                if (requestCode == REQ_CAPTURE_PHOTO) {
                    pendingIntents[mediaKey] = Intent().putExtra(Intent.EXTRA_TEXT, MediaIntentHelper.currentPhotoPath)
                } else {
                    pendingIntents[mediaKey] = data
                }
                pendingRequestCode = requestCode

                val intent = Intent(activity, CommentActivity::class.java)
                intent.putExtra("siteId", siteId)
                intent.putExtra("mediaKey", mediaKey)
                // REQ_COMMENT reads mediaKey back from this activity's result to find the parked
                // Intent.
                startActivityForResult(intent, REQ_COMMENT)
            }
            REQ_MEDIA_ALBUM -> {
                // An album pick with no data is dropped; otherwise its name and path open the
                // image picker, whose result comes back as REQ_MEDIA_IMAGE_PICKER and then goes
                // through the comment step.
                if (data == null) return
                val intent = Intent(activity, MediaImagePickerActivity::class.java)
                intent.putExtra("name", data.getStringExtra("name"))
                intent.putExtra("path",data.getStringExtra("path"))
                intent.putExtra("includeVideo", true)
                startActivityForResult(intent, REQ_MEDIA_IMAGE_PICKER)
            }
            REQ_COMMENT -> {
                if (data != null) {
                    val users = data.getParcelableArrayListExtra<Selection>("userList")
                    val comment = data.getStringExtra("comment") ?: ""
                    // With no mediaKey in the result nothing is enqueued and the parked Intent
                    // stays in the map.
                    data.getStringExtra("mediaKey")?.let {
                        mediaKey = it
                        enqueueUpload(users, comment)
                    }

                }
            }
        }
    }

    /**
     * Example: a picker result with images [a, b] calls uploadSelectedPhotos once with both paths;
     * afterwards pendingRequestCode is -1 and the entry for mediaKey is gone.
     */
    private fun enqueueUpload(users: List<Selection>?, comment: String) {
        // An unknown key returns at once, leaving pendingRequestCode and the held photos as they
        // were.
        val intent = pendingIntents[mediaKey] ?: return
        photos.clear()
        // While the queue is uploading it returns before the cleanup below, so the parked Intent
        // and request code are kept.
        if (queueVM.isUploading) return

        when (pendingRequestCode) {
            REQ_MEDIA_CAPTURE -> {
                // The content Uri is turned into a file path; a result without a data Uri throws
                // here.
                val filePaths = arrayListOf(mediaVm.getPathFromUri(intent.data!!))
                queueVM.uploadSelectedPhotos(users, comment, filePaths, userId, siteId, statusId)
            }
            REQ_CAPTURE_PHOTO -> queueVM.uploadSelectedPhotos(users, comment,
                arrayListOf(MediaIntentHelper.currentPhotoPath!!), userId, siteId, statusId)
            REQ_MEDIA_IMAGE_PICKER -> run {
                // A null or empty image list uploads nothing; the pending entry is still removed.
                val filePaths = intent.getStringArrayListExtra("images") ?: return@run
                if (filePaths.isEmpty()) return@run
                    queueVM.uploadSelectedPhotos(users, comment, filePaths, userId, siteId, statusId)
            }
        }

        pendingRequestCode = -1
        pendingIntents.remove(mediaKey)
        setLoading(false)
    }

    /**
     * Reuses the view model's list when it has one (asking only for updates), loads the first page
     * when it has none, and reloads page 1 from scratch when pendingReload is set. It then builds
     * new adapters and layout managers each time, so the observers are attached again to feed
     * them.
     */
    private fun loadPhotos() {
        if (!pendingReload) {
            if (sitePhotoVm.photoList.value != null) {
                sitePhotoVm.refreshPhotoListUpdates()
            } else {
                val subsc = sitePhotoVm.loadFirstPage(siteId, statusId)
                    .subscribe({}, {printError(it)})
                compositeDisposable.add(subsc)
            }
        } else {
            pendingReload = false
            sitePhotoVm.clearPhotos()
            val subsc = sitePhotoVm.loadPhotoPage(siteId, statusId, 1)
                .subscribe({}, {printError(it)})
            compositeDisposable.add(subsc)
        }


        requireView().findViewById<RecyclerView>(R.id.site_photo_list).hasFixedSize()
        // Keeps up to 60 off-screen item views, far above RecyclerView's default of 2, so
        // scrolling back rebinds less.
        requireView().findViewById<RecyclerView>(R.id.site_photo_list).setItemViewCacheSize(60)
        // Grid cells take a third of the screen width to match the span count of 3; on a
        // 1080-pixel screen each is 360 pixels wide. List items use a fixed 100.
        val imageWidth = getScreenWidth() / 3
        gridTypeListLayout = GridLayoutManager(activity, 3)
        gridTypeListAdapter = SitePhotoAdapter(requireActivity(), R.layout.site_photo_list_grid_item, imageWidth)
        listTypeListLayout = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listTypeListAdapter = SitePhotoAdapter(requireActivity(), R.layout.site_photo_list_list_item, 100)
        // Must run after both layout managers and adapters exist, since it picks one pair from the
        // saved preference.
        applyLayoutType()

        setupAdapterListeners()
        observeSitePhotos()
        setupRefresh()
        observeViewModels()

        // Temporary thumbnails saved in preferences are shown at the top; appendPhotos keeps only
        // this status.
        photos.clear()
        SitePhotoPreferences.getTemporaryThumbnails(requireContext())?.let(this::appendPhotos)
    }

    /**
     * Full width in pixels of the default display.
     */
    private fun getScreenWidth(): Int {
        val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        val size = Point().also(disp::getSize)
        return size.x
    }

    private fun observeSitePhotos() {
        sitePhotoVm.photoListUpdates.also {
            // loadPhotos can run more than once; removing old observers first keeps each update
            // from being appended twice.
            it.removeObservers(this)
            it.observe(this, androidx.lifecycle.Observer {
                if (it != null) {
                    gridTypeListAdapter.appendPhotos(it)
                    listTypeListAdapter.appendPhotos(it)
                }
            })
        }
    }

    private fun setupRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.site_photo_list_swipe_container).setOnRefreshListener {
            // The swipe spinner is hidden at once rather than tracking the reload.
            requireView().findViewById<SwipeRefreshLayout>(R.id.site_photo_list_swipe_container).isRefreshing = false
            reloadPhotos()
        }
    }

    /**
     * Clears both adapters and requests page 1; the photos arrive through photoListUpdates, while
     * temporary thumbnails are prepended right away.
     */
    private fun reloadPhotos() {
        loadMoreSubscription?.dispose()
        gridTypeListAdapter.clearPhotos()
        listTypeListAdapter.clearPhotos()

        val subsc = sitePhotoVm.loadPhotoPage(siteId, statusId, 1)
            .subscribe({}, {printError(it)})

        val tempPhotos = SitePhotoPreferences.getTemporaryThumbnails(requireContext())
        if (tempPhotos != null) {
            val fileNames = tempPhotos.map { it.media.orig_src }
            tempPhotos.toMutableList().removeAll { fileNames.contains(it.media.orig_src) }
            appendPhotos(tempPhotos)
        }

        compositeDisposable.add(subsc)
    }

    /**
     * Each shared LiveData is set back to null after handling, so a re-attached observer doesn't
     * act on the same value again.
     */
    private fun observeViewModels() {
        observerVm.selectedPhoto.also {
            it.removeObservers(this)
            it.observe(this, androidx.lifecycle.Observer {
                if (it != null) {
                    // Both adapters update with the photo replacePhoto returns, not the one
                    // received.
                    val photo = sitePhotoVm.replacePhoto(it)
                    gridTypeListAdapter.updatePhoto(photo)
                    listTypeListAdapter.updatePhoto(photo)
                    observerVm.setSelectedPhoto(null)
                }
            })
        }

        observerVm.photos.also {
            it.removeObservers(this)
            it.observe(this, androidx.lifecycle.Observer {
                if (it != null) {
                    // The adapters are replaced only when at least one photo belongs to this site
                    // and status; the next loadPhotos then reloads page 1.
                    val photo = it.find { it.site_id == siteId && it.status_id == statusId }
                    if (photo != null) {
                        updateAdapters(it)
                        pendingReload = true
                    }
                    observerVm.setPhotos(null)
                }
                photos.clear()
            })
        }

        observerVm.photoCount.also {
            it.removeObservers(this)
            it.observe(this, androidx.lifecycle.Observer {
                // A non-null value goes to removePhoto on the view model and both adapters, then
                // is reset.
                if (it != null) {
                    sitePhotoVm.removePhoto(it)
                    gridTypeListAdapter.removePhoto(it)
                    listTypeListAdapter.removePhoto(it)
                    observerVm.setPhotoCount(null)
                }
            })
        }

        queueVM.loading.also {
            it.removeObservers(this)
            it.observe(this, androidx.lifecycle.Observer {
                // Any false value, including one already held when the observer attaches, reloads
                // the list; null or true does nothing.
                if (it != null && !it) reloadPhotos()
            })
        }
    }

    /**
     * Both adapters open the same detail screen, so tapping works alike in either layout.
     */
    private fun setupAdapterListeners() {
        gridTypeListAdapter.listener = object : SitePhotoAdapter.OnPhotoClickListener {
            override fun onPhotoClick(photo: SitePhoto, list: List<SitePhoto>, index: Int) {
                openPhotoDetail(photo, list, index)
            }
        }
        listTypeListAdapter.listener = object : SitePhotoAdapter.OnPhotoClickListener {
            override fun onPhotoClick(photo: SitePhoto, list: List<SitePhoto>, index: Int) {
                openPhotoDetail(photo, list, index)
            }
        }
    }

    private fun openPhotoDetail(photo: SitePhoto, list: List<SitePhoto>, position: Int) {
        val bundle = Bundle().apply {
            putInt("siteId", siteId)
            putInt("statusId", statusId)
            putString("siteName", siteName)
            putParcelable("photo", photo)
            putInt("position", position)
            // The cast needs the adapter to pass an ArrayList; any other List type throws
            // ClassCastException.
            putParcelableArrayList("dataList", list as ArrayList<SitePhoto>)
        }
        val targetFragment = SitePhotoDetailFragment().apply {
            arguments = bundle
        }
        (activity as MainActivity).showFragment(targetFragment)
    }

    /**
     * Any saved value other than "grid", including none, selects the list pair and checks the
     * matching radio button.
     */
    private fun applyLayoutType() {
        val context = requireContext()
        val isGrid = SitePhotoPreferences.getSitePhotoListType(context) == "grid"
        val layoutManager: LinearLayoutManager
        val adapter: RecyclerView.Adapter<*>
        if (isGrid) {
            requireView().findViewById<RadioButton>(R.id.grid_view).isChecked = true
            layoutManager = gridTypeListLayout
            adapter = gridTypeListAdapter
        } else {
            requireView().findViewById<RadioButton>(R.id.list_view).isChecked = true
            layoutManager = listTypeListLayout
            adapter = listTypeListAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.site_photo_list).run {
            this.adapter = adapter
            this.layoutManager = layoutManager
            // Old scroll listeners are cleared so each switch leaves exactly one
            // EndlessScrollListener bound to the current layout manager.
            this.clearOnScrollListeners()
            this.addOnScrollListener(EndlessScrollListener(layoutManager, { loadNextPageIfNeeded() }))
        }
    }

    /**
     * Counts the grid adapter's items even in list mode. Example: 40 shown of 95 total requests
     * another page; at 95 nothing is requested.
     */
    private fun loadNextPageIfNeeded() {
        val count = gridTypeListAdapter.itemCount
        if (count < sitePhotoVm.totalCount.get()!!) {
            loadMoreSubscription = sitePhotoVm.loadPhotoPage(siteId, statusId, null)
                .subscribe({}, {printError(it)})
        }
    }

    private fun setupViewTypeToggle() {
        // Saves the chosen type before applyLayoutType reads it back.
        requireView().findViewById<RadioGroup>(R.id.list_view_type).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.grid_view -> SitePhotoPreferences.saveSitePhotoListType(requireContext(), "grid")
                R.id.list_view -> SitePhotoPreferences.saveSitePhotoListType(requireContext(), "list")
            }
            applyLayoutType()
        }
    }

    /**
     * 複数アップロードに対応
     */
    private fun appendPhotos(list: List<SitePhoto>) {
        // When the total is 0 the swipe container is made visible so the new photos can be seen.
        if (sitePhotoVm.totalCount.get() == 0) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.site_photo_list_swipe_container)
                .visibility = View.VISIBLE
        }

        // Photos of other statuses are dropped; three uploads of which two match statusId add two
        // rows to each adapter.
        val photos = list.filter { it.status_id == statusId }.toMutableList()
        gridTypeListAdapter.prependPhotos(photos)
        listTypeListAdapter.prependPhotos(photos)

        // Both layouts scroll to the top so the prepended photos are in view.
        gridTypeListLayout.scrollToPositionWithOffset(0, 0)
        listTypeListLayout.scrollToPositionWithOffset(0, 0)
        pendingReload = true
        // The total grows by the photos prepended, so it keeps step with the adapters' count.
        sitePhotoVm.totalCount.set((sitePhotoVm.totalCount.get()!! + photos.size))
    }

    /**
     * Replaces both adapters' contents with the given list and scrolls each to the top.
     */
    private fun updateAdapters(list: List<SitePhoto>) {
        gridTypeListAdapter.replacePhotos(list)
        gridTypeListLayout.scrollToPositionWithOffset(0, 0)
        listTypeListAdapter.replacePhotos(list)
        listTypeListLayout.scrollToPositionWithOffset(0, 0)
    }

    /**
     * False when the role is null or false.
     */
    private fun isUploadEnabled(): Boolean = siteAppConfig.sites.roles.site_photo_upload == true

    private fun setLoading(loading: Boolean) {
        // Sets the loading flag kept on the list view model.
        sitePhotoVm.loading.set(loading)
    }

    private fun showToast(text: String) {
        // Short toast placed at the bottom of the screen.
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.show()
    }
}
