/*
 * Turns the file manager's search filters into repository calls and keeps the opened file's mitayo
 * mark and count. initRepository has to run before any fetch, since every call goes through the
 * lateinit repository. getFileList and getFolder pass the current SearchCondition's fields, with
 * dates as yyyy-MM-dd, or nulls throughout when no condition is set. getFileDetails, addMitayo and
 * removeMitayo update the mark in doOnNext, so only once the returned Observable is subscribed and
 * emits.
 */
package jp.evralin.dandoliworks.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.FileManage
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.repositories.FileManageRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.view.file_managers.search.condition.SearchCondition

/**
 * Folders and files of the file manager, shared by its screens through the activity.
 */
class FileManageViewModel : ViewModel() {

    private lateinit var fileManageRepository: FileManageRepository

    /** The filters from the search screen; null lists every entry of a folder. */
    var searchCondition: SearchCondition? = null

    /**
     * True as soon as any search condition is set, whatever its fields hold.
     */
    val isRefreshRequested: Boolean
        get() = searchCondition != null

    /**
     * Copies of the server's values for the last file loaded by getFileDetails; they are false and
     * 0 before any load.
     */
    private var mitayoDone = false
    private var mitayoCount = 0

    fun initRepository(repositoryProvider: RepositoryProvider) {
        fileManageRepository = repositoryProvider.fileManageRepository()
    }

    fun getFileList(): Observable<List<FileManage>> {
        val c = searchCondition
        // Each absent condition field goes out as null; date turns an array such as [2024, 5, 1]
        // into "2024-05-01".
        return fileManageRepository.getFileList(c?.keyword, c?.order, c?.creatorId, date(c?.fromDate), date(c?.toDate),
            c?.shareIds, c?.categoryIds, c?.tagIds)
    }

    fun getFolder(folderId: Int): Observable<FileManage> {
        val c = searchCondition
        return fileManageRepository.getFolder(folderId, c?.order, c?.keyword, c?.creatorId, date(c?.fromDate), date(c?.toDate),
            c?.shareIds, c?.categoryIds, c?.tagIds)
    }

    fun getFileDetails(fileId: Int): Observable<FileManage> {
        return fileManageRepository.getFile(fileId).doOnNext {
            mitayoDone = it.is_mitayo_done
            mitayoCount = it.mitayo_count
        }
    }

    fun isMitayoDone(): Boolean = mitayoDone

    fun getMitayoCount(): Int = mitayoCount

    fun addMitayo(originalId: Int): Observable<ResponseData<Mitayo>> {
        return fileManageRepository.mitayo(originalId).doOnNext {
            if (it.result) {
                mitayoDone = true
                // The count is adjusted locally rather than reloaded; a failed result leaves both
                // values as they were.
                mitayoCount++
            }
        }
    }

    fun removeMitayo(originalId: Int): Observable<ResponseData<Any>> {
        return fileManageRepository.releaseMitayo(originalId).doOnNext {
            if (it.result) {
                mitayoDone = false
                mitayoCount--
            }
        }
    }

    fun getMitayoList(originalId: Int): Observable<ResponseData<List<Mitayo>>> {
        return fileManageRepository.getMitayoList(originalId)
    }

    /** Year, month and day as "yyyy-MM-dd"; an empty array (no date) gives null. */
    private fun date(values: Array<Int>?): String? =
        if (values == null || values.size < 3) null else String.format("%04d-%02d-%02d", values[0], values[1], values[2])
}
