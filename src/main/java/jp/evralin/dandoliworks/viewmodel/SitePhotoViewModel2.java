package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.p;
import androidx.lifecycle.u;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.SitePhoto;

/**
 * Only loading is final, but no other holder is reassigned in this class. So a holder returned by
 * a getter stays the same one that its setter writes through.
 */
public final class SitePhotoViewModel2 extends u {

    private final p<Boolean> loading = new p<>();
    private p<SitePhoto> selectedPhoto = new p<>();
    private p<List<SitePhoto>> photos = new p<>();
    private p<Integer> photoCount = new p<>();
    private p<Boolean> refreshing = new p<>();
    private p<Boolean> deleting = new p<>();

    public final p<Boolean> getSubmitting() {
        return submitting;
    }

    private p<Boolean> submitting = new p<>();

    public final void setRefreshing(Boolean refreshing) {
        this.refreshing.b(refreshing);
    }

    public final void setLoading(boolean loading) {
        this.loading.b(loading);
    }

    public final p<Boolean> getLoading() {
        return loading;
    }

    // 選択された写真
    public final p<SitePhoto> getSelectedPhoto() { return selectedPhoto; }
    public final void setSelectedPhoto(SitePhoto photo) { this.selectedPhoto.b(photo); }
    public final void setPhotos(List<SitePhoto> photos) { this.photos.b(photos); }
    public final void setPhotoCount(Integer photoCount) { this.photoCount.b(photoCount); }
    public final void setSubmitting(Boolean submitting) { this.submitting.b(submitting); }
    public final p<List<SitePhoto>> getPhotos() { return photos; }
    public final p<Integer> getPhotoCount() { return photoCount; }
    public final p<Boolean> getRefreshing() { return refreshing; }
}
