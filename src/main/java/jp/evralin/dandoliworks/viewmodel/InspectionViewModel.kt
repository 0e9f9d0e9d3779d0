/*
 * Holds the state and server calls for a site's inspections: a paged inspection list, one
 * inspection with the permission flags taken from it, and calls that approve, apply, cancel, save
 * or upload documents. initRepositories must run before any method that touches a repository,
 * because the three repositories are lateinit. Network methods return the repository stream with
 * side effects attached, so LiveData and flags change only once the caller subscribes and a
 * response arrives. Photos follow a two-step path: prepareMediaFiles shrinks and re-orients local
 * images into the cache, and uploadQueuedMedia sends a queue's local files as multipart parts.
 */
package jp.evralin.dandoliworks.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.databinding.ObservableField
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.Single
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue
import jp.evralin.dandoliworks.domain.models.ApprovalCrew
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.NewInspectionItem
import jp.evralin.dandoliworks.domain.models.NewInspectionUploadDocuments
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.NewSitePhoto
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.repositories.InspectionRepository
import jp.evralin.dandoliworks.domain.repositories.MediaRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class InspectionViewModel : ViewModel() {
    /**
     * Resolved on first use, so App.instance must already exist when prepareMediaFiles first needs
     * it.
     */
    private val cacheDir: String by lazy { App.instance.cacheDir.path }

    /**
     * Reading any repository before initRepositories has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inspectionRepository: InspectionRepository
    private lateinit var sitePhotoRepo: SitePhotoRepository
    private lateinit var mediaRepo: MediaRepository

    /**
     * fetchInspection overwrites editable, canCancel and canApprove from each loaded inspection,
     * and sets canApply to the same value as editable.
     */
    var editable: Boolean = false
    var canCancel: Boolean = false
    var canApprove: Boolean = false
    var canApply: Boolean = false //申請ボタン権限
    var canSubmit: Boolean = false //提出ボタン権限

    var applicationCrewId:Int? = null //「申請のあったCREW」

    var isProcessing: Boolean = false //保存・申請処理中
    var isUploading: Boolean = false //写真アップロード中

    /**
     * Holds the last page requested, where 0 means none yet; fetchInspections pre-increments it,
     * so the first request asks for page 1.
     */
    private var currentPage = 0
    val startPage = 1
    /**
     * Starts at -1 before any load, reset sets it to 0, and each page response replaces it with
     * the server's total.
     */
    val totalCount = ObservableField<Int>(-1)
    val inspectionData: MutableLiveData<List<Inspection>> = MutableLiveData()
    val inspection: MutableLiveData<Inspection> = MutableLiveData()
    val saveStatus: MutableLiveData<Boolean> = MutableLiveData()
    val loadStatus: MutableLiveData<Boolean> = MutableLiveData()


    fun fetchInspections(siteId: Int): Observable<ListResponseData<List<Inspection>>> {
        // Every call advances the page and a failed request takes it back, so a repeated call
        // after a failure asks for the same page again.
        return inspectionRepository.getSiteInspections(siteId,++currentPage)
                .doOnError { currentPage-- }
                .doOnNext { response ->
                    totalCount.set(response.config.total)
                    // Pages after the first are appended: page 1 with 20 items, then page 2 with
                    // 20, gives 40. The !! needs an earlier page 1 or reset to have filled the
                    // list, otherwise it throws.
                    val dataList = if (currentPage > 1) {
                        inspectionData.value!!.plus(response.data)
                    } else {
                        response.data
                    }
                    // Stores a fresh mutable copy rather than the response list itself.
                    inspectionData.value = dataList.toMutableList()
                    loadStatus.value = true
                }

    }

    //検査閲覧
    fun fetchInspection(siteId:Int,inspectionId:Int): Observable<ResponseData<Inspection>> {
        return inspectionRepository.getSiteInspection(siteId,inspectionId)
                .doOnNext { response ->
                    inspection.value = response.data
                    // The !! means a response missing editable, can_cancel or can_approve throws
                    // inside doOnNext, and the subscriber receives that as an error.
                    editable = response.data.editable!!
                    canApply = editable
                    canCancel = response.data.can_cancel!!
                    canApprove = response.data.can_approve!!
                    // May be null, unlike the flags above.
                    applicationCrewId = response.data.application_crew_id
                }
    }

    //検査承認
    fun approveInspection(siteId: Int, inspectionId: Int,approveComment:String?): Observable<ResponseDataWithError<Any>> {
        // Both status values are set to true whatever the response holds; the response itself is
        // not inspected.
        return inspectionRepository.putApprove(siteId,inspectionId,approveComment)
            .doOnNext { response ->
                saveStatus.value = true
                loadStatus.value = true
            }
    }

    fun applyInspection(siteId: Int, inspectionId: Int): Observable<ResponseDataWithError<Any>> {
        return inspectionRepository.putApply(siteId,inspectionId)
            .doOnNext { response ->
                saveStatus.value = true
                loadStatus.value = true
            }
    }

    //検査キャンセル
    fun cancelInspection(siteId: Int, inspectionId: Int, cancelComment:String?): Observable<ResponseDataWithError<Any>> {
        return inspectionRepository.putCancel(siteId,inspectionId,cancelComment)
            .doOnNext { response ->
                saveStatus.value = true
                loadStatus.value = true
            }
    }

    /**
     * Unlike approve, apply and cancel, this sets only saveStatus, so loadStatus observers are not
     * notified.
     */
    fun updateInspection(siteId: Int,inspectionId: Int,newInspectionItem: NewInspectionItem): Observable<ResponseDataWithError<Inspection>> {
        return inspectionRepository.putInspections(siteId,inspectionId,newInspectionItem)
                .doOnNext { response ->
                    saveStatus.value = true
                }
        }

    //検査結果登録
    fun saveInspectionItems(siteId: Int, inspectionId: Int, newInspectionItem: NewInspectionItem): Observable<ResponseData<Inspection>> {
        return inspectionRepository.saveInspectionItems(siteId, inspectionId, newInspectionItem)
                .doOnNext { response ->
                    saveStatus.value = true
                }
    }

    fun uploadInspectionDocuments(siteId: Int, inspectionId: Int, newInspectionUploadDocuments: NewInspectionUploadDocuments): Observable<ResponseData<Any>> {
        return inspectionRepository.putInspectionUploadDocuments(siteId, inspectionId, newInspectionUploadDocuments)
            .doOnNext { response ->
                saveStatus.value = true
            }
    }

    /**
     * Forwards postPhoto's outcome; a Single takes only the first success or error, so any later
     * emission is ignored.
     */
    fun uploadSitePhoto(siteId: Int, newPhoto:NewSitePhoto):Single<List<SitePhoto>>{
        return Single.create { emitter ->
            sitePhotoRepo.postPhoto(siteId,newPhoto)
                    .subscribe({
                        emitter.onSuccess(it)
                    },{
                        emitter.onError(it)
                    })
        }
    }

    /**
     * Builds one part per local path of queue.mediaList under the field "data[files][]", with the
     * URL-encoded file name: "/storage/a b.jpg" is sent as "a+b.jpg" with type image/jpeg.
     */
    fun uploadQueuedMedia(queue: OriginalSitePhotoMultipleQueue): Single<List<NewMedia>> {
        return Single.create { emitter ->
            var parts: MutableList<MultipartBody.Part> = mutableListOf()
            // Entries starting with "http" are skipped.
            queue.mediaList.filterNot { it.startsWith("http") }
                .forEach {
                    val file = File(it)

                    // A missing file ends the Single with an error and return@create leaves the
                    // block, so no upload is started for any file.
                    if (!file.exists()) {
                        emitter.onError(Throwable("Original files is not founded. $it"))
                        return@create
                    }
                    val mediaType = getMimeType(it)
                    val filePart = MultipartBody.Part.createFormData(
                        "data[files][]",
                        URLEncoder.encode(it.substringAfterLast("/"), "UTF-8"),
                        RequestBody.create(MediaType.parse(mediaType), file)
                    )
                    parts.add(filePart)
                }
            // If every entry started with "http", parts is empty and uploadMedia is still called
            // with no files.
            mediaRepo.uploadMedia(parts)
                .subscribe({list ->
                    emitter.onSuccess(list)
                },{
                    // The repository error is wrapped in a new Throwable, so the original one is
                    // its cause.
                    emitter.onError(Throwable(it))
                })
        }
    }

    // ローカルの未縮小画像を1/3に縮小・向き補正してキャッシュへ保存し、そのパスに置き換える
    fun prepareMediaFiles(_mediaList: ArrayList<String>): ArrayList<String> {
        // Entries starting with "http" are dropped from the result, not passed through, so the
        // returned list holds only local paths.
        return _mediaList.filterNot {
            it.startsWith("http")
        }
            .map { mediaPath ->
                var filePath = mediaPath
                val file = File(mediaPath)

                // Throwing inside map fails the whole call with no result, though images already
                // handled earlier in the list stay written in the cache.
                if (!file.exists()) throw Exception("Original files is not founded. $mediaPath")
                // Non-image files and images MediaIntentHelper reports as panoramas keep their
                // original path.
                if (isImageFile(mediaPath) && !MediaIntentHelper.isPanoramaImage(file)) {
                    // Decodes the full-size image into memory before scaling.
                    val beforeBitmap = BitmapFactory.decodeFile(mediaPath)
                    val exif = ExifInterface(mediaPath)
                    // Falls back to ORIENTATION_NORMAL when the tag is absent, which leaves the
                    // image unrotated.
                    val orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    // Read before re-encoding because a Bitmap carries no EXIF data; the value is
                    // written back onto the new file further down.
                    val dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                    // Integer division by 3: 4032x3024 becomes 1344x1008, and the true flag turns
                    // on bilinear filtering.
                    val scaledBitmap = Bitmap.createScaledBitmap(
                        beforeBitmap,
                        beforeBitmap.width / 3,
                        beforeBitmap.height / 3,
                        true
                    )
                    var afterBitmap: Bitmap
                    val byteArrayOutputStream = ByteArrayOutputStream()

                    // Only the three plain rotations are handled; mirrored and transposed
                    // orientations fall to else and keep the scaled pixels as they are.
                    afterBitmap = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            rotateBitmap(scaledBitmap, 90f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            rotateBitmap(scaledBitmap, 180f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            rotateBitmap(scaledBitmap, 270f)
                        }
                        else -> {
                            scaledBitmap
                        }
                    }
                    // Output is JPEG at quality 75 for every source, png and gif included, while
                    // the cache file keeps the source's name.
                    afterBitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream)

                    // The cache name is the URL-encoded last path segment, kept in a folder per
                    // source path so sources with the same file name do not share a cache file.
                    val fileName = URLEncoder.encode(mediaPath.substringAfterLast("/"), "UTF-8")
                    // mediaPath.hashCode() can be negative, giving a folder name such as "-12345".
                    val resizedFile = File(File(cacheDir, mediaPath.hashCode().toString()), fileName)
                    resizedFile.parentFile?.mkdirs()
                    // createNewFile does nothing when the file exists; the stream below overwrites
                    // it either way.
                    resizedFile.createNewFile()

                    val fileOutputStream = FileOutputStream(resizedFile)
                    fileOutputStream.write(byteArrayOutputStream.toByteArray())
                    fileOutputStream.flush()
                    fileOutputStream.close()

                    // The new file gets only the original date tag copied; orientation is not
                    // copied because the pixels are already upright.
                    val exifNew = ExifInterface(resizedFile.path)
                    exifNew.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime)
                    exifNew.saveAttributes()
                    filePath = resizedFile.path
                }
                filePath
            }.toCollection(ArrayList())
    }

    /**
     * Rotates by a matrix over the whole bitmap; for 90 or 270 degrees width and height swap, so
     * 1344x1008 becomes 1008x1344.
     */
    private fun rotateBitmap(bitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        bitmap.apply{
            return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        }
    }

    /**
     * Compares the text after the last dot, ignoring case; a path with no dot compares the whole
     * path and so returns false.
     */
    private fun isImageFile(mediaPath: String): Boolean {
        val fileName = mediaPath.substringAfterLast(".").toLowerCase()
        return fileName == "jpg" || fileName == "jpeg" || fileName == "png" || fileName == "gif"
    }

    /**
     * Any extension other than the three image types is sent as video: "mp4" gives "video/mp4" and
     * "MOV" gives "video/mov".
     */
    private fun getMimeType(mediaPath: String): String {
        val fileName = mediaPath.substringAfterLast(".").toLowerCase()
        return when (fileName) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            else -> "video/$fileName"
        }
    }

    fun getApprovalCrews(siteId: Int, inspectionId: Int) : Observable<ResponseData<List<ApprovalCrew>>> {
        return inspectionRepository.getApprovalCrews(siteId, inspectionId)
    }

    /**
     * Must be called before any fetch, save or upload method, since all of them use these lateinit
     * fields.
     */
    fun initRepositories(repositoryProvider: RepositoryProvider) {
        this.inspectionRepository = repositoryProvider.inspectionRepository()
        this.mediaRepo = repositoryProvider.mediaRepository()
        this.sitePhotoRepo = repositoryProvider.sitePhotoRepository()
    }

    /**
     * After this the next fetchInspections requests page 1 and replaces the list instead of
     * appending; totalCount becomes 0, not the initial -1.
     */
    fun reset() {
        totalCount.set(0)
        inspectionData.value = mutableListOf()
        currentPage = 0
    }
}
