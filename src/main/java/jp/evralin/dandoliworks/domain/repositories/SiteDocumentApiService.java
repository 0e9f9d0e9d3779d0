/*
 * Declares the Retrofit endpoints for a site's documents and document categories. Most paths put
 * the site id in the URL, but the category list passes it as the site_id query parameter. Single
 * results come in a ResponseData envelope and lists in ListResponseData, except postDocument,
 * which returns a list inside ResponseData.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewSiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SiteDocumentApiService {


    @POST("sites/{site_id}/documents")
    Observable<ResponseData<List<SiteDocument>>> postDocument(@Path("site_id") int siteId, @Body NewSiteDocument newSiteDocument);


    /**
     * typeId is appended as a query parameter, so typeId 2 sends ?type_id=2.
     */
    @GET("sites/{site_id}/documents")
    Observable<ListResponseData<List<SiteDocument>>> getDocumentList(@Path("site_id") int siteId, @Query("type_id") int typeId);

    @GET("sites/{site_id}/documents/{id}")
    Observable<ResponseData<SiteDocument>> getDocument(@Path("site_id") int siteId, @Path("id") Integer documentId);



    @HTTP(path = "sites/{site_id}/documents/{document_id}", hasBody = false, method = "DELETE")
    Observable<ResponseData<Object>> deleteDocument(@Path("site_id") int siteId, @Path("document_id") int documentId);

    @GET("site_documents/categories")
    Observable<ListResponseData<List<SiteDocumentCategory>>> getDocumentCategoryList(@Query("site_id") int siteId);

    @GET("sites/{site_id}/document_category/{category_id}")
    Observable<ResponseData<SiteDocumentCategory>> getDocumentCategory(@Path("site_id") int siteId, @Path("category_id") int categoryId);
}
