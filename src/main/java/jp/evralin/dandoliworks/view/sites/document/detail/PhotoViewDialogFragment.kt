/*
 * Full-screen dialog that shows one image in a zoomable PhotoView, taken only from Glide's cache.
 * In onAttach it reads the cached "sites" config and closes itself if none exists. onCreateDialog
 * builds a black full-screen window with a slide animation, and onActivityCreated stretches that
 * window to match its parent. onCreateView reads "imageUri" and "documentMimeType" from the
 * arguments. onViewCreated loads the image and wires three actions: a downward fling, a close
 * button and a share button. The share button hands off to the target SiteDocumentDetailFragment's
 * openDocumentMedia, with the progress bar shown for the duration.
 */
package jp.evralin.dandoliworks.view.sites.document.detail

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.github.chrisbanes.photoview.PhotoView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel

class PhotoViewDialogFragment :DialogFragment(){
    /**
     * Set in onAttach from the host activity's ViewModel, so the cached config is shared with
     * other fragments of that activity.
     */
    private lateinit var appConfigVm: AppConfigViewModel
    private var imageUri: String? = ""
    private var documentMimeType: String? = ""

    /**
     * アクティビティ生成完了時のコールバック
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.apply {
            window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                // Assigning the edited attributes back to the window applies the new size.
                window?.attributes = this
            }
        }
    }

    /**
     * ダイアログアタッチ時のコールバック
     * @param context Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        val appConfig = appConfigVm.getCachedConfig("sites")
        when (appConfig) {
            null -> {
                // Without a cached "sites" config the dialog closes itself.
                dismiss()
            }
        } // appの設定がない時閉じる
    }


    /**
     * ダイアログ生成時のコールバック
     * @param savedInstanceState 保存情報
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.setWindowAnimations(R.style.SlideToBottom_Window)


        return dialog
    }

    /**
     * ダイアログView生成時のコールバック
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState 保存情報
     * @return View?
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments must be set before showing, or the !! throws; a missing key just yields null.
        imageUri = this.arguments!!.getString("imageUri")
        documentMimeType = this.arguments!!.getString("documentMimeType")
        return inflater.inflate(R.layout.site_document_photo_view_fragment, container, false)
    }

    /**
     * ダイアログView生成後のコールバック
     * @param view View
     * @param savedInstanceState 保存情報
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onlyRetrieveFromCache(true) means a cache miss makes the load fail instead of fetching,
        // so the image appears only if Glide cached it earlier.
        GlideApp.with(activity!!).load(imageUri )
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).onlyRetrieveFromCache(true)
            .placeholder(R.drawable.ic_splash)
            .into(requireView().findViewById<PhotoView>(R.id.photo_view))
        // 下方向へ400px以上フリックしたら閉じる
        requireView().findViewById<PhotoView>(R.id.photo_view).setOnSingleFlingListener { e1, e2, velocityX, velocityY ->
            val diffY = e1.y - e2.y
            // Example: press at y=200, release at y=650 gives diffY=-450, and 450 ≥ 400 passes.
            // Because 200 < 650, the fling went down and the dialog closes. An upward fling of the
            // same length passes this check but not the next one.
            if (Math.abs(diffY) >= 400) {
                if(Math.abs(e1.y) < Math.abs(e2.y)){
                    dismiss()
                }
            }
            // Returning true consumes every fling, whether or not it closes the dialog.
            true
        }

        requireView().findViewById<ImageView>(R.id.close_photo_view_button).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.share_photo_button).setOnClickListener {
            (targetFragment as SiteDocumentDetailFragment).apply {
                // The label is needed because inside apply a bare view would resolve to the target
                // fragment's view.
                this@PhotoViewDialogFragment.view?.findViewById<ProgressBar>(R.id.progress_bar)?.let{
                    it.visibility = View.VISIBLE
                }
                // The callback hides the bar again once openDocumentMedia reports back; INVISIBLE
                // keeps its layout space.
                openDocumentMedia {
                    this@PhotoViewDialogFragment.view?.findViewById<ProgressBar>(R.id.progress_bar)?.let{
                        it.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
