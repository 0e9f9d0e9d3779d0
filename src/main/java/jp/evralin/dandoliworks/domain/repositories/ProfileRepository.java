/*
 * Wraps ProfileApiService so callers get ready-to-use streams: each call is retried once on error,
 * subscribed on the io scheduler and delivered on the Android main thread. getProfile also unwraps
 * the ResponseData envelope to the bare NewProfile, while editProfile passes the server's
 * EditedProfileResponse through untouched.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import jp.evralin.dandoliworks.domain.models.NewProfile;
import jp.evralin.dandoliworks.domain.repositories.response.EditedProfileResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class ProfileRepository {

    private final ProfileApiService apiService;

    public ProfileRepository(ProfileApiService apiService) {
        Intrinsics.checkParameterIsNotNull(apiService, "apiService");
        this.apiService = apiService;
    }

    public final Observable<NewProfile> getProfile() {
        Observable<ResponseData<NewProfile>> responseObservable = this.apiService.getProfile().retry(1L);
        Function<ResponseData<NewProfile>, NewProfile> mapper = new Function<ResponseData<NewProfile>, NewProfile>() {
            @Override
            public final NewProfile apply(ResponseData<NewProfile> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // This map runs before observeOn, so on the io thread; if getData returns null,
                // RxJava 2's map reports a NullPointerException error instead of emitting an item.
                return it.getData();
            }
        };
        Observable<NewProfile> observable = responseObservable.map(mapper).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.getProfile()\n…scribeOn(Schedulers.io())");
        return observable;
    }

    public final Observable<EditedProfileResponse> editProfile(String id, NewProfile newProfile) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(newProfile, "newProfile");
        // Both arguments are checked up front, so a null id or profile throws at the call rather
        // than inside the stream.
        Observable<EditedProfileResponse> observable = this.apiService.editProfile(id, newProfile).retry(1L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.editProfile(i…scribeOn(Schedulers.io())");
        return observable;
    }
}
