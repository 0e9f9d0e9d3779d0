/*
 * Holds the state of a site search filter: lists of selectable managers, sub-managers, partners
 * and offices loaded from the select repository, locally supplied site types and statuses, the
 * chosen ids and display label for each category, and up to four picked dates. The fetch methods
 * load a list and mark the entries whose ids are already chosen. updateSelection then records the
 * new ids and rebuilds the label from whatever list is loaded. initialize must run before any
 * fetch, and a category's label can only be built from names once its list has been loaded or set.
 */
package jp.evralin.dandoliworks.viewmodel

import android.app.Application
import android.view.View
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.SiteStatus
import jp.evralin.dandoliworks.domain.models.SiteType
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SelectRepository

class SearchFilterViewModel(application: Application) : AndroidViewModel(application) {
    // site filtering selections data
    private var managerList: ArrayList<Selection>? = null
    private var subManagerList: ArrayList<Selection>? = null
    private var partnerList: ArrayList<Selection>? = null
    private var officeList: ArrayList<Selection>? = null
    private var allSiteStatuses: ArrayList<SiteStatus>? = null

    /**
     * Chosen ids per category, written only by updateSelection; null means nothing is chosen, and
     * getSelectedIds hands them back unchanged.
     */
    private var managerIds: List<Int>? = null
    private var subManagerIds: List<Int>? = null
    private var partnerIds: List<Int>? = null
    private var officeIds: List<Int>? = null
    private var siteTypeIds: List<Int>? = null
    private var siteStatusIds: List<Int>? = null

    /**
     * Replaced wholesale by setSiteTypes and setSiteStatuses, never loaded from the repository.
     */
    var siteTypes: ArrayList<Selection> = ArrayList()
        private set
    var siteStatuses: ArrayList<Selection> = ArrayList()
        private set

    /**
     * Text shown for each category's choice; null after a reset or when no name and no fallback
     * label is available.
     */
    val managerLabel = MutableLiveData<String>()
    val subManagerLabel = MutableLiveData<String>()
    val partnerLabel = MutableLiveData<String>()
    val officeLabel = MutableLiveData<String>()
    val siteTypeLabel = MutableLiveData<String>()
    val siteStatusLabel = MutableLiveData<String>()

    // dates picked in the filter and their display text
    var firstDateParts = arrayOf<Int>()
        private set
    val firstDateText = ObservableField<String>()
    var secondDateParts = arrayOf<Int>()
        private set
    val secondDateText = ObservableField<String>()
    var thirdDateParts = arrayOf<Int>()
        private set
    val thirdDateText = ObservableField<String>()
    var fourthDateParts = arrayOf<Int>()
        private set
    val fourthDateText = ObservableField<String>()

    /**
     * Set to true when a repository request is built and back to false on its first item or on an
     * error.
     */
    val loading = ObservableField(false)

    private lateinit var selectRepository: SelectRepository

    fun initialize(repositoryProvider: RepositoryProvider) {
        selectRepository = repositoryProvider.selectRepository()
    }

    fun getSelectedIds(searchType: SiteMasterType): List<Int>? {
        return when (searchType) {
            SiteMasterType.SITE_MANAGER -> managerIds
            SiteMasterType.SITE_SUB_MANAGER -> subManagerIds
            SiteMasterType.PARTNER -> partnerIds
            SiteMasterType.SITE_STATUS -> siteStatusIds
            SiteMasterType.SITE_TYPE -> siteTypeIds
            SiteMasterType.OFFICE -> officeIds
        }
    }

    fun getSelectedLabel(searchType: SiteMasterType): String? {
        return when (searchType) {
            SiteMasterType.SITE_MANAGER -> managerLabel.value
            SiteMasterType.SITE_SUB_MANAGER -> subManagerLabel.value
            SiteMasterType.PARTNER -> partnerLabel.value
            SiteMasterType.SITE_STATUS -> siteStatusLabel.value
            SiteMasterType.SITE_TYPE -> siteTypeLabel.value
            SiteMasterType.OFFICE -> officeLabel.value
        }
    }

    /**
     * Sets loading as soon as it is called, then requests the crew list filtered by the chosen
     * office ids. Each item is copied into two separate lists, so marking an entry selected in the
     * manager list leaves the sub-manager list untouched. The result is Unit, so callers read the
     * lists from the fields.
     */
    private fun getCrewList(): Observable<Unit> {
        loading.set(true)
        return selectRepository.getPlaceCrewList("motouke", officeIds).doOnNext {
            loading.set(false)
        }.doOnError {
            loading.set(false)
        }.map { list ->
            managerList = ArrayList()
            subManagerList = ArrayList()
            list.forEach {
                managerList!!.add(it.copy())
                subManagerList!!.add(it.copy())
            }
        }
    }

