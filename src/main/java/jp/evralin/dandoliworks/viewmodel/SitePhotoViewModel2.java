/*
 * Holds UI state for a site photo screen as LiveData: the selected photo, the photo list, the
 * photo count, and loading, refreshing, deleting and submitting flags. There is no repository or
 * logic; values change only through these setters or through the returned MutableLiveData. Every
 * setter uses setValue, which must be called on the main thread.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.SitePhoto;

public final class SitePhotoViewModel2 extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<SitePhoto> selectedPhoto = new MutableLiveData<>();
    private MutableLiveData<List<SitePhoto>> photos = new MutableLiveData<>();
    private MutableLiveData<Integer> photoCount = new MutableLiveData<>();
    private MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    private MutableLiveData<Boolean> deleting = new MutableLiveData<>();

    /**
     * Using submitting before its declaration is fine inside a method body, since the field is
     * initialized when the object is built.
     */
    public final MutableLiveData<Boolean> getSubmitting() {
        return submitting;
    }

    private MutableLiveData<Boolean> submitting = new MutableLiveData<>();

    /**
     * Takes a Boolean, so null can be posted, unlike setLoading, which takes a primitive boolean.
     */
    public final void setRefreshing(Boolean refreshing) {
        this.refreshing.setValue(refreshing);
    }

    public final void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public final MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    // 選択された写真
    public final MutableLiveData<SitePhoto> getSelectedPhoto() { return selectedPhoto; }
    /**
     * setValue notifies active observers even when the new value equals the old one.
     */
    public final void setSelectedPhoto(SitePhoto photo) { this.selectedPhoto.setValue(photo); }
    public final void setPhotos(List<SitePhoto> photos) { this.photos.setValue(photos); }
    public final void setPhotoCount(Integer photoCount) { this.photoCount.setValue(photoCount); }
    public final void setSubmitting(Boolean submitting) { this.submitting.setValue(submitting); }
    public final MutableLiveData<List<SitePhoto>> getPhotos() { return photos; }
    public final MutableLiveData<Integer> getPhotoCount() { return photoCount; }
    public final MutableLiveData<Boolean> getRefreshing() { return refreshing; }
}
