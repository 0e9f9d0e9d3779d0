/*
 * Turns SiteDocumentApiService calls into streams ready for the UI: every method retries the
 * request once on error, subscribes on the io scheduler and delivers results on the Android main
 * thread. Every method except deleteDocument unwraps the ResponseData or ListResponseData envelope
 * with getData. That map comes before observeOn, so it runs on the io thread. Nothing is requested
 * until a caller subscribes.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewSiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class SiteDocumentRepository {

    /**
     * Every request goes through this service; the constructor rejects a null one.
     */
    private final SiteDocumentApiService apiService;

    public SiteDocumentRepository(SiteDocumentApiService apiService) {
        Intrinsics.checkParameterIsNotNull(apiService, "apiService");
        this.apiService = apiService;
    }

    public final Observable<ResponseData<Object>> deleteDocument(int siteId, int documentId) {
        // Unlike the other methods, this returns the whole ResponseData envelope without
        // unwrapping it.
        Observable<ResponseData<Object>> observable = this.apiService.deleteDocument(siteId, documentId).retry(1L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }



    public final Observable<List<SiteDocument>> getDocumentList(int siteId, int typeId) {
        // retry(1) resubscribes once after a failure, so only a second consecutive error reaches
        // the caller.
        Observable<ListResponseData<List<SiteDocument>>> responseObservable = this.apiService.getDocumentList(siteId, typeId).retry(1L);
        Function<ListResponseData<List<SiteDocument>>, List<SiteDocument>> mapper = new Function<ListResponseData<List<SiteDocument>>, List<SiteDocument>>() {
            @Override
            public final List<SiteDocument> apply(ListResponseData<List<SiteDocument>> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Runs on the io thread because it precedes observeOn; a null getData result
                // becomes a NullPointerException error under RxJava 2's map instead of an emitted
                // item.
                return it.getData();
            }
        };
        // observeOn moves the emitted list to the main thread, while subscribeOn, though written
        // last, still places the subscription and network call on the io scheduler.
        Observable<List<SiteDocument>> observable = responseObservable.map(mapper).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        // The check guards the built chain against null; the string is only the message it would
        // report.
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    /**
     * documentId is a boxed Integer and is passed straight through to the path parameter.
     */
    public final Observable<SiteDocument> getDocument(int siteId, Integer documentId) {
        Observable<ResponseData<SiteDocument>> responseObservable = this.apiService.getDocument(siteId, documentId).retry(1L);
        Function<ResponseData<SiteDocument>, SiteDocument> mapper = new Function<ResponseData<SiteDocument>, SiteDocument>() {
            @Override
            public final SiteDocument apply(ResponseData<SiteDocument> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return it.getData();
            }
        };
        Observable<SiteDocument> observable = responseObservable.map(mapper).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final Observable<List<SiteDocument>> postDocument(int siteId, NewSiteDocument newDocument) {
        // siteId is an int and cannot be null, so only newDocument is checked before the request
        // is built.
        Intrinsics.checkParameterIsNotNull(newDocument, "newDocument");
        // The server answers a post with a list of documents in a ResponseData envelope, which is
        // unwrapped to that list.
        Observable<ResponseData<List<SiteDocument>>> responseObservable = this.apiService.postDocument(siteId, newDocument).retry(1L);
        Function<ResponseData<List<SiteDocument>>, List<SiteDocument>> mapper = new Function<ResponseData<List<SiteDocument>>, List<SiteDocument>>() {
            @Override
            public final List<SiteDocument> apply(ResponseData<List<SiteDocument>> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return it.getData();
            }
        };
        Observable<List<SiteDocument>> observable = responseObservable.map(mapper).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final Observable<List<SiteDocumentCategory>> getDocumentCategoryList(int siteId) {
        // Same steps as the other reads, chained inline: retry once, unwrap the ListResponseData,
        // deliver on the main thread, subscribe on io.
        Observable<List<SiteDocumentCategory>> observable = this.apiService.getDocumentCategoryList(siteId).retry(1L)
                .map(new Function<ListResponseData<List<SiteDocumentCategory>>, List<SiteDocumentCategory>>() {
                    @Override
                    public final List<SiteDocumentCategory> apply(ListResponseData<List<SiteDocumentCategory>> it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        return it.getData();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final Observable<SiteDocumentCategory> getDocumentCategory(int siteId, int categoryId) {
        // Unwraps a single category from ResponseData; an error left after the one retry reaches
        // the subscriber on the main thread.
        Observable<SiteDocumentCategory> observable = this.apiService.getDocumentCategory(siteId, categoryId).retry(1L)
                .map(new Function<ResponseData<SiteDocumentCategory>, SiteDocumentCategory>() {
                    @Override
                    public final SiteDocumentCategory apply(ResponseData<SiteDocumentCategory> it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        return it.getData();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }
}
