/*
 * Saves an inspection item's typed text when its field loses focus and hides the keyboard, then on
 * every focus change watches keyboard visibility to keep the adapter's isKeyboardVisible flag and
 * listener in step. Row data is looked up by the holder's adapter position when the event fires.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.View
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import kotlin.jvm.internal.Ref

class InspectionItemTextFocusListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val adapter: InspectionItemAdapter,
    private val isDone: Ref.ObjectRef<Boolean?>
) :
    View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // isDone is read through the Ref at this moment, so whatever value was last written
            // into it is saved along with the text.
            adapter.listener?.onSave(
                adapter.itemList[holder.adapterPosition].id,
                null,
                holder.input.text.toString(),
                this.isDone.element,
                adapter.itemList[holder.adapterPosition].input_date,
                adapter.itemList[holder.adapterPosition].enabled_documents,
                adapter.itemList[holder.adapterPosition].enabled_description,
                adapter.itemList[holder.adapterPosition].description
            )
            adapter.closeKeyBoard(view)
        }
        KeyboardHelper.observeKeyboardVisibility(object : KeyboardHelper.KeyboardVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean) {
                if (!visible) {
                    adapter.clearFocus(holder.view)
                }
                adapter.isKeyboardVisible = visible
                adapter.listener?.onKeyboardVisible(visible)
            }
        }, view)
    }
}
