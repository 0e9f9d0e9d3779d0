/*
 * Shows each SiteCast as a row with its cast name, user name, a phone icon and a face icon.
 * setCasts replaces the whole list and redraws every row. Tapping the phone icon opens the dialer
 * for that row's number. An empty number shows a disabled icon and ignores taps instead.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import kotlinx.android.synthetic.main.site_info_member_item.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The context is only used to start the dial activity; if it is null, tapping the phone icon does
 * nothing.
 */
class SiteCastAdapter(private val context: Context?): RecyclerView.Adapter<SiteCastAdapter.CastViewHolder>() {

    class CastViewHolder(val view: View): RecyclerView.ViewHolder(view)

    private var casts: List<SiteCast> = listOf()

    override fun getItemCount() = casts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.site_info_member_item, parent, false)
        return CastViewHolder(view)
    }

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        holder.view.type?.text = casts[position].cast_name
        holder.view.name?.text = casts[position].user_name
        // The listener is cleared as well as the icon because a recycled holder may still hold a
        // dial listener from a row that had a number.
        if (casts[position].user_tel == "") {
            holder.view.phone?.setImageResource(R.drawable.ic_tel_off)
            holder.view.phone?.setOnClickListener(null)
        } else {
            holder.view.phone?.setImageResource(R.drawable.ic_tel_on)
            holder.view.phone?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent()
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse("tel:" + casts[position].user_tel)
                    context?.startActivity(intent)
                }
            })
        }
        // set icon
        val userIconUrl = casts[position].user_icon_url
        // The face icon is loaded inside a coroutine on the main dispatcher, so the view is
        // touched on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            ImageLoader.loader.load(userIconUrl, holder.view.face_icon, holder.view.context, null)
        }

    }

    /**
     * The caller's list is kept by reference, and notifyDataSetChanged rebinds every visible row.
     */
    public fun setCasts(list: List<SiteCast>) {
        casts = list
        notifyDataSetChanged()
    }
}
