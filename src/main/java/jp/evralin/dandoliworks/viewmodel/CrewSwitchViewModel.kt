package jp.evralin.dandoliworks.viewmodel

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import jp.evralin.dandoliworks.domain.repositories.NotificationRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.UserRepository

/**
 * The signed-in user and the crew (place) switched to, shared by the main activity and its
 * fragments; the main layout binds it as its state.
 */
class CrewSwitchViewModel : ViewModel() {

    private lateinit var userRepository: UserRepository
    private lateinit var notificationRepository: NotificationRepository

    // read by the main layout's bindings (spinner, drawer, drawer header, toolbar)
    val loading = ObservableField<Boolean>()
    val title = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val accountArea = ObservableField<String>()
    val accountName = ObservableField<String>()
    val accountLevel = ObservableField<String>()
    val editLabel = ObservableField<String>()

    fun initRepository(repositoryProvider: RepositoryProvider) {
        userRepository = repositoryProvider.userRepository()
        notificationRepository = repositoryProvider.notificationRepository()
    }
}