    /**
     * Reloads the crew list on every call. Selection flags are reapplied only when manager ids are
     * non-empty, otherwise entries keep the flags they were copied with; managerList is non-null
     * here because getCrewList's map has just run.
     */
    fun fetchManagers(): Observable<ArrayList<Selection>> {
        return getCrewList().flatMap {
            managerIds?.takeIf { it.isNotEmpty() }?.let { selectedIds ->
                managerList?.forEach {
                    it.selected = selectedIds.contains(it.id)
                }
            }
            Observable.just(managerList!!)
        }
    }

    fun fetchSubManagers(): Observable<ArrayList<Selection>> {
        return getCrewList().flatMap {
            subManagerIds?.takeIf { it.isNotEmpty() }?.let { selectedIds ->
                subManagerList?.forEach {
                    it.selected = selectedIds.contains(it.id)
                }
            }
            Observable.just(subManagerList!!)
        }
    }

    /**
     * Served from the cached partnerList after the first successful load, without reapplying
     * selection flags. Only the first load requests the repository and marks entries whose ids are
     * in partnerIds.
     */
    fun fetchPartners(): Observable<ArrayList<Selection>> {
        return partnerList?.let { Observable.just(it) }
                ?: run {
                    loading.set(true)
                    selectRepository.getPartnerList().doOnNext {
                        loading.set(false)
                    }.doOnError {
                        loading.set(false)
                    }.flatMap {
                        partnerList = it
                        partnerIds?.takeIf { it.isNotEmpty() }?.let { selectedIds ->
                            it.forEach {
                                it.selected = selectedIds.contains(it.id)
                            }
                        }
                        Observable.just(it)
                    }
                }
    }

    /**
     * Not cached: the office list depends on the chosen manager and sub-manager ids, so it is
     * requested again with their current values on every call.
     */
    fun fetchOffices(): Observable<ArrayList<Selection>> {
        loading.set(true)

        return selectRepository.getOfficeList(managerIds, subManagerIds).doOnNext {
            loading.set(false)
        }.doOnError {
            loading.set(false)
        }.flatMap {
            officeList = it

            officeIds?.takeIf { it.isNotEmpty() }?.let { selectedIds ->
                it.forEach {
                    it.selected = selectedIds.contains(it.id)
                }
            }

            Observable.just(it)
        }
    }

    /**
     * Codes that match no SiteMasterType leave everything unchanged. The label falls back to the
     * given label when the category's list is not loaded or none of the ids are in it. For
     * example, choosing partners before fetchPartners has run keeps the caller's label. Status and
     * office labels may collapse to the all label; the others never do.
     */
    fun updateSelection(code: Int, ids: List<Int>?, label: String? = null) {
        when {
            code == SiteMasterType.SITE_MANAGER.code -> {
                managerIds = ids
                managerLabel.value = buildSelectionLabel(managerList, ids, false) ?: label
            }
            code == SiteMasterType.SITE_SUB_MANAGER.code -> {
                subManagerIds = ids
                subManagerLabel.value = buildSelectionLabel(subManagerList, ids, false) ?: label
            }
            code == SiteMasterType.PARTNER.code -> {
                partnerIds = ids
                partnerLabel.value = buildSelectionLabel(partnerList, ids, false) ?: label
            }
            code == SiteMasterType.SITE_STATUS.code -> {
                siteStatusIds = ids
                siteStatusLabel.value = buildSelectionLabel(siteStatuses, ids, true) ?: label
            }
            code == SiteMasterType.SITE_TYPE.code -> {
                siteTypeIds = ids
                siteTypeLabel.value = buildSelectionLabel(siteTypes, ids, false) ?: label
            }
            code == SiteMasterType.OFFICE.code -> {
                officeIds = ids
                officeLabel.value = buildSelectionLabel(officeList, ids, true) ?: label
            }
        }
    }

