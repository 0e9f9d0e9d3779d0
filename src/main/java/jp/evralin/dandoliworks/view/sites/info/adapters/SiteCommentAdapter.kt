/*
 * Binds a list of site comments into RecyclerView cards. Each card shows the author, date, text
 * and company, a nested recipient list, up to five icons of users who marked the comment seen, and
 * an optional three-column grid of attached images. setComments replaces the whole list,
 * clearComments empties it, and toggleMitayo edits the held Comment in place before redrawing one
 * row. User actions do not change data here; they go to the CommentActionListener. That includes
 * edit and delete, chosen from a CommentEditDialog that opens only on the current user's own
 * comments and only while busy is false.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.AttachedFile
import jp.evralin.dandoliworks.domain.models.Comment
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.To
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.view.sites.info.CommentEditDialog
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlin.math.min

class SiteCommentAdapter(
    private val context: Context?,
    private val currentUserId: String,
    private val fragmentManager: FragmentManager,
    private val defaultIconUrl: String?
) :
    RecyclerView.Adapter<SiteCommentAdapter.CommentViewHolder>() {

    /**
     * Holds the adapter's own mutable copy, so toggleMitayo can edit items and clearComments can
     * empty it without touching the caller's list.
     */
    private var comments: MutableList<Comment> = mutableListOf()
    /**
     * While true, taps on the user's own comment do not open the edit dialog; it is read when the
     * tap happens, not when the row is bound.
     */
    var busy: Boolean = false
    /**
     * Receives every user action; each call goes through ?. so a null listener makes taps do
     * nothing.
     */
    var listener: CommentActionListener? = null

    interface CommentActionListener {
        fun onToAllClick(tos: List<To>)
        fun onMitayoAdd(commentId: String, position: Int)
        fun onMitayoRemove(commentId: String, position: Int)
        fun onMitayoCountClick(commentId: String)
        fun onCommentEdit(
            id: String,
            comment: String,
            selections: java.util.ArrayList<Selection>,
            attachedImages: java.util.ArrayList<AttachedFile>
        )
        fun onCommentDelete(commentId: String)
        fun onAttachedImageClick(index: Int, position: Int)
    }

    /**
     * Copies the given list and redraws every row, since no per-item difference is computed.
     */
    fun setComments(comments: List<Comment>) {
        this.comments = comments.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Loading is launched on the UI coroutine dispatcher; context must be non-null by then or the
     * !! throws inside the coroutine.
     */
    private fun loadImage(url: String, view: ImageView) {
        launch(UI) {
            ImageLoader.loader.load(url, view, this@SiteCommentAdapter.context!!, null)
        }
    }

    /**
     * Flips the seen flag and keeps the count in step: a done comment with count 3 becomes not
     * done with 2, and the reverse adds one. Only that row is redrawn, which also refreshes its
     * count text and icons.
     */
    fun toggleMitayo(pos: Int) {
        if (comments[pos].is_mitayo_done) {
            comments[pos].is_mitayo_done = false
            comments[pos].mitayo_count--
        } else {
            comments[pos].is_mitayo_done = true
            comments[pos].mitayo_count++
        }
        notifyItemChanged(pos)
    }

    /**
     * 「みたよ」したユーザーのアイコンと「みたよ」マークを表示する。
     */
    private fun bindMitayoIcons(holder: CommentViewHolder, position: Int) {
        // The five icon slots in layout order; index 0 is the first slot shown.
        val mitayoIcons: List<ImageView?> = listOf(
            holder.view.findViewById<ImageView>(ViewIds.comment_mitayo_icon1),
            holder.view.findViewById<ImageView>(ViewIds.comment_mitayo_icon2),
            holder.view.findViewById<ImageView>(ViewIds.comment_mitayo_icon3),
            holder.view.findViewById<ImageView>(ViewIds.comment_mitayo_icon4),
            holder.view.findViewById<ImageView>(ViewIds.comment_mitayo_icon5)
        )
        // A count of zero hides all five slots but keeps their space, since INVISIBLE is used
        // rather than GONE.
        if (comments[position].mitayo_count == 0) {
            //表示する必要なし
            mitayoIcons.forEach {
                it?.visibility = View.INVISIBLE
            }
        } else if (comments[position].mitayo_count == 1) {
            // With a count of one but no seen list, the default icon fills the first slot, so
            // defaultIconUrl must be non-null in that case.
            if (comments[position].mitayo == null || comments[position].mitayo!!.isEmpty()) {
                //みたよ一覧が空の場合は既定のアイコンを表示する
                loadImage(defaultIconUrl!!, mitayoIcons[0]!!)
            } else {
                comments[position].mitayo?.forEach {
                    loadImage(it.user_icon_url, mitayoIcons[0]!!)
                }
            }
            // Only the first slot is shown for a single seen user.
            for ((index, icon) in mitayoIcons.withIndex()) {
                if (index == 0) {
                    icon?.visibility = View.VISIBLE
                } else {
                    icon?.visibility = View.INVISIBLE
                }
            }
        } else if (comments[position].mitayo_count >= 2) {
            //2人以上みたよしてくれた場合
            val maxVisibleSize: Int = mitayoIcons.size
            // Caps the shown icons at five: a count of 8 shows five slots, a count of 3 shows
            // three.
            val currentVisibleSize: Int =
                min(comments[position].mitayo_count, maxVisibleSize)
            for ((index, icon) in mitayoIcons.withIndex()) {
                if (index < currentVisibleSize) {
                    icon?.visibility = View.VISIBLE
                } else {
                    icon?.visibility = View.INVISIBLE
                }
            }
            // Entries past the visible count are skipped, so extra list items load nothing.
            comments[position].mitayo?.forEachIndexed { index, five ->
                if (index < currentVisibleSize) {
                    loadImage(five.user_icon_url, mitayoIcons[index]!!)
                }
            }
            //みたよ一覧が1件足りない場合は最後のアイコンに既定のアイコンを表示する
            if (comments[position].mitayo?.size == currentVisibleSize - 1) {
                // Covers a list one entry short of the count: a count of 3 with two entries loads
                // those into slots 0 and 1 and the default icon into slot 2.
                loadImage(defaultIconUrl!!, mitayoIcons[currentVisibleSize - 1]!!)
            }
        }

        //ここからみたよマークの色を変える
        if (comments[position].is_mitayo_done) {
            // Both branches set the same drawable; only the tint differs, none when the user has
            // marked the comment and gray when not.
            holder.view.findViewById<ImageView>(ViewIds.mitayo)?.setImageResource(
                R.drawable.ic_mitayo
            )
            holder.view.findViewById<ImageView>(ViewIds.mitayo)?.setColorFilter(null)
            // In the done state a tap on the icon frame reports onMitayoAdd with this row's id and
            // the position captured at bind time.
            holder.view.findViewById<FrameLayout>(ViewIds.comment_mitayo_icon_frame)
                ?.setOnClickListener {
                    listener?.onMitayoAdd(comments[position].id, position)
                }
            holder.view.findViewById<TextView>(ViewIds.comment_mitayo_count)
                ?.setOnClickListener {
                    listener?.onMitayoCountClick(comments[position].id)
                }
        } else {
            holder.view.findViewById<ImageView>(ViewIds.mitayo)?.setImageResource(
                R.drawable.ic_mitayo
            )
            holder.view.findViewById<ImageView>(ViewIds.mitayo)?.setColorFilter(Color.GRAY)
            // In the not-done state the frame tap reports onMitayoRemove; the count text opens the
            // seen-user list the same way in both states.
            holder.view.findViewById<FrameLayout>(ViewIds.comment_mitayo_icon_frame)
                ?.setOnClickListener {
                    listener?.onMitayoRemove(comments[position].id, position)
                }
            holder.view.findViewById<TextView>(ViewIds.comment_mitayo_count)
                ?.setOnClickListener {
                    listener?.onMitayoCountClick(comments[position].id)
                }
        }
    }

    /**
     * コメントを編集するためのダイアログを表示する。
     */
    private fun showEditDialog(position: Int) {
        // The dialog's callbacks close it first and then read the comment at the position captured
        // when the card was bound.
        val dialog = CommentEditDialog().apply {
            listener = object : CommentEditDialog.CommentEditListener {
                override fun onEditClick() {
                    dismiss()
                    // 宛先を選択済みの選択肢へ変換する。
                    val selections = comments[position].to.map {
                        // Each recipient becomes a pre-selected Selection; its id must parse as an
                        // Int and its company must be non-null, or the edit throws.
                        Selection(
                            it.id.toInt(),
                            it.name,
                            it.company!!.name,
                            true
                        )
                    } as ArrayList<Selection>
                    // Hands over the current content, the pre-selected recipients and the attached
                    // files so the edit screen can start from the existing comment.
                    this@SiteCommentAdapter.listener?.onCommentEdit(
                        comments[position].id,
                        comments[position].content,
                        selections,
                        comments[position].attached_files as ArrayList<AttachedFile>
                    )
                }

                override fun onCancelClick(dialog: DialogFragment) {
                    dismiss()
                }

                override fun onDeleteClick() {
                    dismiss()
                    // Only the id is forwarded; this adapter does not remove the row itself.
                    this@SiteCommentAdapter.listener?.onCommentDelete(comments[position].id)
                }
            }
        }

        // ダイアログを表示する。
        dialog.show(fragmentManager, "SiteCommentEditDialogFragment")
    }

    /**
     * Reveals the image grid and its two companion views only when files exist. onBindViewHolder
     * hides all three beforehand, so a recycled card does not keep another comment's images.
     */
    private fun showAttachedImages(view: View, position: Int) {
        if (comments[position].attached_files.isEmpty()) return
        view.findViewById<RecyclerView>(ViewIds.comment_image_recycler)?.visibility =
            View.VISIBLE
        view.findViewById<View>(ViewIds.view4)?.visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.textView2)?.visibility = View.VISIBLE
        // 登録されている画像があればグリッド表示する。
        val imageAdapter = CommentImageGridAdapter()
        // Three columns per row, so seven images take three rows.
        val layoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(view.context, 3)
        view.findViewById<RecyclerView>(ViewIds.comment_image_recycler)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = imageAdapter
        }
        // Gives the grid its own copy of the file list.
        imageAdapter.setImages(comments[position].attached_files.toList())
        // グリッド内のアイテムがクリックされたときの処理をセットする。
        imageAdapter.setClickListener(object : CommentImageGridAdapter.OnGridImageClickListener {
            override fun onGridImageClick(index: Int) {
                // Reports both the tapped image's index within the grid and the comment's position
                // in this list.
                listener?.onAttachedImageClick(index, position)
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommentViewHolder {
        // Inflates without attaching, because RecyclerView attaches the row itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.site_comment_item, parent, false)
        return CommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, @SuppressLint("RecyclerView") posi: Int) {
        // Every field below is set on each bind, since a recycled view still holds the previous
        // comment's values.
        loadImage(comments[posi].user_icon_url, holder.view.findViewById<ImageView>(ViewIds.comment_icon))

        holder.view.findViewById<TextView>(ViewIds.comment_user_name)?.text =
            comments[posi].user_name

        holder.view.findViewById<TextView>(ViewIds.comment_date)?.text =
            comments[posi].created

        holder.view.findViewById<TextView>(ViewIds.comment_comment)?.text =
            comments[posi].content

        holder.view.findViewById<TextView>(ViewIds.comment_office)?.text =
            comments[posi].company_name

        // A new recipient adapter and layout manager are created on every bind rather than reused.
        val toAdapter = CommentToAdapter()
        toAdapter.setToList(comments[posi].to)
        holder.view.findViewById<RecyclerView>(ViewIds.comment_to_recycler)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteCommentAdapter.context)
            adapter = toAdapter
        }

        // Ten or more recipients show the show-all button, which hands the full recipient list to
        // the listener. Fewer recipients hide it with GONE so it takes no space.
        if (comments[posi].toCount >= 10) {
            holder.view.findViewById<TextView>(ViewIds.comment_to_all_button)?.visibility =
                View.VISIBLE
            holder.view.findViewById<TextView>(ViewIds.comment_to_all_button)
                ?.setOnClickListener {
                    listener?.onToAllClick(comments[posi].to)
                }
        } else {
            holder.view.findViewById<TextView>(ViewIds.comment_to_all_button)?.visibility =
                View.GONE
        }

        bindMitayoIcons(holder, posi)

        // Editing opens only for comments created by the current user, either from a card click or
        // from a finger lifted on the recipient list.
        if (comments[posi].created_user_id == currentUserId) {
            // Returning false leaves the touch unconsumed, so the recipient list still gets its
            // own scrolling and touch handling.
            holder.view.findViewById<RecyclerView>(ViewIds.comment_to_recycler)?.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP && !busy) {
                    showEditDialog(posi)
                }
                false
            }

            holder.view.findViewById<CardView>(ViewIds.comment_card)?.setOnClickListener {
                if (!busy) {
                    showEditDialog(posi)
                }
            }

        } else {
            // Another user's comment drops the card click and the recipients' touch listener, so a
            // recycled card from the user's own comment cannot open the editor.
            holder.view.findViewById<CardView>(ViewIds.comment_card)?.setOnClickListener(null)
            holder.view.findViewById<RecyclerView>(ViewIds.comment_to_recycler)?.setOnTouchListener(null)
        }

        // The count is inserted into a format string resource, so where it appears depends on that
        // resource's text.
        holder.view.findViewById<TextView>(ViewIds.comment_mitayo_count)?.text =
            String.format(
                holder.view.context.resources.getString(R.string.common_mitayo),
                comments[posi].mitayo_count.toString()
            )

        // Reset to hidden on each bind; showAttachedImages turns them back on only if this comment
        // has files.
        holder.view.findViewById<RecyclerView>(ViewIds.comment_image_recycler)?.visibility =
            View.GONE
        holder.view.findViewById<View>(ViewIds.view4)?.visibility = View.GONE
        holder.view.findViewById<TextView>(ViewIds.textView2).visibility = View.GONE

        showAttachedImages(holder.view, posi)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    /**
     * Empties the held list in place and redraws all rows.
     */
    fun clearComments() {
        comments.clear()
        notifyDataSetChanged()
    }

    /**
     * Holds only the row view; every child view is looked up again with findViewById on each bind.
     */
    class CommentViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
