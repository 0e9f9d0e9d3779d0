/*
 * Loads messages through the repository set by initialize, which must run first, stores the latest
 * list in evralinMessages and fills each message's displayDate before subscribers receive it. Work
 * runs on the IO scheduler, one retry follows an error, and results arrive on the main thread.
 */
package jp.evralin.dandoliworks.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.EvralinMessage
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.EvralinMessageRepository
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil

class EvralinMessageViewModel : ViewModel() {
    lateinit var evralinMessages: List<EvralinMessage>
    private lateinit var evralinMessageRepository: EvralinMessageRepository

    fun initialize(repositoryProvider: RepositoryProvider) {
        evralinMessageRepository = repositoryProvider.evralinMessageRepository()
    }

    fun fetchEvralinMessages(): Observable<ResponseData<List<EvralinMessage>>> {
        return evralinMessageRepository.getEvralinMessages().retry(1).doOnNext {
            evralinMessages = it.data
            evralinMessages.forEach {
                // created is split at spaces: the date part is reformatted and the time is cut to
                // five characters, so "09:30:15" shows as "09:30".
                val created = it.created.split(" ").get(0)
                val time = it.created.split(" ").get(1)

                it.displayDate = DateFormatUtil.formatDate(created, "yyyy年MM月dd日") + " " + time.subSequence(
                    0,
                    5
                ) // HH:MM
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
