// STAND-IN for kotlinx.coroutines.experimental.android.UI (coroutines 0.x, not served; not the
// real library): the main-thread dispatcher, handed on to kotlinx-coroutines-android 1.6.4's
// Dispatchers.Main. Like the 0.x UI it posts to the main looper, so a launch(UI) block runs after
// the calling method returns.
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

val UI: MainCoroutineDispatcher
    get() = Dispatchers.Main
