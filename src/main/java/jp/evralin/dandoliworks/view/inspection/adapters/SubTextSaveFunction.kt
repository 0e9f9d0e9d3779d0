/*
 * A one-argument callback that sends the given text as the item's description. The item's other
 * current fields go with it, and the shared visibility Refs serve as its documents and description
 * flags.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import kotlin.jvm.internal.Ref

/**
 * サブテキスト保存コールバック。
 */
internal class SubTextSaveFunction(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val adapter: InspectionItemAdapter,
    private val isShowSubTextView: Ref.BooleanRef,
    private val isShowSubImageView: Ref.BooleanRef,
    private val inlinedHolder: InspectionItemAdapter.SheetViewHolder,
) : Function1<String?, Unit> {
    override fun invoke(text: String?) {
        // The text replaces the stored description even when it is null, and the Refs are read at
        // call time.
        adapter.listener?.onSave(
            adapter.itemList[holder.adapterPosition].id,
            adapter.itemList[holder.adapterPosition].checked,
            adapter.itemList[holder.adapterPosition].value,
            adapter.itemList[holder.adapterPosition].is_done,
            adapter.itemList[holder.adapterPosition].input_date,
            isShowSubImageView.element,
            isShowSubTextView.element,
            text,
        )
    }
}
