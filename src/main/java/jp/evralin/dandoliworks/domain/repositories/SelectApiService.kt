/*
 * Retrofit declarations for the selection endpoints, each returning a ListResponseData whose data
 * is an ArrayList<Selection>.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import retrofit2.http.GET
import retrofit2.http.Query

interface SelectApiService {
    @GET("select/offices")
    fun getOfficeList(
        @Query("limit") limit: Int = 0,
        @Query("admin_id") adminId: List<Int>?,
        @Query("sub_admin_id") subAdminId: List<Int>?
    ): Observable<ListResponseData<ArrayList<Selection>>>

    @GET("select/partners")
    fun getPartnerList(): Observable<ListResponseData<ArrayList<Selection>>>

    /**
     * Unlike admin_id, this key carries brackets, as in office_id[]=3&office_id[]=5.
     */
    @GET("select/crews")
    fun getPlaceCrewList(
        @Query("type") type: String,
        @Query("office_id[]") officeIds: List<Int>?
    ): Observable<ListResponseData<ArrayList<Selection>>>

    @GET("select/tags")
    fun getTag(

    ): Observable<ListResponseData<ArrayList<Selection>>>

}
