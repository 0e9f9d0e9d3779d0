package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.OriginalItemAdapter
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel

class SiteInfoFragment3 : BaseViewFragment() {

    companion object

    private lateinit var userVm: CrewSwitchViewModel
    private var hasEditPermission: Boolean = false
    private var castsLoaded = false

    private var isEditing = false

    private lateinit var repository: MediaUploadViewModel

    private lateinit var siteInfo: Site
    private var primePlace: String? = null

    private lateinit var appConfigVm: AppConfigViewModel

    // フィールド表示設定を適用
    private fun applyItemVisibility() {
        // Throws if isMotouke has no value yet, so this must run only after the user's role is
        // loaded.
        val isMotouke = userVm.isMotouke.value!!
        // 顧客名・顧客名カナのどちらもまだ非表示になっていないか
        var otherNameVisible = true
    // 項目マップを取得
        val itemMap = appConfigVm.getSiteDisplayItems(primePlace)
        // A null map applies nothing and leaves every view as the layout set it. This method only
        // hides rows and toggles icons; it never sets a hidden container back to VISIBLE.
        itemMap?.forEach { item ->
            val isVisible = item.visible && (if (isMotouke) true else item.visible_gyousya)
            when (item.site_item_type) {
                170 -> {
                    // << 顧客名
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<TextView>(R.id.customer_name)?.visibility = View.GONE
                        // 顧客名カナも非表示なら親レイアウトも非表示化
                        if (!otherNameVisible) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<LinearLayout>(R.id.customer_name_container)?.visibility = View.GONE
                        }
                        otherNameVisible = false
                    }
                }
                180 -> {
                    // << 顧客名カナ
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<TextView>(R.id.customer_name_kana)?.visibility = View.GONE
                        // Hiding the kana row also clears its flag icon.
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.GONE
                        // 顧客名も非表示なら親レイアウトも非表示化
                        if (!otherNameVisible) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<LinearLayout>(R.id.customer_name_container)?.visibility = View.GONE
                        }
                        otherNameVisible = false
                    }
                }
                190 -> {
                    // << 住所
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.address_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.address_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // Hiding the address removes the map button and its divider line inside
                        // the customer block.
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<FrameLayout>(R.id.common_data_map_button)?.visibility = View.GONE
                            findViewById<View>(R.id.common_data_map_line)?.visibility = View.GONE }
                    }
                }
                200 -> {
                    // << 地図
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            // The map, exterior and Wantedly views are looked up from the fragment
                            // root, not from inside included_customer_data.
                            findViewById<ImageView>(R.id.map_image_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.map_image_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.map_data_container)?.visibility = View.GONE
                        findViewById<View>(R.id.map_data_spacer)?.visibility = View.GONE
                    }
                }
                220 -> {
                    // << 本社TEL
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.tel_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.tel_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // The outer tel_container goes only when the mobile row is already GONE.
                        // Type 240 runs the mirror check, so the frame is hidden whichever of 220
                        // and 240 comes last. The check reads the view's current visibility, so a
                        // row that the layout already hides also counts.
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<LinearLayout>(R.id.tel_inner_container)?.visibility = View.GONE
                            // 本社TELが非表示で、かつ携帯TEL(モバイル)も非表示の場合は、外枠を非表示
                            findViewById<LinearLayout>(R.id.mobil_inner_container)?.let { mobil ->
                                if (mobil.visibility == View.GONE) {
                                    findViewById<LinearLayout>(R.id.tel_container)?.visibility = View.GONE
                                }
                            } }
                    }
                }
                230 -> {
                    // << FAX
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.fax_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.fax_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<LinearLayout>(R.id.fax_container)?.visibility = View.GONE
                    }
                }
                240 -> {
                    // << 携帯TEL(モバイル)
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mobile_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mobile_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<LinearLayout>(R.id.mobil_inner_container)?.visibility = View.GONE
                            // 携帯TEL(モバイル)が非表示で、かつ本社TELも非表示の場合は、外枠を非表示
                            findViewById<LinearLayout>(R.id.tel_inner_container)?.let { tel ->
                                if (tel.visibility == View.GONE) {
                                    findViewById<LinearLayout>(R.id.tel_container)?.visibility = View.GONE
                                }
                            } }
                    }
                }
                210 -> {
                    // << Email
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mail_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mail_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<LinearLayout>(R.id.mail_container)?.visibility = View.GONE
                    }
                }
                250 -> {
                    // << 外観画像
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<ImageView>(R.id.exterior_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.exterior_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.exterior_data_container)?.visibility = View.GONE
                        // スペーサーも非表示に
                        findViewById<View>(R.id.exterior_data_spacer)?.visibility = View.GONE
                    }
                }
                260 -> {
                    // << Wantedly
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<ImageView>(R.id.wantedly_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.wantedly_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.wantedly_data_container)?.visibility = View.GONE
                    }
                }
                else -> { }
            }
        }
    }

    /** オリジナル項目 */
    private fun setupCustomerOptions() {

        // With no items, the method returns before isMotouke is read, and the RecyclerView never
        // gets an adapter.
        if (siteInfo.general_original_site_display_items.isEmpty()) return

        var isMotouke = userVm.isMotouke.value!!
        val visibleItems = mutableListOf<OriginalItem>()
        siteInfo.general_original_site_display_items.forEach { item ->
            val isVisible = if (isMotouke) {
                item.visible
            } else {
                item.visible && item.visible_gyousya
            }
            if (isVisible) {
                visibleItems.add(item)
            }
        }
        // The adapter also receives the role, separately from the filtering done above.
        val adapter = OriginalItemAdapter(isMotouke)
        // If the view is missing, the adapter still receives items but is never attached to
        // anything.
        findViewById<RecyclerView>(R.id.original_recycler)?.apply {
            // The RecyclerView's own size is declared not to depend on the adapter's contents.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
            this.adapter = adapter
        }
        // The filtered list goes in after the adapter is attached. An all-hidden list yields an
        // attached, empty list.
        adapter.setItems(visibleItems)
    }
}
