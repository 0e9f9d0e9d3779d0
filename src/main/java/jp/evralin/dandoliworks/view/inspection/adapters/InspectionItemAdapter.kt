/*
 * Binds inspection items to rows of one shared layout and shows each row as a check box, a text
 * input or a three-state toggle, chosen by the item's value_type. Each row also gets a description
 * field, a horizontal image strip, required markers and a done marker. setItem replaces itemList
 * and rebinds every row. onBindViewHolder then runs the type setup, the common header, the
 * validation text, the sub-items and the done marker, in that order. Handlers get the holder, this
 * adapter and Ref holders. checkSendData validates a group list, writes failures to errorList
 * (read when rows are next bound) and calls either onValidate or onCreateSendData.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.InspectionItem
import jp.evralin.dandoliworks.domain.models.InspectionItemGroup
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import kotlin.jvm.internal.Ref

/**
 * errors is an initial error list that replaces errorList when a holder is created. editable
 * controls whether rows accept input, and isSitePhotoShow is passed on to each row's
 * SubImageAdapter.
 */
class InspectionItemAdapter constructor(
    private val errors: MutableList<Pair<Int, String>>?,
    private var number: Int,
    internal val editable: Boolean,
    private val isSitePhotoShow: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on first access and disposed in onDetachedFromRecyclerView.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Adapter positions index directly into this list, and setItem swaps it for a new list.
     */
    internal var itemList = mutableListOf<InspectionItem>()
    /**
     * Pairs of item id and message. checkSendData fills it, or onCreateViewHolder sets it to the
     * same object as the constructor's errors.
     */
    private var errorList = mutableListOf<Pair<Int, String>>()
    /**
     * Reassigned on every bind in initSubImage, so it holds the adapter of the row bound most
     * recently.
     */
    private lateinit var subImageAdapter: SubImageAdapter
    /**
     * Offsets row numbering across groups. With 5 items and groupNumber 2, the first row shows 5 *
     * 2 + 0 + 1 = 11.
     */
    var groupNumber = 0

    /**
     * When true, tapping the description field calls clearFocus instead of doing nothing.
     */
    var isKeyboardVisible: Boolean = false

    /**
     * Gives empty bodies to beforeTextChanged and afterTextChanged, so an implementation only
     * supplies onTextChanged.
     */
    interface ChangeWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    /**
     * Notifies the listener first, then makes the given view focusable in touch mode and requests
     * focus so focus moves onto it.
     */
    internal fun clearFocus(view: View) {
        listener?.onClearFocus(view)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    /**
     * Hides the soft keyboard for the window that owns the given view, with no flags.
     */
    internal fun closeKeyBoard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Every callback is made through a safe call, so nothing is reported while this is null.
     */
    var listener: Listener? = null
    internal var isDatePickerShown = false

    /**
     *
     * Validationエラーがあればリスナーに渡し、ない場合は送信データの作成をリスナーに依頼する
     *
     * @param groupList 送信されたデータ
     */
    fun checkSendData(groupList: List<InspectionItemGroup>, context: Context) {
        // Clearing first keeps results from an earlier call from surviving. When errorList is the
        // constructor's errors object, that list is emptied too.
        errorList.clear()

        // Used only for its side effects. A group whose SiteInspectionItem is null throws here.
        groupList.map { group ->
            group.SiteInspectionItem!!.forEach { item ->
                var validateMessage = ""
                var checkItem = false
                var checkImage = false
                // The value check runs only for required items that are not done, and a null
                // is_require throws. Types 1 and 2 fail on an empty value, and type 0 fails unless
                // checked is exactly true. Any other type is not value-checked.
                if (item.is_require!! && item.is_done != true) {
                    if (item.value_type == 1) {
                        val resource = context.resources
                        val message = resource.getString(R.string.validation_inspection_value)
                        if (item.value.isNullOrEmpty()) {
                            checkItem = true
                            validateMessage = message
                        }
                    }
                    if (item.value_type == 2) {
                        val resource = context.resources
                        val message = resource.getString(R.string.validation_inspection_value)
                        if (item.value.isNullOrEmpty()) {
                            checkItem = true
                            validateMessage = message
                        }
                    }
                    if (item.value_type == 0) {
                        val resource = context.resources
                        val message = resource.getString(R.string.validation_inspection_value)
                        if (item.checked != null) {
                            if (!item.checked!!) {
                                checkItem = true
                                validateMessage = message
                            }
                        } else {
                            checkItem = true
                            validateMessage = message
                        }
                    }
                }
                // A missing required image turns the message into the combined value-and-image
                // text if the value already failed, and into the image-only text otherwise.
                if (item.is_require_document && item.documents.isNullOrEmpty() && item.is_done != true) {
                    checkImage = true
                    validateMessage =
                        if (validateMessage.isNotEmpty()) {
                            val resource = context.resources
                            resource.getString(R.string.validation_inspection_value_image)
                        } else {
                            val resource = context.resources
                            resource.getString(R.string.validation_inspection_image)
                        }
                }

                // A missing required description picks a message from which earlier checks failed.
                // For example, value missing with images present gives the value-and-text message,
                // and nothing else missing gives the text-only message.
                if (item.is_require_description) {
                    if (item.description.isNullOrEmpty() && item.is_done != true) {
                        if (validateMessage.isNotEmpty()) {
                            validateMessage =
                                if (checkItem && checkImage) {
                                    val resource = context.resources
                                    resource.getString(R.string.validation_inspection_value_image_text)
                                } else if (checkItem && !checkImage) {
                                    val resource = context.resources
                                    resource.getString(R.string.validation_inspection_value_text)
                                } else if (!checkItem && checkImage) {
                                    val resource = context.resources
                                    resource.getString(R.string.validation_inspection_image_text)
                                } else {
                                    validateMessage
                                }
                        } else {
                            val resource = context.resources
                            validateMessage = resource.getString(R.string.validation_inspection_text)
                        }
                    }
                }
                // At most one entry per item, keyed by item.id, holding the combined message.
                var errorShowCheck = false
                if (validateMessage.isNotEmpty()) {
                    errorShowCheck = true
                }
                if (errorShowCheck) {
                    errorList.add(Pair(item.id, validateMessage))
                }
            }
        }
        // Exactly one of the two callbacks is made per call.
        if (errorList.isEmpty()) {
            listener?.onCreateSendData(groupList)
        } else {
            listener?.onValidate(errorList)
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     *
     * ViewTypeを返す
     *
     * @see R.layout.inspection_detail_item
     * @return viewType
     */
    override fun getItemViewType(position: Int): Int {
        // Unknown or null value types fall back to the toggle type 2.
        return when (itemList[position].value_type) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 2
        }
    }

    /**
     * Fires whenever the last row is bound, so it can be reported more than once while the user
     * scrolls.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position + 1 == itemCount) {
            listener?.onNumberingEnd(itemCount)
        }
        // Every holder comes from onCreateViewHolder, so this cast holds.
        when ((holder as SheetViewHolder).itemViewType) {
            0 -> setCheckBoxType(holder)

            1 -> setTextType(holder)

            2 -> setToggleType(holder)
        }

        // setSubItems runs after the type setup because, when not editable, it disables the input
        // and removes the tap and long-tap listeners that the type setup attached.
        setCommonView(holder)

        setValidationErrors(holder)

        setSubItems(holder)

        // Both branches always run, because recycled holders keep the tint and visibility of the
        // row they showed before.
        if (itemList[position].is_done == true) {
            setDoneIcon(holder)
        } else {
            resetDoneIcon(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The reference itself is assigned, not a copy, so checkSendData clearing errorList also
        // clears errors.
        if (errors != null && errors.isNotEmpty()) {
            errorList = errors
        }
        // All view types use one layout, and the setup methods switch parts on or off through
        // visibility.
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.inspection_detail_item, parent, false)
        return SheetViewHolder(view)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        compositeDisposable.dispose()
    }

    /**
     *
     * 平面図上のチェックボックスタイプのアイテムを設定する
     *
     * @param holder ViewHolder
     * @see circle 画像の変更
     * @see frame ViewのvisibleをgoneにするためにFrameLayoutで囲っている
     * @see checkRequire 必須項目に対するアイコンのvisivle
     */
    private fun setCheckBoxType(holder: SheetViewHolder) {
        // Values read at bind time and held in Ref objects, so the handlers built below share the
        // same holder objects.
        val itemDone = Ref.ObjectRef<Boolean?>().apply { element = itemList[holder.adapterPosition].is_done }
        val itemChecked = Ref.ObjectRef<Boolean?>().apply { element = itemList[holder.adapterPosition].checked }
        // A null checked shows as unchecked.
        holder.circle.setImageResource(if (itemChecked.element == true) R.drawable.ic_checked_true_22 else R.drawable.search_view_style)
        holder.frame.visibility = View.VISIBLE
        holder.texRequire.visibility = View.GONE
        holder.input.visibility = View.GONE
        // Only required items get a long-press handler. A null is_require throws.
        if (itemList[holder.adapterPosition].is_require!!) {
            holder.checkRequire.visibility = View.VISIBLE
            holder.longTapArea.setOnLongClickListener(CheckBoxLongClickListener(holder, itemChecked, itemDone, this))
        } else {
            holder.checkRequire.visibility = View.GONE
            holder.longTapArea.setOnLongClickListener(null)
        }
        // Done items get no tap handler on the check frame.
        if (itemDone.element == true) {
            holder.frame.setOnClickListener(null)
        } else {
            holder.frame.setOnClickListener(CheckBoxClickListener(holder, itemChecked, this))
        }
    }

    /**
     *
     * 平面図上のアイテム全てに適用されるViewをまとめたものを設定する
     *
     * @param holder ViewHolder
     */
    private fun setCommonView(holder: SheetViewHolder) {
        // Position within the whole sheet: list size times group number, plus the position, plus
        // one.
        holder.setNum.text = ((itemList.size * groupNumber) + holder.adapterPosition + 1).toString()
        holder.title.text = itemList[holder.adapterPosition].name
        holder.detail.text = itemList[holder.adapterPosition].note
        // The last row gets a black bottom line, and other rows get gray.
        if (itemCount == (holder.adapterPosition + 1)) {
            holder.bottom.setBackgroundColor(Color.BLACK)
        } else {
            holder.bottom.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.dndNormalGray))
        }

        // With an input date, the row shows the date in the format_hyphen pattern, followed by " /
        // company crew".
        if (itemList[holder.adapterPosition].input_date != null) {
            val resource = holder.view.context.resources
            val formatDate = resource.getString(R.string.format_hyphen)
            holder.date.text = DateFormatUtil.formatDate(itemList[holder.adapterPosition].input_date!!, formatDate)
            holder.date.append(" / " + itemList[holder.adapterPosition].input_crew_company + " " + itemList[holder.adapterPosition].input_crew)
            // Done items with an input date show the date but get no tap listener.
            if (itemList[holder.adapterPosition].is_done != null && itemList[holder.adapterPosition].is_done!!) {
                holder.dateTapArea.setOnClickListener(null)
                return
            }

            holder.dateTapArea.setOnClickListener(CommonViewClickListener(holder, this, holder))
        } else {
            // Placeholder text for rows with no input date.
            holder.date.text = "- / -"
            holder.dateTapArea.setOnClickListener(null)
        }
    }

    /**
     *
     * 必須アイコンの色を元に戻し、完了している旨を表すViewを非表示にする
     *
     * @param holder ViewHolder
     * @see setDoneIcon
     */
    private fun resetDoneIcon(holder: SheetViewHolder) {
        // Clearing the yellow tint is needed because holders are recycled from rows that may have
        // been done.
        holder.texRequire.colorFilter = null
        holder.checkRequire.colorFilter = null

        holder.requireImage.colorFilter = null
        holder.requireText.colorFilter = null

        holder.done.visibility = View.GONE
    }

    /**
     *
     * 必須アイテムの色を変え、完了している旨を表すViewを付ける
     *
     * @param holder ViewHolder
     */
    private fun setDoneIcon(holder: SheetViewHolder) {

        // All four required icons are tinted yellow to mark completion.
        holder.texRequire.setColorFilter(Color.YELLOW)
        holder.checkRequire.setColorFilter(Color.YELLOW)

        holder.requireImage.setColorFilter(Color.YELLOW)
        holder.requireText.setColorFilter(Color.YELLOW)

        holder.done.visibility = View.VISIBLE
        // Fills the inspection_write_done template with the input company and crew, in that order.
        holder.done.text = String.format(holder.view.context.resources.getString(R.string.inspection_write_done),
            itemList[holder.adapterPosition].input_crew_company,
            itemList[holder.adapterPosition].input_crew)
    }

    /**
     * Shows a three-state value held in value as a string: TOGGLE_PENDING, TOGGLE_OK and TOGGLE_NO
     * each get their own icon, and null shows the empty circle.
     */
    private fun setToggleType(holder: SheetViewHolder) {
        val itemDone = Ref.ObjectRef<Boolean?>().apply { element = itemList[holder.adapterPosition].is_done }
        val itemToggle = Ref.ObjectRef<String?>().apply { element = itemList[holder.adapterPosition].value }
        when (itemToggle.element) {
            null -> {
                holder.circle.setImageResource(R.drawable.search_view_style)
            }
            TOGGLE_PENDING -> {
                holder.circle.setImageResource(R.drawable.ic_minus_circle)
            }
            TOGGLE_OK -> {
                holder.circle.setImageResource(R.drawable.ic_ok_circle)
            }
            TOGGLE_NO -> {
                holder.circle.setImageResource(R.drawable.ic_cancel_circle)
            }
        }
        holder.frame.visibility = View.VISIBLE
        holder.texRequire.visibility = View.GONE
        holder.input.visibility = View.GONE
        // Only required items get a long-press handler.
        if (itemList[holder.adapterPosition].is_require!!) {
            holder.checkRequire.visibility = View.VISIBLE
            holder.longTapArea.setOnLongClickListener(InspectionItemToggleLongClickListener(holder, itemToggle, itemDone, this))
        } else {
            holder.checkRequire.visibility = View.GONE
            holder.longTapArea.setOnLongClickListener(null)
        }
        // Done items get no tap handler, so the toggle cannot be changed by tapping.
        if (itemDone.element == true) {
            holder.frame.setOnClickListener(null)
        } else {
            holder.frame.setOnClickListener(InspectionItemToggleClickListener(holder, itemToggle, itemDone, this))
        }
    }

    /**
     * テキスト入力タイプのアイテムを設定する
     *
     * @param holder ViewHolder
     * @see TextClickListener クリックされた時の処理
     * @see TextFocusListener
     * @see TextLongClickListener
     */
    private fun setTextType(holder: SheetViewHolder) {

        // Hides the check frame and shows the editable input filled with the item's value.
        val itemDone = Ref.ObjectRef<Boolean?>().apply { element = itemList[holder.adapterPosition].is_done }
        holder.frame.visibility = View.GONE
        holder.texRequire.visibility = View.VISIBLE
        holder.input.visibility = View.VISIBLE
        holder.input.setText(itemList[holder.adapterPosition].value)
        if (itemList[holder.adapterPosition].is_require!!) {
            holder.texRequire.visibility = View.VISIBLE
            holder.longTapArea.setOnLongClickListener(TextTypeLongClickListener(holder, this, itemDone))
        } else {
            holder.texRequire.visibility = View.GONE
            holder.longTapArea.setOnLongClickListener(null)
        }
        // A done item's input is disabled and loses its click, focus and long-click handlers.
        // Otherwise it is re-enabled and gets click and focus handlers that share itemDone.
        if (itemDone.element == true) {
            holder.input.isFocusable = false
            holder.input.isEnabled = false
            holder.input.setOnClickListener(null)
            holder.input.onFocusChangeListener = null
            holder.input.setOnLongClickListener(null)
        } else {
            holder.input.isFocusable = true
            holder.input.isEnabled = true
            holder.input.setOnClickListener(TextTypeClickListener(holder, this, itemDone))
            holder.input.onFocusChangeListener = InspectionItemTextFocusListener(holder, this, itemDone)
        }
    }

    /**
     * Hides the message first, then shows it when any entry's id matches the item. With several
     * matches, the text ends as the last matching message.
     */
    private fun setValidationErrors(holder: SheetViewHolder) {
        if (errorList.isNotEmpty()) {
            holder.validate.visibility = View.GONE
            errorList.forEach { error ->
                if (error.first == itemList[holder.adapterPosition].id) {
                    holder.validate.visibility = View.VISIBLE
                    if (!holder.validate.text.isBlank()) {
                        holder.validate.append("\n")
                    }
                    holder.validate.text = error.second
                }
            }
        } else {
            holder.validate.visibility = View.GONE
        }
    }

    /**
     * addShow is false when documents is null or holds exactly 5 entries. For example, 3 documents
     * gives true. A new adapter and a horizontal layout manager are made on every bind.
     */
    private fun initSubImage(holder: SheetViewHolder) {
        val addShow = itemList[holder.adapterPosition].documents != null &&
            itemList[holder.adapterPosition].documents!!.size != 5
        subImageAdapter = SubImageAdapter(editable, addShow, isSitePhotoShow)
        holder.subImageRecycler.adapter = subImageAdapter
        holder.subImageRecycler.setHasFixedSize(true)
        val subImageLayoutManager = LinearLayoutManager(holder.view.context)
        subImageLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        holder.subImageRecycler.layoutManager = subImageLayoutManager
        if (itemList[holder.adapterPosition].documents != null) {
            subImageAdapter.setItem(itemList[holder.adapterPosition].documents!!)
        }
        // Read-only rows get no listener on the image strip.
        if (!editable) return
        subImageAdapter.listener = SubImageListener(holder, this, holder)
    }

    /**
     * Shows the description text with its required marker when is_require_description is set.
     */
    private fun setSubText(holder: SheetViewHolder) {
        holder.subText.visibility = View.VISIBLE
        holder.subText.text = itemList[holder.adapterPosition].description
        if (itemList[holder.adapterPosition].is_require_description) {
            holder.requireText.visibility = View.VISIBLE
        } else {
            holder.requireText.visibility = View.GONE
        }
        // Not editable or done: the field is disabled and no handlers are attached.
        if (!editable || itemList[holder.adapterPosition].is_done == true) {
            holder.subText.isEnabled = false
            return
        }
        holder.subText.isEnabled = true

        // While the keyboard is up, a tap on the field moves focus via clearFocus.
        holder.subText.setOnClickListener {
            if (isKeyboardVisible) {
                clearFocus(it)
            }
        }

        holder.subText.onFocusChangeListener = SubTextFocusListener(holder, this)
    }

    /**
     * Hides both the description field and its required marker for items that allow no
     * description.
     */
    private fun resetSubText(holder: SheetViewHolder) {
        holder.subText.visibility = View.GONE
        holder.requireText.visibility = View.GONE
    }

    /**
     * Shows the image strip and its line, with the required icon only when is_require_document is
     * set.
     */
    private fun setSubImage(holder: SheetViewHolder) {
        holder.subImageContainer.apply {
            visibility = View.VISIBLE
        }
        holder.subImageBottomLine.visibility = View.VISIBLE
        if (itemList[holder.adapterPosition].is_require_document) {
            holder.requireImage.visibility = View.VISIBLE
        } else {
            holder.requireImage.visibility = View.GONE
        }
        if (!editable || itemList[holder.adapterPosition].is_done == true) {
        }
    }

    @SuppressLint("InflateParams")
    private fun setSubItems(holder: SheetViewHolder) {
        // True when the item allows or requires a description or documents. The same Ref objects
        // are handed to both save functions and the add-button handler.
        val isDescription = Ref.BooleanRef()
        val isDocument = Ref.BooleanRef()
        if (itemList[holder.adapterPosition].is_require_description
            || itemList[holder.adapterPosition].enabled_description
        ) {
            isDescription.element = true
            setSubText(holder)
        } else {
            resetSubText(holder)
        }
        // Runs for every row, even when the image container is hidden below.
        initSubImage(holder)
        if (itemList[holder.adapterPosition].is_require_document
            || itemList[holder.adapterPosition].enabled_documents
        ) {
            isDocument.element = true
            setSubImage(holder)
        } else {
            holder.requireImage.visibility = View.GONE
            holder.subImageContainer.visibility = View.GONE
            holder.subImageBottomLine.visibility = View.GONE
        }

        val textLongClick =
            SubTextSaveFunction(holder, this, isDescription, isDocument, holder)

        val imageLongClick =
            SubItemsSaveFunction(holder, this, isDescription, isDocument, holder)

        // When editable, the add button shows unless the item is done. When not editable, input is
        // disabled and the tap and long-tap handlers set by the type setup are removed.
        if (editable) {
            if (itemList[holder.adapterPosition].is_done == true) {
                holder.add.visibility = View.GONE
            } else {
                holder.add.visibility = View.VISIBLE
            }
            holder.add.setOnClickListener(
                SheetItemClickListener(
                    holder,
                    imageLongClick,
                    textLongClick,
                    this,
                    isDescription,
                    isDocument
                )
            )
            holder.input.isEnabled = true
        } else {
            holder.input.isEnabled = false
            holder.add.visibility = View.GONE
            holder.longTapArea.setOnLongClickListener(null)
            holder.frame.setOnClickListener(null)
        }
    }

    /**
     * Looks up every child view once when the holder is created, and binds reuse these references.
     */
    class SheetViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val setNum: TextView = view.findViewById(R.id.sheet_number)
        val title: TextView = view.findViewById(R.id.sheet_title)
        val detail: TextView = view.findViewById(R.id.sheet_detail)
        val checkRequire: ImageView = view.findViewById(R.id.sheet_check_require)

        val frame: FrameLayout = view.findViewById(R.id.sheet_frame)
        val circle: ImageView = view.findViewById(R.id.sheet_img)

        val texRequire: ImageView = view.findViewById(R.id.sheet_tex_require)
        val input: EditText = view.findViewById(R.id.sheet_input)
        val validate: TextView = view.findViewById(R.id.sheet_validate)

        val add: ImageView = view.findViewById(R.id.sheet_add)
        val addLine: View = view.findViewById(R.id.sheet_add_line)

        val date: TextView = view.findViewById(R.id.sheet_date)
        val bottom: View = view.findViewById(R.id.sheet_bottom_line)

        val subImageContainer: LinearLayout = view.findViewById(R.id.sheet_sub_image_container)
        val subImageRecycler: RecyclerView = view.findViewById(R.id.sheet_sub_image_recycler)
        val requireImage: ImageView = view.findViewById(R.id.sheet_sub_image_require)
        val subImageBottomLine: View = view.findViewById(R.id.sheet_sub_image_line)

        val subText: TextView = view.findViewById(R.id.sheet_sub_text)
        val requireText: ImageView = view.findViewById(R.id.sheet_sub_text_require)

        val done: TextView = view.findViewById(R.id.sheet_done)

        val longTapArea: FrameLayout = view.findViewById(R.id.sheet_long_tap_area)
        val dateTapArea: LinearLayout = view.findViewById(R.id.sheet_linear)
    }

    /**
     * Callbacks to the host. onValidate gets errors as item-id and message pairs, and
     * onNumberingEnd gets the row count.
     */
    interface Listener {
        fun onDeleteSubImage(imagePosition: Int, itemPosition: Int)
        fun onClearFocus(view: View)
        fun onValidate(errors: MutableList<Pair<Int, String>>)
        fun onCreateSendData(groups: List<InspectionItemGroup>)
        fun onSave(inspectionResultId: Int, checked: Boolean?, valueText: String?, isDone: Boolean?, date: String?, enabledDocuments: Boolean?, enabledDescription: Boolean?, description: String?)
        fun onClickAddSubImage(item: InspectionItem)
        fun onNumberingEnd(count: Int)
        fun onKeyboardVisible(visible: Boolean)
    }

    /**
     * The TOGGLE values are compared against an item's value string, and the TYPE values match the
     * results of getItemViewType.
     */
    companion object {
        const val TYPE_CHECK = 0
        private const val TYPE_TEXT = 1
        private const val TOGGLE_PENDING = "0"
        private const val TOGGLE_OK = "1"
        private const val TOGGLE_NO = "2"
        private const val TYPE_TOGGLE = 2
        private const val TYPE_SUB_DOCUMENT = 3
        private const val TYPE_SUB_DESCRIPTION = 4
        private const val TIMEOUT_MILLS: Long = 1000L
    }

    /**
     * A null list throws. The list is copied with toMutableList, and groupNumber is set before the
     * rebind so row numbers use the new offset.
     */
    fun setItem(list: List<InspectionItem>?, groupNumber: Int) {
        this.groupNumber = groupNumber
        itemList.clear()
        itemList = list!!.toMutableList()
        notifyDataSetChanged()
    }
}
