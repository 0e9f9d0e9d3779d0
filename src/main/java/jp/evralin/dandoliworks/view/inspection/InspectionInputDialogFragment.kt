/*
 * Shows a modal text-input dialog whose layout and title depend on the "inputType" argument.
 * "singleLine" uses the single-line layout with the caller's "title"; any other value uses the
 * multi-line layout titled with the common comment string. The "text" argument pre-fills the
 * field. OK passes the typed text to the listener, adding "itemId" only for single-line input. The
 * caller must set listener before the user answers, or the answer is dropped.
 */
package jp.evralin.dandoliworks.view.inspection

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds

/**
 * 入力ダイアログを表示するコンポーネント
 *
 */
class InspectionInputDialogFragment : DialogFragment() {
    var listener: OnSubmitListener? = null

    companion object

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity!!)
        val bundle = arguments!!

        val dialogView: View
        val dialogTitle: String?
        val inputView: TextView

        // Only the exact string "singleLine" picks this branch; a missing or different inputType
        // falls through to the multi-line layout.
        if (bundle.getString("inputType") == "singleLine") {
            dialogView = activity!!.layoutInflater.inflate(R.layout.inspection_single_input_dialog_fragment, null)
            dialogTitle = arguments!!.getString("title")
            inputView = dialogView.findViewById(R.id.input)
            inputView.text = arguments?.getString("text") ?: ""
        }
        else {
            dialogView = activity!!.layoutInflater.inflate(R.layout.inspection_multiple_input_dialog_fragment, null)
            dialogTitle = resources.getString(R.string.common_comment)
            inputView = dialogView.findViewById(R.id.input)
            inputView.text = arguments?.getString("text") ?: ""
        }

        // The negative button and a cancel both report onCancel, so listeners get one callback
        // for either way out.
        builder.setView(dialogView).setTitle(dialogTitle).setCancelable(false)
                .setNegativeButton(R.string.cancel) {dialog, which ->
                    this.listener?.onCancel()
                }
                .setPositiveButton(R.string.common_ok) {dialogInterface, which ->

                    val bundle = arguments!!
                    // Holds the inputType argument, read again at click time so the OK branch
                    // matches the layout chosen in onCreateDialog.
                    val title = bundle.getString("inputType")

                    if (title == "singleLine") {
                        this.listener?.let {
                            // Both layouts give their field the same input id, so the shown dialog
                            // can be searched the same way in either branch.
                            val input: EditText = (dialogInterface as Dialog).findViewById(ViewIds.input)

                            // getInt returns 0 when no "itemId" argument was supplied.
                            it.onSubmit(input.text.toString(), arguments!!.getInt("itemId"))
                        }
                    }
                    else {
                        this.listener?.let {
                            val input: EditText = (dialogInterface as Dialog).findViewById(ViewIds.input)

                            // itemId is left at its null default, which lets the listener tell
                            // multi-line comments from single-line edits.
                            it.onSubmit(input.text.toString())
                        }
                    }
                }
                .setOnCancelListener {
                    this.listener?.onCancel()
                }
        return builder.create()
    }

    interface OnSubmitListener {
        fun onSubmit(text: String, itemId: Int? = null)
        fun onCancel()
    }
}
