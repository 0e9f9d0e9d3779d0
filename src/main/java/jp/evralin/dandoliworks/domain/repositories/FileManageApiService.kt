/*
 * Declares Retrofit endpoints for file management: crews, filtered file and folder listings,
 * single files, and mitayo reads and posts. Each returns an RxJava Observable of a ResponseData
 * wrapper, with paths resolved against the Retrofit base URL.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.FileManage
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FileManageApiService {

    @GET("select/crews")
    fun getCrews(
        @Query("type") type: String = "motouke"
    ): Observable<ResponseData<List<Selection>>>

    /**
     * Retrofit drops query parameters whose value is null, so every filter is optional. List
     * filters repeat their key per element, so listOf(1, 4) gives role_ids[]=1&role_ids[]=4.
     */
    @GET("file_manage")
    fun getFileList(
        @Query("order") order: String?,
        @Query("keyword") keyword: String?,
        @Query("crew_id") crewId: Int?,
        @Query("updated_date_from") dateRangeFrom: String?,
        @Query("updated_date_to") dateRangeTo: String?,
        @Query("role_ids[]") roleIds: List<Int>?,
        @Query("file_category_ids[]") fileCategoryIds: List<Int>?,
        @Query("tag_ids[]") tagIds: List<Int>?
    ): Observable<ResponseData<List<FileManage>>>

    /**
     * Takes the same filters as getFileList, scoped to the folder id in the path, and answers with
     * one FileManage instead of a list.
     */
    @GET("file_manage/{file_id}")
    fun getFolder(
        @Path("file_id") folderId: Int,
        @Query("order") order: String?,
        @Query("keyword") keyword: String?,
        @Query("crew_id") crewId: Int?,
        @Query("updated_date_from") dateRangeFrom: String?,
        @Query("updated_date_to") dateRangeTo: String?,
        @Query("role_ids[]") roleIds: List<Int>?,
        @Query("file_category_ids[]") fileCategoryIds: List<Int>?,
        @Query("tag_ids[]") tagIds: List<Int>?
    ): Observable<ResponseData<FileManage>>

    @GET("file_manage/file/{file_id}")
    fun getFile(
        @Path("file_id") fileId: Int,
    ): Observable<ResponseData<FileManage>>


    /**
     * The mitayo calls are keyed by originalId. The GET returns a list, the plain POST returns one
     * Mitayo, and the release POST returns untyped data.
     */
    @GET("file_manage/file/{original_id}/mitayo")
    fun getMitayoList(
        @Path("original_id") originalId: Int,
    ): Observable<ResponseData<List<Mitayo>>>

    @POST("file_manage/file/{original_id}/mitayo")
    fun mitayo(
        @Path("original_id") originalId: Int
    ): Observable<ResponseData<Mitayo>>

    @POST("file_manage/file/{original_id}/mitayo/release")
    fun releaseMitayo(
        @Path("original_id") originalId: Int
    ): Observable<ResponseData<Any>>

}
