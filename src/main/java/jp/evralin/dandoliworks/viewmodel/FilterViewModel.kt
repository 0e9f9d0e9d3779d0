/*
 * Holds the state of a filter form (one crew, three id lists with their labels, and a start and
 * end date) and exposes the labels as ObservableFields for data binding. init must run before
 * ensureCrewLoaded or loadFileManagerConfig, because both use the lateinit repositories. Those two
 * methods build the Selection lists and then re-mark them from the stored crew id or id lists.
 * applySelection and selectCrew store the user's choice and rewrite the selected flags. clearAll
 * resets everything through those same setters.
 */
package jp.evralin.dandoliworks.viewmodel

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.AppConfigRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SelectRepository
import jp.evralin.dandoliworks.domain.repositories.response.IdNameSelect

class FilterViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null means the crew list has not been fetched; ensureCrewLoaded fetches only while it is
     * null.
     */
    private var crewList: ArrayList<Selection>? = null
    private var roleSelections: ArrayList<Selection>? = null
    private var categorySelections: ArrayList<Selection>? = null
    private var tagSelections: ArrayList<Selection>? = null

    /**
     * Kept apart from crewList so that a choice made before the list loads is applied once it
     * arrives.
     */
    private var selectedCrewId: Int? = null

    /**
     * Null or empty lists leave the rebuilt selections in loadFileManagerConfig as they were
     * loaded.
     */
    private var shareIds: List<Int>? = null
    private var categoryIds: List<Int>? = null
    private var tagIds: List<Int>? = null

    private val creatorText = ObservableField<String>()
    private val shareText = ObservableField<String>()
    private val categoryText = ObservableField<String>()
    private val tagText = ObservableField<String>()

    /**
     * An empty array means no date is set; otherwise it holds year, month and day as passed.
     */
    private var startDate: Array<Int> = arrayOf()
    private val startDateText = ObservableField<String>()

    private var endDate: Array<Int> = arrayOf()
    private val endDateText = ObservableField<String>()

    private val loading = ObservableField<Boolean>(false)

    /**
     * Reading either repository before init throws UninitializedPropertyAccessException.
     */
    private lateinit var selectRepository: SelectRepository
    private lateinit var appConfigRepository: AppConfigRepository

    fun init(repositoryProvider: RepositoryProvider) {
        selectRepository = repositoryProvider.selectRepository()
        appConfigRepository = repositoryProvider.appConfigRepository()
    }

    fun setStartDate(year: Int, month: Int, day: Int) {
        startDate = arrayOf(year, month, day)
        startDateText.set(formatDate(year, month, day))
    }

    fun setEndDate(year: Int, month: Int, day: Int) {
        endDate = arrayOf(year, month, day)
        endDateText.set(formatDate(year, month, day))
    }

    fun setRoleSelections(selections: ArrayList<Selection>?) {
        roleSelections = selections
    }

    fun setCategorySelections(selections: ArrayList<Selection>?) {
        categorySelections = selections
    }

    fun setTagSelections(selections: ArrayList<Selection>?) {
        tagSelections = selections
    }

    fun getCrewList(): ArrayList<Selection>? = crewList

    fun getRoleSelections(): ArrayList<Selection>? = roleSelections

    fun getCategorySelections(): ArrayList<Selection>? = categorySelections

    fun getTagSelections(): ArrayList<Selection>? = tagSelections

    fun getCreatorText(): ObservableField<String> = creatorText

    fun getShareText(): ObservableField<String> = shareText

    fun getCategoryText(): ObservableField<String> = categoryText

    fun getTagText(): ObservableField<String> = tagText

    fun getStartDate(): Array<Int> = startDate

    fun getStartDateText(): ObservableField<String> = startDateText

    fun getEndDate(): Array<Int> = endDate

    fun getEndDateText(): ObservableField<String> = endDateText

    fun getLoading(): ObservableField<Boolean> {
        return loading
    }

    /**
     * If the list is already present, emits true at once. Otherwise it fetches the list and marks
     * as selected only the crew whose id equals selectedCrewId. Errors are logged and still reach
     * the subscriber.
     */
    fun ensureCrewLoaded(): Observable<Boolean> {
        return if (crewList == null) {
            fetchCrewList().flatMap {
                selectedCrewId?.let { crewId ->
                    crewList?.forEach { crew -> crew.selected = crewId == crew.id }
                }
                Observable.just(true)
            }.doOnError(CrewLoadErrorLogger)
        } else {
            Observable.just(true)
        }
    }

    fun loadFileManagerConfig(): Observable<Boolean> {
        // The doOnNext step replaces all three lists on every emission. It assumes the response
        // lists are ArrayLists and that each id and name is non-null, and uses map only for its
        // side effect.
        return appConfigRepository.getSitesAppConfig("filemanagers").doOnNext { response ->
            setRoleSelections(response.fileManageRoles as ArrayList<Selection>?)
            setCategorySelections(ArrayList())
            (response.fileCategories as ArrayList<IdNameSelect>).map {
                getCategorySelections()!!.add(Selection(it.id!!, it.name!!, selected = false))
            }
            setTagSelections(ArrayList())
            (response.fileTags as ArrayList<IdNameSelect>).map {
                getTagSelections()!!.add(Selection(it.id!!, it.name!!, selected = false))
            }
        }.flatMap {
            // This runs after doOnNext has rebuilt the lists. For example, categoryIds [2,5] over
            // categories 1,2,3 selects only 2, and 5 is ignored.
            shareIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                getRoleSelections()!!.forEach { selection ->
                    selection.selected = ids.contains(selection.id)
                }
            }
            categoryIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                getCategorySelections()!!.forEach { selection ->
                    selection.selected = ids.contains(selection.id)
                }
            }
            tagIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                getTagSelections()!!.forEach { selection ->
                    selection.selected = ids.contains(selection.id)
                }
            }
            Observable.just(true)
        }.doOnError(FileConfigErrorLogger)
    }

    /**
     * Any type not listed here, such as CREATOR, yields null.
     */
    fun getSelectedIds(searchType: FilterType): List<Int>? = when (searchType) {
        FilterType.SHARE -> shareIds
        FilterType.CATEGORY -> categoryIds
        FilterType.TAG -> tagIds
        else -> null
    }

    /**
     * Type codes that match none of the branches change nothing. The label falls back to
     * defaultText when the list isn't loaded or no id matches; clearAll passes no defaultText, so
     * the labels become null.
     */
    fun applySelection(typeCode: Int, ids: List<Int>?, defaultText: String? = null) {
        when (typeCode) {
            FilterType.SHARE.code -> {
                shareIds = ids
                shareText.set(buildSelectionLabel(roleSelections, ids) ?: defaultText)
            }
            FilterType.CATEGORY.code -> {
                categoryIds = ids
                categoryText.set(buildSelectionLabel(categorySelections, ids) ?: defaultText)
            }
            FilterType.TAG.code -> {
                tagIds = ids
                tagText.set(buildSelectionLabel(tagSelections, ids) ?: defaultText)
            }
        }
    }

    /**
     * When crewList is still null, only the id and text are stored, and ensureCrewLoaded applies
     * them later. Otherwise every flag is cleared before the matching crew is marked.
     */
    fun selectCrew(crewId: Int?, creatorName: String?) {
        selectedCrewId = crewId
        creatorText.set(creatorName)
        if (crewId == null) {
            crewList?.forEach { it.selected = false }
        } else {
            crewList?.apply { forEach { it.selected = false } }?.first { it.id == crewId }?.selected = true
        }
    }

    /**
     * Reads the current label text for the given filter.
     */
    fun getSearchText(searchType: FilterType): String? = when (searchType) {
        FilterType.CREATOR -> creatorText
        FilterType.SHARE -> shareText
        FilterType.CATEGORY -> categoryText
        FilterType.TAG -> tagText
    }.get()

    /**
     * Maps -1 to null, so 7 gives 7 while -1 and null both give null.
     */
    fun getValidCrewId(): Int? {
        return if (selectedCrewId == null || selectedCrewId != -1) selectedCrewId else null
    }

    /**
     * Returns the same array as getStartDate.
     */
    fun getStartDateValues(): Array<Int> = startDate

    fun getEndDateValues(): Array<Int> = endDate

    fun clearStartDate() {
        startDate = arrayOf()
        startDateText.set(null)
    }

    fun clearEndDate() {
        endDate = arrayOf()
        endDateText.set(null)
    }

    /**
     * Goes through the public setters so the selected flags in the loaded lists are cleared too,
     * not just the stored ids and texts.
     */
    fun clearAll() {
        selectCrew(null, null)
        applySelection(FilterType.SHARE.code, null)
        applySelection(FilterType.CATEGORY.code, null)
        applySelection(FilterType.TAG.code, null)
        clearStartDate()
        clearEndDate()
    }

    /**
     * The month is shown exactly as passed, so the caller must supply the value meant for display.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String = "${year}年${month}月${day}日"

    private fun fetchCrewList(): Observable<Unit> {
        // loading becomes true when this is called, not when the request is subscribed, and goes
        // back to false when the list arrives or the request fails.
        return loading.set(true).let { _ ->
            selectRepository.getPlaceCrewList("motouke", null).doOnNext { list ->
                loading.set(false)
            }.doOnError {
                loading.set(false)
            }.map { list ->
                setCrewList(ArrayList())
                list.forEach { getCrewList()!!.add(it.copy()) }
            }
        }
    }

    fun setCrewList(list: ArrayList<Selection>?) {
        crewList = list
    }

    /**
     * Only prints the stack trace; the error still propagates, because doOnError does not consume
     * it.
     */
    private object CrewLoadErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
            Observable.just(false)
        }
    }

    private object FileConfigErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
            Observable.just(false)
        }
    }

    /**
     * Clears every flag, then marks and collects in list order the text of each entry whose id is
     * in ids. For entries A(1), B(2) and C(3): ids [3,1] gives "A,C", ids [1,2,3] gives the all
     * label, and ids [9] gives null with nothing selected.
     */
    private fun buildSelectionLabel(list: ArrayList<Selection>?, ids: List<Int>?): String? {
        if (list == null) {
            return null
        }
        val labels = mutableListOf<String>()
        // Resetting first makes ids dropped since the last call lose their flag.
        list.forEach { it.selected = false }
        if (ids != null) {
            list.forEach { selection ->
                if (ids.contains(selection.id)) {
                    labels.add(selection.text!!)
                    selection.selected = true
                }
            }
        }
        return when {
            // The labels.size > 0 check stops an empty list from being labelled as all.
            labels.size > 0 && list.size == labels.size -> getApplication<Application>().resources.getString(R.string.all_label)
            labels.size > 0 -> labels.joinToString(",")
            else -> null
        }
    }
}
