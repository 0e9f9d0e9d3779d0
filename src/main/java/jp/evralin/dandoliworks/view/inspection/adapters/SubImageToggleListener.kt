package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface

/**
 * サブ画像表示のトグルボタンコールバック。
 */
internal class SubImageToggleListener(
    private val owner: SubImageDialogHandler,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int,
    ) {
        // Only flips the flag; nothing is saved here.
        owner.owner.isShowSubImageView.element = !owner.owner.isShowSubImageView.element
    }
}
