/*
 * Flips the owner's outer isShowSubImageView flag when a dialog button is pressed, whichever
 * dialog or button fired it. Nothing is sent to a listener.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface

/**
 * サブ画像表示のトグルボタンコールバック。
 */
internal class SubImageToggleListener(
    private val owner: SubImageClickListener,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int,
    ) {
        owner.outer.isShowSubImageView.element = !owner.outer.isShowSubImageView.element
    }
}
