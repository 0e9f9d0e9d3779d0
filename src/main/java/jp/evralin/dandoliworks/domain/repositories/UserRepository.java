/*
 * Wraps UserApiService in Observables that retry once, deliver on the Android main thread and
 * subscribe on the io scheduler.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.evralin.dandoliworks.domain.models.User;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

public final class UserRepository {

    private final UserApiService apiService;

    public UserRepository(UserApiService apiService) {
        this.apiService = apiService;
    }

    /**
     * Emits only the User from the ResponseData envelope. If getData() returns null, RxJava 2
     * signals a NullPointerException through onError.
     */
    public final Observable<User> getUserInfo() {
        Observable<User> result = apiService.getUserInfo()
                .retry(1)
                .map(resp -> resp.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * crewId and deviceNumber pass straight through. The ResponseDataWithError wrapper is kept,
     * and a failure resubscribes once, which can send the PUT again.
     */
    public final Observable<ResponseDataWithError<User>> putSwitchPlace(int crewId, String deviceNumber) {
        Observable<ResponseDataWithError<User>> result = apiService.putSwitchPlace(crewId, deviceNumber)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }
}
