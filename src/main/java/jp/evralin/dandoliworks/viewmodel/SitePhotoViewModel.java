/*
 * Loads site photos page by page from a SitePhotoRepository. It keeps the accumulated list in
 * LiveData and the total reported by the server in an observable field. The two-argument
 * loadPhotos restarts at page 1 and replaces the list. The three-argument overload either moves to
 * the next page or jumps to a given one, and appends the results. State changes only as the
 * returned Observable emits, so the caller must subscribe. initRepository must run before any
 * load, because the repository field is null until then.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import jp.evralin.dandoliworks.domain.models.SitePhoto;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;

public final class SitePhotoViewModel extends ViewModel {
    private int page;
    /**
     * Holds -1 until a response or onPhotosLoaded sets the total from the response config.
     */
    private androidx.databinding.ObservableField<Integer> total = new androidx.databinding.ObservableField<>(-1);
    private int pageSize;
    private final androidx.lifecycle.MutableLiveData<List<SitePhoto>> photos = new androidx.lifecycle.MutableLiveData<>();
    private SitePhotoRepository sitePhotoRepository;

    //画像リストを取得し、準備する
    public final io.reactivex.Observable<ListResponseData<List<SitePhoto>>> loadPhotos(int siteID, int imageType) {
        // Resetting to 1 here lets a later call of the three-argument overload with a null page
        // continue from page 2.
        this.page = 1;
        SitePhotoRepository sitePhotoRepository = this.sitePhotoRepository;
        io.reactivex.Observable<ListResponseData<List<SitePhoto>>> doOnNext = sitePhotoRepository.getPhotoListImageOnly(siteID, imageType, this.page, this.pageSize)
                .doOnNext(new Consumer<ListResponseData<List<SitePhoto>>>() {
                    public final void handleResponse(ListResponseData<? extends List<SitePhoto>> data) {
                            total.set(Integer.valueOf(data.getConfig().getTotal()));
                            // Copies into a fresh list, which replaces whatever was held: 20 held
                            // photos followed by a 10-photo response leave 10.
                            List<SitePhoto> list = new ArrayList<>();
                            list.addAll(data.getData());
                            photos.setValue(list);
                    }

                    @Override
                    public void accept(ListResponseData<List<SitePhoto>> listResponseData) {
                        handleResponse(listResponseData);
                    }
                });
        return doOnNext;
    }

    //画像リストを取得し、準備する（移動）
    public final io.reactivex.Observable<ListResponseData<List<SitePhoto>>> loadPhotos(final int siteID, final int imageType, Integer page) {
        io.reactivex.Observable<ListResponseData<List<SitePhoto>>> doOnNext = null;

        // A null page means the next page, so page 3 becomes 4; an explicit value such as 7 sets
        // the counter to 7.
        if(page == null){
            this.page++;
        } else {
            this.page = page;
        }
        // The counter moves before the request is made; a failed next-page request takes it back.
        SitePhotoRepository sitePhotoRepository = this.sitePhotoRepository;
        // The rollback below fires only when page was null, so a failed jump to an explicit page
        // keeps that page number.
        doOnNext = sitePhotoRepository.getPhotoListImageOnly(siteID, imageType, this.page, this.pageSize)
                .doOnError(e -> { if (page == null) this.page--; })
                .doOnNext(new Consumer<ListResponseData<List<SitePhoto>>>() {
                    public final void handleResponse(ListResponseData<? extends List<SitePhoto>> data) {
                            total.set(Integer.valueOf(data.getConfig().getTotal()));
                            // Appends even after an explicit-page jump, so a jump adds to the
                            // existing list rather than replacing it.
                            appendPhotos(data.getData());
                    }

                    @Override
                    public void accept(ListResponseData<List<SitePhoto>> listResponseData) {
                        handleResponse(listResponseData);
                    }
                });
        return doOnNext;
    }
    public final int getPage(){
         return this.page;
    }

    public final void setPage(int page){
        this.page = page;
    }

    /**
     * Takes a page fetched elsewhere: it overwrites the total and the page counter, then appends
     * the photos.
     */
    public final void onPhotosLoaded(int page, int total, List<SitePhoto> photos) {
        this.total.set(total);
        this.page = page;

        appendPhotos(photos);
    }

    public final void initRepository(RepositoryProvider repositoryProvider) {
        this.sitePhotoRepository = repositoryProvider.sitePhotoRepository();

    }

    /**
     * Adds to the list instance already held in the LiveData and sets that same instance back.
     * LiveData.setValue must run on the main thread, so emissions have to be observed there.
     */
    private final void appendPhotos(List<SitePhoto> photos) {
        List<SitePhoto> list = this.photos.getValue();
        if (list == null) {
            list = new ArrayList<>();
        }

        list.addAll(list.size(), photos);
        this.photos.setValue(list);
    }

    /**
     * Gives 0 only when the field holds null; before any load it returns the initial -1.
     */
    public final int getTotal2() {
        Integer num = this.total.get();
        return (num != null ? num : 0);
    }
    public final androidx.lifecycle.MutableLiveData<List<SitePhoto>> getPhotos() {
        return this.photos;
    }


}
