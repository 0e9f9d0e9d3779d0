package jp.evralin.dandoliworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Passes each connectivity broadcast on to the listener with the active network's state (null
 * when there is none).
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    interface Listener {
        fun onChanged(networkInfo: NetworkInfo?)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        listener?.onChanged(connectivityManager.activeNetworkInfo)
    }
}
