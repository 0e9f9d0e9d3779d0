/*
 * Loads the user's profile and keeps it along with its crew list and a loaded flag, and publishes
 * an avatar URL through LiveData. It also looks up the level and role for a crew id and passes
 * profile edits to the repository unchanged. Until fetchProfile emits, crews is empty, profile is
 * null, loaded is false and the avatar LiveData has no value.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.AvatarMedia;
import jp.evralin.dandoliworks.domain.models.Crew;
import jp.evralin.dandoliworks.domain.models.NewProfile;
import jp.evralin.dandoliworks.domain.repositories.ProfileRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.EditedProfileResponse;

public final class ProfileViewModel extends ViewModel {

    private ProfileRepository repository;
    private MutableLiveData<NewProfile> profileData;
    private MutableLiveData<String> avatarUrl;
    private NewProfile profile;
    private List<Crew> crews;
    private boolean loaded;

    public ProfileViewModel() {
        profileData = new MutableLiveData<>();
        avatarUrl = new MutableLiveData<>();
        crews = new ArrayList<>();
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        repository = repositoryProvider.profileRepository();
    }

    /**
     * Collects the crews whose crew id equals orderId, then writes "level" and "role" from each
     * match, so with several matches the last one wins. A null orderId or no match gives an empty
     * map. For example, with crews 3 and 7 and orderId 7, the map holds crew 7's level and then
     * its role, in that order.
     */
    public final Map<String, String> getCrewInfo(Integer orderId) {
        Map<String, String> map = new LinkedHashMap<>();
        List<Crew> matched = new ArrayList<>();
        for (Crew crew : crews) {
            if (orderId != null && crew.getCrew_id() == orderId.intValue()) {
                matched.add(crew);
            }
        }
        for (Crew it : matched) {
            map.put("level", it.getUser_level());
            map.put("role", it.getRole_name());
        }
        return map;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final NewProfile getProfile() {
        return profile;
    }

    public final MutableLiveData<NewProfile> getProfileData() { return profileData; }
    public final MutableLiveData<String> getAvatarUrl() { return avatarUrl; }
    public final List<Crew> getCrews() { return crews; }

    public final Observable<NewProfile> fetchProfile() {
        ProfileRepository repo = repository;
        return repo.getProfile().doOnNext(profile -> {
            List<Crew> crews = profile.getCrews();
            // A null crew list ends the success path before any field is set, so loaded stays
            // false and the error reaches the subscriber.
            if (crews == null) {
                throw new NullPointerException();
            }
            setCrews(crews);
            setProfile(profile);
            setLoaded(true);
            MutableLiveData<String> avatar = getAvatarUrl();
            AvatarMedia avatarMedia = profile.getAvatar_media();
            // The avatar media src is used if present. Otherwise the media src is used when media
            // exists, and otherwise null. LiveData.setValue must run on the main thread, so this
            // Observable has to emit there.
            avatar.setValue(
                (avatarMedia != null ? avatarMedia.getSrc() : null) != null
                    ? profile.getAvatar_media().getSrc()
                    : profile.getMedia() != null
                        ? profile.getMedia().getSrc()
                        : null
            );
        });
    }

    public final void setCrews(List<Crew> crews) {
        this.crews = crews;
    }

    /**
     * Only forwards the edit. It changes neither profile nor loaded, so a new fetchProfile is
     * needed to see the result here.
     */
    public final Observable<EditedProfileResponse> editProfile(String id, NewProfile newProfile) {
        ProfileRepository repo = repository;
        return repo.editProfile(id, newProfile);
    }

    public final void setProfile(NewProfile profile) {
        this.profile = profile;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
