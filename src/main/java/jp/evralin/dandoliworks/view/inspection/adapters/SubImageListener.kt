/*
 * Forwards the sub-image adapter's add and delete events to the adapter's listener for the item at
 * the holder's current position.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

/**
 * サブ画像アダプターのコールバック。
 */
internal class SubImageListener(
    private val holder: InspectionItemAdapter.SheetViewHolder,
    private val adapter: InspectionItemAdapter,
    private val inlinedHolder: InspectionItemAdapter.SheetViewHolder,
) : SubImageAdapter.Listener {
    override fun onAddSubImage() {
        // A done item accepts no new sub images.
        if (adapter.itemList[holder.adapterPosition].is_done == true) return
        adapter.listener?.onClickAddSubImage(adapter.itemList[holder.adapterPosition])
    }

    override fun onDeleteSubImage(index: Int) {
        // Deletion passes the holder's position rather than the item, and it is not blocked for
        // done items.
        adapter.listener?.onDeleteSubImage(index, holder.adapterPosition)
    }
}
