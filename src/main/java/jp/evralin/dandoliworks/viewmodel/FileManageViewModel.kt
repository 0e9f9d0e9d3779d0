package jp.evralin.dandoliworks.viewmodel

import androidx.lifecycle.ViewModel
import jp.evralin.dandoliworks.domain.repositories.FileManageRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider

/**
 * Folders and files of the file manager, shared by its screens through the activity.
 */
class FileManageViewModel : ViewModel() {

    private lateinit var fileManageRepository: FileManageRepository

    fun initRepository(repositoryProvider: RepositoryProvider) {
        fileManageRepository = repositoryProvider.fileManageRepository()
    }
}
