package jp.evralin.dandoliworks.view.sites.info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.MapFile
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.sites.info.adapters.MapFileAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.OriginalItemAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteImageAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteInfoMemberAdapter
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

// Binds the owner's contact details, the map files, the exterior images and the customer's
// original site items of the site info screen.
class SiteInfoFragment3 : BaseViewFragment() {

    companion object

    private val compositeDisposable by lazy { CompositeDisposable() }
    private var repository: MediaUploadViewModel? = null

    private lateinit var siteAppConfig: SitesAppConfigResponse

    private lateinit var managerAdapter: SiteInfoMemberAdapter
    private lateinit var siteImageAdapter: SiteImageAdapter

    private lateinit var userVm: CrewSwitchViewModel
    private lateinit var siteInfoVm: SiteViewModel

    private var hasEditPermission = false
    private var primePlace: String? = null
    private lateinit var siteInfo: Site

    /**
     * -1 is what the detail screen receives when no site id has been set.
     */
    private var siteId = -1

    private fun bindCustomerInfo2() {
        val view = requireView().findViewById<View>(ViewIds.included_customer_data)

        val email = view.findViewById<TextView>(ViewIds.email)
        // A null email falls back to common_no_data, and each value is written to both views of a
        // pair.
        email?.text = siteInfo.owner.email ?: view.resources.getString(R.string.common_no_data)

        val email2 = view.findViewById<TextView>(ViewIds.email2)
        email2?.text = siteInfo.owner.email ?: view.resources.getString(R.string.common_no_data)

        val telText: String
        // Both dial icons get listeners only when all three parts of the number are present.
        // Otherwise they switch to ic_tel_off with no listener, and the text keeps its dashes, so
        // tel1 "03", tel2 null and tel3 "5678" shows "03--5678".
        if ((siteInfo.owner.tel1 != null) && (siteInfo.owner.tel2 != null) && (siteInfo.owner.tel3 != null)) {
            telText = "${siteInfo.owner.tel1}-${siteInfo.owner.tel2}-${siteInfo.owner.tel3}"
            view.findViewById<ImageView>(ViewIds.secret_tel_image)?.setOnClickListener(TelephoneDialListener(view))
            view.findViewById<ImageView>(ViewIds.secret_tel_image2)?.setOnClickListener(TelephoneNumberDialListener(view))
        } else {
            telText = (siteInfo.owner.tel1 ?: "") + "-" + (siteInfo.owner.tel2 ?: "") + "-" + (siteInfo.owner.tel3 ?: "")
            view.findViewById<ImageView>(ViewIds.secret_tel_image)?.setImageResource(R.drawable.ic_tel_off)
            view.findViewById<ImageView>(ViewIds.secret_tel_image2)?.setImageResource(R.drawable.ic_tel_off)
        }

        view.findViewById<TextView>(ViewIds.secret_telephone_number)?.text = telText
        view.findViewById<TextView>(ViewIds.secret_telephone_number2)?.text = telText

        // Fax has no completeness check and always keeps both dashes, so an owner with no fax
        // parts shows "--".
        val remTextText = (siteInfo.owner.fax1 ?: "") + "-" + (siteInfo.owner.fax2 ?: "") + "-" + (siteInfo.owner.fax3 ?: "")
        view.findViewById<TextView>(ViewIds.fax)?.text = remTextText
        view.findViewById<TextView>(ViewIds.fax2)?.text = remTextText

        val mobileText: String
        // Same rule as the telephone: the dial listeners are attached only when mobile1, mobile2
        // and mobile3 are all non-null.
        if ((siteInfo.owner.mobile1 != null) && (siteInfo.owner.mobile2 != null) && (siteInfo.owner.mobile3 != null)) {
            mobileText = "${siteInfo.owner.mobile1}-${siteInfo.owner.mobile2}-${siteInfo.owner.mobile3}"
            view.findViewById<ImageView>(ViewIds.secret_mobil_image).setOnClickListener(MobileDialListener(view))
            view.findViewById<ImageView>(ViewIds.secret_mobil_image2).setOnClickListener(MobileNumberDialListener(view))
        } else {
            mobileText = (siteInfo.owner.mobile1 ?: "") + "-" + (siteInfo.owner.mobile2 ?: "") + "-" + (siteInfo.owner.mobile3
                    ?: "")
            view.findViewById<ImageView>(ViewIds.secret_mobil_image).setImageResource(R.drawable.ic_tel_off)
            view.findViewById<ImageView>(ViewIds.secret_mobil_image2).setImageResource(R.drawable.ic_tel_off)
        }

        view.findViewById<TextView>(ViewIds.secret_mobil_number)?.text = mobileText
        view.findViewById<TextView>(ViewIds.secret_mobil_number2)?.text = mobileText
    }

