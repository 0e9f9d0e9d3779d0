/*
 * Saves the site edit form when the save button is tapped. It reads the form's text fields and
 * dates from the activity's views, and the type, status and office ids the fragment keeps from its
 * selection screens. From these and the values edited in the fragment's custom-item adapter it
 * builds a new Site and sends it through SiteViewModel.updateSite. On success the server's copy
 * replaces the view model's site and a dialog leads back. On a validation failure each server
 * error key is shown under its field, and custom-item errors are shown on their rows. The
 * fragment's isSaving flag keeps taps from starting a second request while one is in flight.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers

internal class SaveClickListener(
    private val activity: FragmentActivity,
    private val fragment: SiteInfoEditFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Re-entry guard: the flag is set before the request starts and cleared only on the
        // failure and error paths.
        if (fragment.isSaving) return
        val progress = activity.findViewById<ProgressBar>(R.id.site_info_edit_progress)
        progress?.visibility = View.VISIBLE
        fragment.isSaving = true
        // Each date field's displayed text is first passed through parseDisplayDate. The no-data
        // comparison below is made on the value that call returns.
        val contractDateStr = activity.findViewById<TextView>(R.id.site_info_edit_contract_date_value)
                .text.toString().let { DateFieldHelpers.parseDisplayDate(it) }
        val startDateStr = activity.findViewById<TextView>(R.id.site_info_edit_start_value)
                .text.toString().let { DateFieldHelpers.parseDisplayDate(it) }
        val endDateStr = activity.findViewById<TextView>(R.id.site_info_edit_end_value)
                .text.toString().let { DateFieldHelpers.parseDisplayDate(it) }
        val noData = activity.resources.getString(R.string.common_no_data)
        // A field left at the no-data placeholder is sent as an empty string; any other value goes
        // through toServerDate.
        val contractDate = if (contractDateStr == noData) "" else DateFieldHelpers.toServerDate(contractDateStr)
        val startDate = if (startDateStr == noData) "" else DateFieldHelpers.toServerDate(startDateStr)
        val endDate = if (endDateStr == noData) "" else DateFieldHelpers.toServerDate(endDateStr)

        val newOriginals = mutableListOf<OriginalItem>()
        // Stored on the fragment before the request so the failure handler can attach per-item
        // error messages to these same objects and redraw them.
        fragment.newOriginals = newOriginals
        // Requires the site to be loaded already; the `!!` throws otherwise.
        val site = fragment.siteInfoVm.site.value!!
        // Builds one OriginalItem per display item of the loaded site, in the same order,
        // including items not shown in the list.
        site.general_original_site_display_items.forEach {
            var editedValue = ""
            // Looks up the adapter's edited value by item id. If there is no adapter or no entry
            // for that id, editedValue stays "" and the item is sent with an empty value.
            fragment.originalAdapter?.editedValues?.filterKeys { key ->
                key == it.id
            }?.forEach {
                editedValue = it.value
            }
            // Copies every field of the display item unchanged except the value, which becomes
            // editedValue; the last argument is passed as null.
            newOriginals.add(OriginalItem(
                    it.id,
                    it.place_id,
                    it.site_item_type,
                    it.site_item_type_key,
                    it.site_item_type_name,
                    it.name,
                    it.item_group_type,
                    it.item_group_type_name,
                    it.item_type,
                    it.item_type_name,
                    it.visible,
                    it.visible_name,
                    it.visible_gyousya,
                    it.required,
                    it.required_name,
                    it.description,
                    it.ordinal,
                    editedValue,
                    it.site_original_value_id,
                    null
            ))
        }

        // Site is built positionally. Name, contract number and site code come from the EditTexts,
        // and status, type and office ids from the fragment's fields set by the selection screens.
        // The three dates come from above, newOriginals from the loop, and every other field is
        // copied from the loaded site.
        val updatedSite = Site(
                site.id,
                activity.findViewById<EditText>(R.id.site_info_edit_site_name_value)?.text.toString(),
                fragment.statusId,
                site.status_name,
                fragment.typeId,
                site.type_name,
                activity.findViewById<EditText>(R.id.site_info_edit_number_value)?.text.toString(),
                startDate,
                endDate,
                site.modified,
                site.created,
                site.created_user_name,
                fragment.officeId,
                site.office_name,
                site.notification,
                site.grossProfit,
                site.owner,
                site.pref_name,
                activity.findViewById<EditText>(R.id.site_info_edit_site_code_value)?.text.toString(),
                contractDate,
                site.schedule_start_date,
                site.schedule_end_date,
                site.milestone_name,
                site.milestone_date,
                site.floors,
                site.floor_sum,
                site.tks_construction_type,
                site.hide_gyousya_after_complation,
                site.hide_month_after_complation,
                site.closed,
                site.site_schedule_min_date,
                site.site_schedule_max_date,
                site.weather_area_id,
                site.place_hide_gyousya_after_complation,
                site.place_hide_month_after_complation,
                site.statusColor,
                site.displayConstructionDate,
                site.displayCompleteDate,
                newOriginals,
                site.subcontract_place_name,
                site.prime_contract_place_id,
                site.prime_contract_office_name,
                site.prime_contract_place_name
        )

        // The first lambda handles any response with a result flag; the second handles a failed
        // request.
        fragment.siteInfoVm.updateSite(fragment.siteId, updatedSite).subscribe({
            // The progress bar is hidden for both success and validation failure.
            activity.findViewById<ProgressBar>(R.id.site_info_edit_progress)?.visibility = View.INVISIBLE
            when (it.result) {
                true -> {
                    // it.data is turned into a JSON tree and read back with a Site type token, so
                    // an untyped response payload becomes a typed Site.
                    val siteType = object : TypeToken<Site>() {}.type
                    val edit = Gson().toJsonTree(it.data).asJsonObject
                    val site = Gson().fromJson<Site>(edit, siteType)
                    // Publishes the server's saved copy as the current site.
                    fragment.siteInfoVm.site.value = site
                    // isSaving stays true here, so the form stays locked until the dialog's
                    // dismissal leaves the screen through onBackPressed.
                    val builder = AlertDialog.Builder(fragment.context!!)
                    builder.setMessage(activity.resources.getString(R.string.common_save_completed))
                            .setOnDismissListener {
                                activity.onBackPressed()
                            }.show()
                }
                false -> {
                    // Clearing the flag lets the user correct the fields and save again.
                    fragment.isSaving = false
                    // The cast throws ClassCastException if errors is not a LinkedTreeMap.
                    val errors = it.errors as LinkedTreeMap<*, *>
                    // All error labels are hidden first, so messages from a previous attempt
                    // disappear when that field now passes.
                    listOf(
                            R.id.site_info_edit_site_name_error,
                            R.id.site_info_edit_type_error,
                            R.id.site_info_edit_status_error,
                            R.id.site_info_edit_office_error,
                            R.id.site_info_edit_number_error,
                            R.id.site_info_edit_contract_date_error,
                            R.id.site_info_edit_start_error,
                            R.id.site_info_edit_end_error,
                            R.id.site_info_edit_site_code_error,
                            R.id.site_info_edit_tks_error
                    ).forEach { id -> activity.findViewById<TextView>(id)?.visibility = View.GONE }
                    // With no custom-item error, the list is redrawn from the items built for this
                    // save, replacing any item errors shown earlier.
                    if (!errors.containsKey(SiteField.ORIGINAL.key)) fragment.showOriginals(fragment.newOriginals)
                    // Each known key shows its message under one label; keys without a branch are
                    // skipped.
                    errors.forEach { err ->
                        when (err.key) {
                            SiteField.NAME.key -> showError(R.id.site_info_edit_site_name_error, err.value)
                            SiteField.TYPE.key -> showError(R.id.site_info_edit_type_error, err.value)
                            SiteField.STATUS.key -> showError(R.id.site_info_edit_status_error, err.value)
                            SiteField.OFFICE.key -> showError(R.id.site_info_edit_office_error, err.value)
                            SiteField.NUM.key -> showError(R.id.site_info_edit_number_error, err.value)
                            SiteField.DATE.key -> showError(R.id.site_info_edit_contract_date_error, err.value)
                            SiteField.START.key -> showError(R.id.site_info_edit_start_error, err.value)
                            SiteField.END.key -> showError(R.id.site_info_edit_end_error, err.value)
                            SiteField.TKS.key -> showError(R.id.site_info_edit_tks_error, err.value)
                            SiteField.ORIGINAL.key -> {
                                // Expected as a list of objects, each with a
                                // "site_display_item_id" and a "message".
                                val origErrors = err.value as ArrayList<LinkedTreeMap<String, String>>
                                // Messages are reset first, so only items named in this response
                                // show an error.
                                fragment.newOriginals.forEach { it.errorMessage = null }
                                // Matches each error to items by id. For example, an entry with
                                // site_display_item_id "12" sets the message on the item whose id
                                // is 12. The `!!` throws if the id key is absent, and toInt throws
                                // if its text is not a number.
                                for (i in 0 until origErrors.size) {
                                    for (j in fragment.newOriginals.indices) {
                                        if (fragment.newOriginals[j].id == origErrors[i]["site_display_item_id"]!!.toInt()) {
                                            fragment.newOriginals[j].errorMessage =
                                                    origErrors[i]["message"].toString()
                                        }
                                    }
                                }
                                // Rebuilds the list so the new messages appear.
                                fragment.showOriginals(fragment.newOriginals)
                            }
                        }
                    }
                }
            }
        }, {
            // On a failed request the spinner is hidden and the flag cleared so the user can
            // retry; the error is handed to the fragment's printError.
            activity.findViewById<ProgressBar>(R.id.site_info_edit_progress)?.visibility = View.INVISIBLE
            fragment.isSaving = false
            fragment.printError(it)
        })


    }

    /**
     * Shows the label before setting its text. A non-String message throws ClassCastException.
     */
    private fun showError(errorViewId: Int, message: Any?) {
        val tv = activity.findViewById<TextView>(errorViewId)
        tv?.visibility = View.VISIBLE
        tv?.text = message as String
    }
}
