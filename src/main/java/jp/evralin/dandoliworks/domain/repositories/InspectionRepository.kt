/*
 * Wraps InspectionApiService calls for site inspections in RxJava chains that retry once, run the
 * request on the IO scheduler and deliver results on the Android main thread. Beyond that shared
 * pattern, it only maps approve and cancel comments into ApproveComment bodies and lets the API's
 * default page size apply to listing.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.ApprovalCrew
import jp.evralin.dandoliworks.domain.models.ApproveComment
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.NewInspectionItem
import jp.evralin.dandoliworks.domain.models.NewInspectionUploadDocuments
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError

class InspectionRepository constructor(private val apiService: InspectionApiService) {

    fun getSiteInspections(siteId: Int, page: Int): Observable<ListResponseData<List<Inspection>>>{
        // limit is omitted, so the interface default of 40 items per page is sent.
        return apiService.getSiteInspections(siteId, page)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getSiteInspection(siteId: Int, siteInspectionId: Int): Observable<ResponseData<Inspection>>{
        return apiService.getSiteInspection(siteId, siteInspectionId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getApprovalCrews(siteId: Int, siteInspectionId: Int): Observable<ResponseData<List<ApprovalCrew>>>{
        return apiService.getApprovalCrews(siteId, siteInspectionId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putApply(siteId: Int, siteInspectionId: Int): Observable<ResponseDataWithError<Any>>{
        // retry(1) also applies to PUT requests, so a failed apply is sent a second time before
        // the error reaches the subscriber.
        return apiService.putApply(siteId, siteInspectionId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putApprove(siteId: Int, siteInspectionId: Int, comment: String?): Observable<ResponseDataWithError<Any>>{
        // The literal text "null" becomes a null comment, a real null becomes an empty string, and
        // other text passes as is: "null" → null, null → "", "ok" → "ok".
        val approveModel = if(comment == "null") ApproveComment(comment = null) else ApproveComment(comment = comment ?: "")
        return apiService.putApprove(siteId, siteInspectionId, approveModel)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putCancel(siteId: Int, siteInspectionId: Int, comment: String?): Observable<ResponseDataWithError<Any>>{
        // Unlike putApprove, a real null stays null here: "null" → null, null → null, "ok" → "ok".
        val cancelModel: ApproveComment; if(comment == "null") {cancelModel= ApproveComment(comment=null)} else {cancelModel= ApproveComment(comment=comment)}
        return apiService.putCancel(siteId, siteInspectionId, cancelModel)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putInspectionUploadDocuments(siteId: Int, siteInspectionId: Int, newInspectionUploadDocuments: NewInspectionUploadDocuments): Observable<ResponseData<Any>>{
        // The body is passed through unchanged. The response type ResponseData differs from the
        // ResponseDataWithError of apply, approve and cancel.
        return apiService.putInspectionUploadDocuments(siteId, siteInspectionId, newInspectionUploadDocuments)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Calls putSiteInspections, the plain PUT on the inspection, which answers with
     * ResponseDataWithError.
     */
    fun putInspections(siteId: Int, id: Int, inspectionItem: NewInspectionItem): Observable<ResponseDataWithError<Inspection>>{
        return apiService.putSiteInspections(siteId, id, inspectionItem)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun saveInspectionItems(siteId: Int, id: Int, inspectionItem: NewInspectionItem): Observable<ResponseData<Inspection>>{
        // Calls the /save variant, which takes the same NewInspectionItem but answers with
        // ResponseData.
        return apiService.saveSiteInspections(siteId, id, inspectionItem)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }


}
