/*
 * Shows a markdown page whose URL and title come from the fragment arguments "url" and "title",
 * but only when a cached "profiles" config exists; without one it clears the back stack and shows
 * the site list. Otherwise it attaches a plain stylesheet and loads the page: on API levels up to
 * KitKat the text is downloaded by fetchMarkdownAsync and then loaded on the UI thread, while
 * newer devices let the view load the URL itself. It swaps the activity's action menu for a back
 * action and locks the navigation drawer.
 */
package jp.evralin.dandoliworks.view.settings

import android.os.Build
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
import androidx.lifecycle.ViewModelProviders
import br.tiagohm.markdownview.MarkdownView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.repositories.abstracts.TLSSocketFactory
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.TrustManagerHelper
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

class ProfileFragment : BaseViewFragment() {
    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var profileViewModel: SitePhotoViewModel2
    override fun getTitle(): String = "profiles"
    /**
     * Set from the "url" argument in onCreateView; getString yields null if that key is absent.
     */
    private var url: String? = ""
    private var pageTitle: String? = ""

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first because the action menu view is owned by the activity and may still hold
        // the previous screen's items.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // arguments!! requires the caller to attach a Bundle before this fragment is shown.
        url = arguments!!.getString("url")
        pageTitle = arguments!!.getString("title")
        activity!!.setTitle(pageTitle)

        appConfigVm =
            ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        profileViewModel =
            ViewModelProviders.of(activity!!).get(SitePhotoViewModel2::class.java)

        setHasOptionsMenu(true)

        // Clicks on the activity-level menu view reach this fragment only through this forwarding.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }

        return inflater.inflate(R.layout.markdown_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Popping inclusively with a null name empties the whole back stack before the site list
        // is shown.
        if (appConfigVm.getCachedConfig("profiles") == null) {
            (activity as MainActivity).backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            // The stylesheet is attached before either load path runs.
            view.findViewById<MarkdownView>(R.id.markdown).addStyleSheet(br.tiagohm.markdownview.css.styles.PlainStyle())
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // Older devices download the text in the background and render it on the UI thread
                val markdownDeferred = fetchMarkdownAsync(url!!)
                // await suspends this UI coroutine instead of blocking the main thread while the
                // download runs.
                launch(UI) {
                    val markdown = markdownDeferred.await()
                    // The view is looked up again at completion time; if the fragment's view is
                    // gone by then, the safe calls skip the load.
                    this@ProfileFragment.view?.findViewById<MarkdownView>(R.id.markdown)?.loadMarkdown(markdown)
                }
            } else {
                // On newer devices the view fetches the URL itself, so fetchMarkdownAsync is not
                // used on this branch.
                view.findViewById<MarkdownView>(R.id.markdown).loadMarkdownFromUrl(url)
            }

            activity?.apply {
                findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
                // Hides the drawer button and toolbar edit button and locks the drawer closed,
                // leaving the back action as the way out.
                findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
                findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }
    }
    /**
     * Resolves to the page text on a successful response, to "" when the response is unsuccessful
     * or has no body, and to the network error string on an I/O failure, or "" if the fragment is
     * detached by then.
     */
    private fun fetchMarkdownAsync(url: String) = async {
        var returnString = ""
        val request = Request.Builder()
            .url(url)
            .build()

        // Turns the callback-based enqueue into a return value: this coroutine's worker thread
        // waits on the latch until one of the two callbacks counts it down.
        val latch = CountDownLatch(1)
        (if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The client is restricted to MODERN_TLS connection specs and given TLSSocketFactory
            // with the helper's trust manager; both branches use 30-second connect and read
            // timeouts.
            OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectionSpecs(listOf(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()))
                .sslSocketFactory(TLSSocketFactory(), TrustManagerHelper.trustManager())
        } else {
            OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
        }).build()
            .newCall(request).enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Runs on an OkHttp thread and reads the fragment's resources only while the
                    // fragment is still attached.
                    returnString = context?.getString(R.string.network_error_msg) ?: returnString
                    latch.countDown()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // use closes the response, successful or not, and the finally releases the
                        // latch even if reading the body throws, so await cannot be left waiting.
                        response.use {
                            response.takeIf { it.isSuccessful }?.run {
                                val page = body()?.charStream()
                                // readText pulls the whole body into one string; a null body
                                // leaves "".
                                returnString = page?.use { it.readText() } ?: ""
                            }
                        }
                    } finally {
                        latch.countDown()
                    }
                }
            })
        latch.await()
        // returnString is written on the OkHttp callback thread and read here only after await
        // returns, and the latch orders that write before this read.
        return@async returnString
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
