@file:JvmName("TmpScratchViewExt")
package androidx.core.view
import android.view.View
var View.isGone: Boolean get() = visibility == View.GONE; set(v) { visibility = if (v) View.GONE else View.VISIBLE }
var View.isInvisible: Boolean get() = visibility == View.INVISIBLE; set(v) { visibility = if (v) View.INVISIBLE else View.VISIBLE }
var View.isVisible: Boolean get() = visibility == View.VISIBLE; set(v) { visibility = if (v) View.VISIBLE else View.GONE }
