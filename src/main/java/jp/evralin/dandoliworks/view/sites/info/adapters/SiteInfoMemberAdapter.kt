/*
 * Binds Manager entries to member rows showing the type name, the name, a phone icon and a face
 * icon. setMembers replaces the list and notifies the adapter itself. Whether disp_tel is null
 * decides the phone icon's image and click action, and a tap on the enabled icon opens the dialer
 * with that number. The face icon is loaded through ImageLoader in a main-thread coroutine.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Manager
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * With a null context, taps on the phone icon start nothing and icon loading falls back to the row
 * view's context.
 */
class SiteInfoMemberAdapter(private val context: Context?) : RecyclerView.Adapter<SiteInfoMemberAdapter.MemberViewHolder>() {
    private var members: List<Manager> = listOf()

    fun setMembers(members: List<Manager>) {
        this.members = members
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val view = holder.view
        view.findViewById<TextView>(ViewIds.type)?.text = members[position].manager_type_name
        view.findViewById<TextView>(ViewIds.name)?.text = members[position].name
        if(members[position].disp_tel == null){
            view.findViewById<ImageView>(ViewIds.phone)?.setImageResource(R.drawable.ic_tel_off)
            // A recycled row must not keep the dial action of another member
            view.findViewById<ImageView>(ViewIds.phone)?.setOnClickListener(null)
        }
        else{
            view.findViewById<ImageView>(ViewIds.phone)?.setImageResource(R.drawable.ic_tel_on)
            view.findViewById<ImageView>(ViewIds.phone)?.setOnClickListener (object: View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    // The number is read from members at tap time; ACTION_DIAL only fills in the
                    // dialer and does not place the call.
                    intent.data = Uri.parse("tel:${members[position].disp_tel}")
                    context?.startActivity(intent)
                }
            })
        }
        // Read before launching, so the coroutine uses this bind's URL even if members changes
        // before it runs.
        val user_icon_url = members[position].user_icon_url
        CoroutineScope(Dispatchers.Main).launch {
            val icon = view.findViewById<ImageView>(ViewIds.face_icon)
            ImageLoader.loader.load(user_icon_url, icon, context ?: view.context, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.site_info_member_item, parent, false)
        return MemberViewHolder(cellForRow)
    }

    class MemberViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
