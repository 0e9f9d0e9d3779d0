/*
 * Calls saveSubImage on the owner's outer object when a dialog button is pressed, whichever dialog
 * or button fired it.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.content.DialogInterface

/**
 * サブ画像表示の保存ボタンコールバック。
 */
internal class SubImageSaveListener(
    private val owner: SubImageClickListener,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int,
    ) {
        owner.outer.saveSubImage()
    }
}
