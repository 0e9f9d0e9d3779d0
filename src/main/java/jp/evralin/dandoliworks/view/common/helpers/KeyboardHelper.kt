/*
 * Hides the soft keyboard on request and infers whether the keyboard is visible from layout
 * changes. observeKeyboardVisibility registers a global layout listener on the given view. On each
 * layout, the listener compares the root view's height with the visible window frame and reports
 * only changes in the inferred state.
 */
package jp.evralin.dandoliworks.view.common.helpers

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

class KeyboardHelper {

    interface KeyboardVisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    companion object {

        fun hideKeyboard(activity: Activity, view: View?) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }

        fun observeKeyboardVisibility(listener: KeyboardVisibilityListener?, view: View?) {
            if (listener == null) {
                return
            }

            // The threshold is 100dp, plus 48dp on Lollipop and later, which gives 148dp there.
            val heightDpDefault = 100
            val heightDpBuffer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0
            val heightDpThreshold = heightDpDefault + heightDpBuffer

            view!!.viewTreeObserver.addOnGlobalLayoutListener(
                KeyboardLayoutListener(heightDpThreshold, view!!, Rect(), listener)
            )
        }

        private class KeyboardLayoutListener(
            val heightDpThreshold: Int,
            val view: View,
            val r: Rect,
            val listener: KeyboardVisibilityListener
        ) : ViewTreeObserver.OnGlobalLayoutListener {
            /**
             * Starts false, so the first callback comes only when the keyboard is first judged
             * visible.
             */
            var keyboardVisible = false

            override fun onGlobalLayout() {
                val heightDpThresholdPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    heightDpThreshold.toFloat(),
                    view.getResources().getDisplayMetrics()
                )

                view.getWindowVisibleDisplayFrame(r)
                val rootView = view.rootView
                // This is the height hidden from the window. For example, a root of 1920px with a
                // visible frame of 1100px gives 820px. At density 2, 148dp is 296px, so 820px
                // counts as visible.
                val heightDiff = (rootView.height - (r.bottom - r.top)).toFloat()

                val visible = heightDiff >= heightDpThresholdPx

                if (visible == keyboardVisible) {
                    Log.i("Keyboard state", "Ignoring global layout change...")
                    return
                }

                keyboardVisible = visible
                listener.onVisibilityChanged(visible)
            }
        }
    }
}
