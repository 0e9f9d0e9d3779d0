/*
 * A no-argument callback that resends an inspection item's current fields to the adapter's
 * listener. It replaces only the enabled-documents and enabled-description arguments, using the
 * shared sub-image and sub-text visibility Refs.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import kotlin.jvm.internal.Ref

/**
 * サブ項目保存コールバック。
 */
internal class SubItemsSaveFunction(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val adapter: InspectionItemAdapter,
    private val isShowSubTextView: Ref.BooleanRef,
    private val isShowSubImageView: Ref.BooleanRef,
    private val inlinedHolder: InspectionItemAdapter.SheetViewHolder,
) : Function0<Unit> {
    override fun invoke() {
        // The Refs are read when invoke runs, not at construction, so the flags sent are whatever
        // the toggles hold at that moment.
        adapter.listener?.onSave(
            adapter.itemList[holder.adapterPosition].id,
            adapter.itemList[holder.adapterPosition].checked,
            adapter.itemList[holder.adapterPosition].value,
            adapter.itemList[holder.adapterPosition].is_done,
            adapter.itemList[holder.adapterPosition].input_date,
            isShowSubImageView.element,
            isShowSubTextView.element,
            adapter.itemList[holder.adapterPosition].description,
        )
    }
}
