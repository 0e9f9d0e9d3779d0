package jp.evralin.dandoliworks.domain.repositories;

import b.a.d.g;
import b.a.j.a_2;
import b.a.l;

import c.f.b.j;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewSiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

/**
 * Wraps SiteDocumentApiService. Every call is retried once on failure and gets the same observeOn
 * and subscribeOn pair; all but deleteDocument unwrap the envelope's data.
 */
public final class SiteDocumentRepository {

    private final SiteDocumentApiService apiService;

    public SiteDocumentRepository(SiteDocumentApiService apiService) {
        j.b(apiService, "apiService");
        this.apiService = apiService;
    }

    /**
     * Returns the whole envelope, not its data. Because of retry(1L), a failed delete is sent a
     * second time.
     */
    public final l<ResponseData<Object>> deleteDocument(int siteId, int documentId) {
        l<ResponseData<Object>> observable = this.apiService.deleteDocument(siteId, documentId).retry(1L).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }



    public final l<List<SiteDocument>> getDocumentList(int siteId, int typeId) {
        // retry sits before map, so only request failures are retried; an exception thrown in the
        // mapper is not.
        l<ListResponseData<List<SiteDocument>>> responseObservable = this.apiService.getDocumentList(siteId, typeId).retry(1L);
        g<ListResponseData<List<SiteDocument>>, List<SiteDocument>> mapper = new g<ListResponseData<List<SiteDocument>>, List<SiteDocument>>() {
            @Override
            public final List<SiteDocument> apply(ListResponseData<List<SiteDocument>> it) {
                j.b(it, "it");
                return it.getData();
            }
        };
        l<List<SiteDocument>> observable = responseObservable.map(mapper).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final l<SiteDocument> getDocument(int siteId, Integer documentId) {
        // Emits just the single document taken from the ResponseData envelope.
        l<ResponseData<SiteDocument>> responseObservable = this.apiService.getDocument(siteId, documentId).retry(1L);
        g<ResponseData<SiteDocument>, SiteDocument> mapper = new g<ResponseData<SiteDocument>, SiteDocument>() {
            @Override
            public final SiteDocument apply(ResponseData<SiteDocument> it) {
                j.b(it, "it");
                return it.getData();
            }
        };
        l<SiteDocument> observable = responseObservable.map(mapper).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    /**
     * The server replies to a create with a list, so this emits a list even for one new document.
     * A failed POST is retried once and can be sent twice.
     */
    public final l<List<SiteDocument>> postDocument(int siteId, NewSiteDocument newDocument) {
        j.b(newDocument, "newDocument");
        l<ResponseData<List<SiteDocument>>> responseObservable = this.apiService.postDocument(siteId, newDocument).retry(1L);
        g<ResponseData<List<SiteDocument>>, List<SiteDocument>> mapper = new g<ResponseData<List<SiteDocument>>, List<SiteDocument>>() {
            @Override
            public final List<SiteDocument> apply(ResponseData<List<SiteDocument>> it) {
                j.b(it, "it");
                return it.getData();
            }
        };
        l<List<SiteDocument>> observable = responseObservable.map(mapper).observeOn(b.a.a.b.a_2.a()).subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final l<List<SiteDocumentCategory>> getDocumentCategoryList(int siteId) {
        // Same order as the other getters: retry, then unwrap, then the scheduler pair, so the
        // mapper runs before the observeOn hop.
        l<List<SiteDocumentCategory>> observable = this.apiService.getDocumentCategoryList(siteId).retry(1L)
                .map(new g<ListResponseData<List<SiteDocumentCategory>>, List<SiteDocumentCategory>>() {
                    @Override
                    public final List<SiteDocumentCategory> apply(ListResponseData<List<SiteDocumentCategory>> it) {
                        j.b(it, "it");
                        return it.getData();
                    }
                })
                .observeOn(b.a.a.b.a_2.a())
                .subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }

    public final l<SiteDocumentCategory> getDocumentCategory(int siteId, int categoryId) {
        // Like the list call, returns only the category inside the envelope.
        l<SiteDocumentCategory> observable = this.apiService.getDocumentCategory(siteId, categoryId).retry(1L)
                .map(new g<ResponseData<SiteDocumentCategory>, SiteDocumentCategory>() {
                    @Override
                    public final SiteDocumentCategory apply(ResponseData<SiteDocumentCategory> it) {
                        j.b(it, "it");
                        return it.getData();
                    }
                })
                .observeOn(b.a.a.b.a_2.a())
                .subscribeOn(a_2.b());
        j.a(observable, "apiService\n             …scribeOn(Schedulers.io())");
        return observable;
    }
}
