/*
 * Declares the Retrofit endpoints for a site's photos, photo comments and photo categories, each
 * returning an RxJava Observable. Photo paths carry the site id in the URL, while the category
 * lists pass it as the site_id query parameter. List results come in ListResponseData and single
 * items in ResponseData.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewSitePhoto;
import jp.evralin.dandoliworks.domain.models.SitePhoto;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;
import jp.evralin.dandoliworks.domain.repositories.response.CommentModifyResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SitePhotoApiService {


    @POST("sites/{site_id}/photos")
    Observable<ListResponseData<List<SitePhoto>>> postPhoto(@Path("site_id") int siteId, @Body NewSitePhoto sitePhoto);

    /**
     * The photo_id path segment is filled from the parameter named siteNum.
     */
    @GET("sites/{site_id}/photos/{photo_id}")
    Observable<ResponseData<SitePhoto>> getPhotoDetail(@Path("site_id") int siteId, @Path("photo_id") int siteNum);

    /**
     * status_id, page and limit all go out as query parameters, so the values 1, 2 and 20 send
     * ?status_id=1&page=2&limit=20.
     */
    @GET("sites/{site_id}/photos")
    Observable<ListResponseData<List<SitePhoto>>> getPhotoList(@Path("site_id") int siteId, @Query("status_id") int typeIdInUTL, @Query("page") int getPage, @Query("limit") int getLimit);

    /**
     * Same endpoint and paging as getPhotoList, plus image_only appended as true or false from the
     * boolean argument.
     */
    @GET("sites/{site_id}/photos")
    Observable<ListResponseData<List<SitePhoto>>> getPhotoListImageOnly(@Path("site_id") int siteId, @Query("status_id") int typeIdInUTL, @Query("page") int getPage, @Query("limit") int getLimit, @Query("image_only") boolean imageOnly);

    /**
     * Replaces a photo with the serialized body and, like postPhoto, answers with a list in
     * ListResponseData.
     */
    @PUT("sites/{site_id}/photos/{photo_id}")
    Observable<ListResponseData<List<SitePhoto>>> putPhoto(@Path("site_id") int siteId, @Path("photo_id") int siteNum, @Body NewSitePhoto sitePhoto);

    @FormUrlEncoded
    @PUT("sites/{site_id}/photos/{photo_id}/comment")
    Observable<ResponseData<CommentModifyResponse>> putComment(@Path("site_id") int siteIdInUTL, @Path("photo_id") int siteNum, @Field("comment") String comment);

    @DELETE("sites/{site_id}/photos/{photo_id}")
    Observable<ListResponseData<Object>> deletePhoto(@Path("site_id") int siteId, @Path("photo_id") int siteNum);



    /**
     * type is sent as the order query parameter alongside site_id.
     */
    @GET("site_photos/categories")
    Observable<ListResponseData<List<SitePhotoCategory>>> getPhotoCategoryList(@Query("site_id") int siteId, @Query("order") String type);
    /**
     * Same endpoint as getPhotoCategoryList plus an image_only query flag taken from the parameter
     * named category.
     */
    @GET("site_photos/categories")
    Observable<ListResponseData<List<SitePhotoCategory>>> getPhotoCategoryListImageOnly(@Query("site_id") int siteId, @Query("order") String type, @Query("image_only") boolean category);

    @GET("sites/{site_id}/photo_category/{category_id}")
    Observable<ResponseData<SitePhotoCategory>> getPhotoCategory(@Path("site_id") int siteId, @Path("category_id") int categoryId);


}