    /**
     * Rebuilds the selected flags of selects from ids and returns the chosen names joined by
     * commas, in list order rather than id order.
     */
    private fun buildSelectionLabel(selects: ArrayList<Selection>?,
                                    ids: List<Int>?,
                                    isCommon: Boolean): String? {

        // With no list there are no names, so the caller falls back to its own label.
        selects ?: return null

        val selections = ArrayList<String>()
        // Every flag is cleared first, so null ids leave nothing selected and lead to a null
        // result.
        selects.forEach {
            it.selected = false
        }

        ids?.also { selectedIds ->
            selects.forEach {
                if (selectedIds.contains(it.id)) {
                    selections.add(it.text)
                    it.selected = true
                }
            }
        }

        // Example: statuses A, B and C all chosen with isCommon true gives the all_label string;
        // the same with isCommon false gives "A,B,C". Choosing only A and C gives "A,C" in either
        // case.
        return if(selections.size > 0) {
            when(selections.size == selects.size) {
                true -> {
                    // The all label is skipped when the list has one entry or when its last chosen
                    // name is "営業所なし"; the joined names are shown instead.
                    return when(isCommon && selections.last() != "営業所なし" && selections.size != 1) {
                        true -> getApplication<Application>().resources.getString(R.string.all_label)
                        false -> selections.joinToString(",")
                    }
                }
                else -> selections.joinToString(",")
            }
        } else {
            null
        }
    }


    /**
     * The view argument is not read, so resetFilters passes null.
     */
    fun clearFirstDate(view: View?) {
        firstDateParts = arrayOf()
        firstDateText.set(null)
    }

    fun clearSecondDate(view: View?) {
        secondDateParts = arrayOf()
        secondDateText.set(null)
    }

    fun clearThirdDate(view: View?) {
        thirdDateParts = arrayOf()
        thirdDateText.set(null)
    }

    fun clearFourthDate(view: View?) {
        fourthDateParts = arrayOf()
        fourthDateText.set(null)
    }

    /**
     * Stores the numbers exactly as passed; the month is not shifted, and the text is built
     * without zero padding.
     */
    fun setFirstDate(year: Int, month: Int, dayOfMonth: Int) {
        firstDateParts = arrayOf(year, month, dayOfMonth)
        firstDateText.set(formatDate(year, month, dayOfMonth))
    }

    fun setSecondDate(year: Int, month: Int, dayOfMonth: Int) {
        secondDateParts = arrayOf(year, month, dayOfMonth)
        secondDateText.set(formatDate(year, month, dayOfMonth))
    }

    fun setThirdDate(year: Int, month: Int, dayOfMonth: Int) {
        thirdDateParts = arrayOf(year, month, dayOfMonth)
        thirdDateText.set(formatDate(year, month, dayOfMonth))
    }

    fun setFourthDate(year: Int, month: Int, dayOfMonth: Int) {
        fourthDateParts = arrayOf(year, month, dayOfMonth)
        fourthDateText.set(formatDate(year, month, dayOfMonth))
    }

    fun firstDate(): Array<Int> {
        return firstDateParts
    }

    fun secondDate(): Array<Int> {
        return secondDateParts
    }

    fun thirdDate(): Array<Int> {
        return thirdDateParts
    }

    fun fourthDate(): Array<Int> {
        return fourthDateParts
    }

    /**
     * Entries are marked selected from siteTypeIds as they stand at this call, so ids chosen later
     * are applied only through updateSelection.
     */
    fun setSiteTypes(types: ArrayList<SiteType>) {
        siteTypes = ArrayList()
        types.forEach {
            val selected = siteTypeIds?.contains(it.id) ?: false
            siteTypes.add(Selection(it.id, it.text, it.company_name, selected))
        }
    }

    /**
     * Unlike site types, the selected flags come from the status models, not from siteStatusIds.
     */
    fun setSiteStatuses(statuses: ArrayList<SiteStatus>) {
        allSiteStatuses = statuses
        siteStatuses = ArrayList()
        statuses.forEach {
            siteStatuses.add(Selection(it.id, it.text, it.company_name, it.selected))
        }
    }

    /**
     * Passing null ids clears every selected flag in the loaded lists, and each label becomes null
     * because no fallback label is given.
     */
    fun resetFilters() {
        updateSelection(SiteMasterType.SITE_MANAGER.code, null)
        updateSelection(SiteMasterType.SITE_SUB_MANAGER.code, null)
        updateSelection(SiteMasterType.PARTNER.code, null)
        updateSelection(SiteMasterType.SITE_STATUS.code, null)
        updateSelection(SiteMasterType.SITE_TYPE.code, null)
        updateSelection(SiteMasterType.OFFICE.code, null)

        clearFirstDate(null)
        clearSecondDate(null)
        clearThirdDate(null)
        clearFourthDate(null)
    }

    /**
     * Joins the parts with the year, month and day characters and no padding, so month 3 and day 7
     * give "3月7日" after the year.
     */
    private fun formatDate(year: Int, month: Int, dayOfMonth: Int): String {
        return year.toString() + "年" + month.toString() + "月" + dayOfMonth.toString() + "日"
    }
}
