/*
 * Exposes site photo operations as RxJava Observables built on the injected SitePhotoApiService.
 * Every method follows the same chain. It calls the service and resubscribes once on error through
 * retry(1). Some methods unwrap the response with getData(), and results are delivered on the
 * Android main thread while subscription happens on the io scheduler. The service is the only
 * state, so the methods share nothing between calls and can be called in any order.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewSitePhoto;
import jp.evralin.dandoliworks.domain.models.SitePhoto;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;
import jp.evralin.dandoliworks.domain.repositories.response.CommentModifyResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class SitePhotoRepository {

    /**
     * Set once in the constructor with no null check, so a null service only fails when a method
     * first calls it.
     */
    private final SitePhotoApiService apiService;

    public SitePhotoRepository(SitePhotoApiService apiService) {
        this.apiService = apiService;
    }

    /**
     * The map runs before observeOn, so getData() runs on the io thread. If it returns null,
     * RxJava 2 reports a NullPointerException through onError instead of emitting.
     */
    public final Observable<List<SitePhotoCategory>> getPhotoCategoryList(int siteId, String kindId) {
        Observable<List<SitePhotoCategory>> result = this.apiService.getPhotoCategoryList(siteId, kindId)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Same chain as getPhotoCategoryList, except that the service call gets a fixed true as its
     * third argument.
     */
    public final Observable<List<SitePhotoCategory>> getPhotoCategoryListImageOnly(int siteId, String kindId) {
        Observable<List<SitePhotoCategory>> result = this.apiService.getPhotoCategoryListImageOnly(siteId, kindId, true)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Unwraps to a single SitePhotoCategory; photoId is passed through unchanged.
     */
    public final Observable<SitePhotoCategory> getPhotoCategory(int siteId, int photoId) {
        Observable<SitePhotoCategory> result = this.apiService.getPhotoCategory(siteId, photoId)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * There is no map, so callers get the whole ListResponseData envelope; page and perPage are
     * passed on unchecked.
     */
    public final Observable<ListResponseData<List<SitePhoto>>> getPhotoList(int siteId, int photoId, int page, int perPage) {
        Observable<ListResponseData<List<SitePhoto>>> result = this.apiService.getPhotoList(siteId, photoId, page, perPage)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Same as getPhotoList, with a fixed true added as the last service argument.
     */
    public final Observable<ListResponseData<List<SitePhoto>>> getPhotoListImageOnly(int siteId, int photoId, int page, int perPage) {
        Observable<ListResponseData<List<SitePhoto>>> result = this.apiService.getPhotoListImageOnly(siteId, photoId, page, perPage, true)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Keeps the ResponseData wrapper rather than unwrapping it.
     */
    public final Observable<ResponseData<SitePhoto>> getPhotoDetail(int siteId, int photoId) {
        Observable<ResponseData<SitePhoto>> result = this.apiService.getPhotoDetail(siteId, photoId)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * retry(1) resubscribes after an error, so a failed post can be issued a second time with the
     * same newPhoto; on success only the SitePhoto list is emitted.
     */
    public final Observable<List<SitePhoto>> postPhoto(int siteId, NewSitePhoto newPhoto) {
        Observable<List<SitePhoto>> result = this.apiService.postPhoto(siteId, newPhoto)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * The comment string goes to the service as given, and the ResponseData wrapper is kept.
     */
    public final Observable<ResponseData<CommentModifyResponse>> putComment(int siteId, int photoId, String comment) {
        Observable<ResponseData<CommentModifyResponse>> result = this.apiService.putComment(siteId, photoId, comment)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * The envelope has Object as its item type, so no typed payload is exposed.
     */
    public final Observable<ListResponseData<Object>> deletePhoto(int siteId, int photoId) {
        Observable<ListResponseData<Object>> result = this.apiService.deletePhoto(siteId, photoId)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }
}