    // Shows the map files, or the map_empty text when there are none
    private fun setupMapFiles() {
        //map_files
        if (this.siteInfo.owner.map_files != null) {
            // Requires the fragment to be attached, because context!! throws otherwise.
            val mapFileAdapter = MapFileAdapter(context!!)
            // The null check above cannot smart-cast this property, hence the !!.
            mapFileAdapter.setItems(this.siteInfo.owner.map_files!!)
            val mapFileRecycler = requireView().findViewById<RecyclerView>(ViewIds.map_recycler)
            mapFileRecycler.setHasFixedSize(true)
            val mapFileLayoutManager = LinearLayoutManager(context)
            mapFileLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            mapFileRecycler.layoutManager = mapFileLayoutManager
            mapFileRecycler.adapter = mapFileAdapter
            mapFileRecycler.isFocusable = false

            mapFileAdapter.setListener(object : MapFileAdapter.OnMapFileClickListener {
                override fun onMapFileClicked(mapFile: MapFile) {
                    // The clicked file is stored in the view model before navigating, so it is set
                    // by the time the detail fragment is shown.
                    siteInfoVm.setMapFile(mapFile)

                    val fragment = SitePhotoDetailFragment()
                    val b = Bundle()
                    // "type" tells the detail screen which source this is. Map files send "id",
                    // while exterior images send "created" and "creatorName" instead.
                    b.putInt("siteId", siteId)
                    b.putString("type", "mapImage")
                    b.putString("fileName", mapFile.orig_src)
                    b.putString("imageUri", mapFile.src)
                    b.putString("mimeType", mapFile.mime_type)
                    b.putString("id", mapFile.id)
                    fragment.arguments = b

                    (activity as MainActivity).showFragment(fragment)
                }
            })
        } else {
            val mapFileEmptyText = requireView().findViewById<TextView>(ViewIds.map_empty)
            // This only shows the label and never hides it again.
            mapFileEmptyText.visibility = TextView.VISIBLE
        }
    }

    // Shows the exterior images, or the exterior_empty text when there are none and they cannot be edited
    private fun setupExteriorImages() {
        // Throws when customer_info_edit is null, and the same flag is passed to the adapter as
        // its edit setting.
        siteImageAdapter = SiteImageAdapter(context!!, siteAppConfig.sites.roles.customer_info_edit!!)
        //if the user doesn't have edit permission, and there are no images: show a label to notify the user
        if (!siteAppConfig.sites.roles.customer_info_edit!! && (siteInfo.owner.site_image!!.isEmpty())) {
            // INVISIBLE keeps the recycler's space in the layout while the label is shown.
            view?.findViewById<RecyclerView>(ViewIds.exterior_recycler)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(ViewIds.exterior_empty)?.visibility = View.VISIBLE
        } else {
            siteImageAdapter.setImages(siteInfo.owner.site_image!!)
            val imageRecycler = view?.findViewById<RecyclerView>(ViewIds.exterior_recycler)
            if (imageRecycler != null) {
                imageRecycler.setHasFixedSize(true)
                val siteLayoutManager = LinearLayoutManager(context)
                siteLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                imageRecycler.layoutManager = siteLayoutManager
                imageRecycler.adapter = siteImageAdapter
                imageRecycler.isFocusable = false
            }
            siteImageAdapter.setListener(object : SiteImageAdapter.OnImageActionListener {
                override fun onAddClick() {
                    // Both image actions do nothing while configLoaded is true.
                    if (!configLoaded) {
                        MediaIntentHelper.showPhotoSelectDialog(this@SiteInfoFragment3)
                    }
                }

                override fun onImageClick(siteImage: SiteImage) {
                    if (!configLoaded) {
                        siteInfoVm.setSiteImage(siteImage)

                        val fragment = SitePhotoDetailFragment()
                        val b = Bundle()
                        b.putInt("siteId", siteId)
                        b.putString("type", "exterior")
                        b.putString("fileName", siteImage.orig_src)
                        b.putString("imageUri", siteImage.src)
                        b.putString("mimeType", siteImage.mime_type)
                        b.putString("created", siteImage.created)
                        b.putString("creatorName", siteImage.user_name)
                        fragment.arguments = b

                        (activity as MainActivity).showFragment(fragment)
                    }
                }
            })
        }
    }

    private fun loadSiteData() {
        // With no display items the recycler is never given an adapter or layout manager.
        if (siteInfo.owner.customer_original_site_display_items.isEmpty()) return
        // The LiveData must already hold a value here, otherwise this throws.
        val isMotouke = userVm.getIsMotouke().value!!
        var items = mutableListOf<OriginalItem>()
        siteInfo.owner.customer_original_site_display_items.forEach {
            // When isMotouke is true, an item only needs visible. Otherwise it also needs
            // visible_gyousya, so visible=true with visible_gyousya=false is shown only when
            // isMotouke is true.
            val condition = if (isMotouke) it.visible else it.visible && it.visible_gyousya
            if (condition) items.add(it)
        }

        val adapter = OriginalItemAdapter(isMotouke)
        adapter.setItems(items)
        val recycler = view?.findViewById<RecyclerView>(ViewIds.customer_original_recycler)
        recycler?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
            this.adapter = adapter
        }
    }
}
