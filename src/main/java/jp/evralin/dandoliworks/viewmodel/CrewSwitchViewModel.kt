package jp.evralin.dandoliworks.viewmodel

import android.content.Context
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.Crew
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.User
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel
import jp.evralin.dandoliworks.domain.repositories.NotificationRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.UserRepository
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError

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

    // the session MainActivity loads (fetchUserInfo) and its drawer: crews to switch between,
    // the unread-notification badge; user_level "2" is the prime contractor, "3" a trader
    val isGyousya = ObservableField<Boolean>()
    private val unreadCount = ObservableField<String>()
    private val switchedPlaceIsMotouke = MutableLiveData<Boolean>()
    private var user: User? = null
    private var crewList: List<ISelectableModel> = ArrayList()

    fun getIsLoading(): ObservableField<Boolean> = loading
    fun getIsGyousya(): ObservableField<Boolean> = isGyousya
    fun getUnreadCount(): ObservableField<String> = unreadCount
    fun getUserKey(): String? = user?.id
    fun getUserNameJa(): String? = user?.name_ja
    fun getCurrentCrewId(): Int? = user?.current_crew_id
    fun getCrewList(): List<ISelectableModel> = crewList
    fun getPlaceName(): String? = currentCrew?.message_from_name

    /** Emits once a place switch is done (MainActivity then starts over from RouteActivity). */
    fun getIsMotouke(): LiveData<Boolean> = switchedPlaceIsMotouke

    fun fetchUserInfo(): Observable<User> {
        return userRepository.getUserInfo().doOnNext { u ->
            user = u
            currentCrew = u.crews.firstOrNull { it.crew_id == u.current_crew_id }
            crewList = u.crews.map { Selection(it.crew_id, it.place_name, it.company_name) }
            isMotouke.value = currentCrew?.user_level == "2"
            isGyousya.set(currentCrew?.user_level == "3")
            unreadCount.set(u.unreadNotificationCount.toString())
        }
    }

    fun fetchUnreadCount(): Observable<Int> {
        return notificationRepository.getUnreadCount().map { it.count }.doOnNext { unreadCount.set(it.toString()) }
    }

    /** Switches the current place to the crew chosen in the drawer. */
    fun getPlaces(crewId: Int, deviceId: String, context: Context): Observable<ResponseDataWithError<User>> {
        return userRepository.putSwitchPlace(crewId, deviceId).doOnNext {
            if (it.result) {
                switchedPlaceIsMotouke.value = user?.crews?.firstOrNull { crew -> crew.crew_id == crewId }?.user_level == "2"
            }
        }
    }

    fun initRepository(repositoryProvider: RepositoryProvider) {
        userRepository = repositoryProvider.userRepository()
        notificationRepository = repositoryProvider.notificationRepository()
    }

    // read by the site details: whether the current crew is the prime contractor ("motouke"), and
    // that crew; the session loading sets them
    val isMotouke = MutableLiveData<Boolean>()
    var currentCrew: Crew? = null
}
