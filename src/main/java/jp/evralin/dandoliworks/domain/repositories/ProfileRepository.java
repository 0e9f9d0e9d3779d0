package jp.evralin.dandoliworks.domain.repositories;

import b.a.d.g;
import b.a.j.a_2;
import b.a.l;

import c.f.b.j;

import jp.evralin.dandoliworks.domain.models.NewProfile;
import jp.evralin.dandoliworks.domain.repositories.response.EditedProfileResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class ProfileRepository {

    private final ProfileApiService apiService;

    public ProfileRepository(ProfileApiService apiService) {
        j.b(apiService, "apiService");
        this.apiService = apiService;
    }

    public final l<NewProfile> getProfile() {
        // retry sits before map, so only request failures are retried; an exception in the mapper
        // reaches the subscriber directly.
        l<ResponseData<NewProfile>> responseObservable = this.apiService.getProfile().retry(1L);
        g<ResponseData<NewProfile>, NewProfile> mapper = new g<ResponseData<NewProfile>, NewProfile>() {
            @Override
            public final NewProfile apply(ResponseData<NewProfile> it) {
                j.b(it, "it");
                return it.getData();
            }
        };
        l<NewProfile> observable = responseObservable.map(mapper).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService.getProfile()\n…scribeOn(Schedulers.io())");
        return observable;
    }

    /**
     * Returns the response as received, without unwrapping. A failed PUT is retried once, so the
     * same edit can reach the server twice.
     */
    public final l<EditedProfileResponse> editProfile(String id, NewProfile newProfile) {
        j.b(id, "id");
        j.b(newProfile, "newProfile");
        l<EditedProfileResponse> observable = this.apiService.editProfile(id, newProfile).retry(1L).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService.editProfile(i…scribeOn(Schedulers.io())");
        return observable;
    }
}
