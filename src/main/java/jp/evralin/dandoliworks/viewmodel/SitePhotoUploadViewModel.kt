/*
 * Shrinks, queues and uploads site photos. Each entry's local files go to the media repository as
 * multipart parts, and the media it returns are posted to the site photo repository with the
 * entry's comment, status and crew ids. loadOriginalSitePhotos reads a user's queued rows and
 * uploads them all at once, deleting each row when its post completes and raising its failedCnt
 * when it fails. uploadSelectedPhotos and uploadMediaInBackground first shrink images with
 * compressMedia, then post one in-memory entry directly. The isUploading flag makes each entry
 * point return early while a batch runs, and results reach the UI through the LiveData fields and
 * mediaObservable.
 */
package jp.evralin.dandoliworks.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue
import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.NewSitePhoto
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.repositories.MediaRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository
import jp.evralin.dandoliworks.http.HttpMethods
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Extends AndroidViewModel so the Application is at hand for the cache directory and for string
 * resources in the result messages.
 */
class SitePhotoUploadViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var mediaRepo: MediaRepository
    private lateinit var sitePhotoRepo: SitePhotoRepository
    /**
     * Public lateinit with no assignment in this class, so it must be set from outside before
     * loadOriginalSitePhotos or any retry or delete step runs. Otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var originalSitePhotoDao: PhotoMultipleQueueDao
    private var uploadDisposable: Disposable? = null

    /**
     * Set when a batch starts and cleared in that batch's final callbacks. setRepositories also
     * resets it to false.
     */
    var isUploading: Boolean = false

    /**
     * Root for the shrunken JPEG copies. Each copy is written into its own random UUID subfolder
     * below it. The lazy delegate reads the Application only on first use.
     */
    private val cacheDir: String by lazy {
        application.cacheDir.path
    }
    private val cacheDir2: String by lazy {
        application.cacheDir.toString()
    }

    /**
     * Assigned only by clearSitePhotoList.
     */
    val sitePhotos = MutableLiveData<List<SitePhoto>>()
    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val successMessage = MutableLiveData<String>()
    /**
     * Gets the first photo of each posted result, while photoList gets a copy of that whole
     * result.
     */
    val uploadedPhoto = MutableLiveData<SitePhoto>()
    private var pendingMedia = MutableLiveData<List<NewMedia>>()

    val photoList = MutableLiveData<List<SitePhoto>>()
    /**
     * Collects the photos returned by the posts of a batch until clearSitePhotoList publishes and
     * empties it.
     */
    private val sitePhotoList = mutableListOf<SitePhoto>()

    /**
     * Emits false after each entry that uploadPhotos posts, and true when building that batch
     * throws. hide() gives observers a read-only view.
     */
    private val mediaSubject = PublishSubject.create<Boolean>()
    val mediaObservable = mediaSubject.hide()

    /**
     * Holds the queue-table subscriptions so onCleared can cancel them.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering on. For 90 or
     * 270 the sides swap, e.g. 1000x600 becomes 600x1000.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun uploadPhotos(list: List<OriginalSitePhotoMultipleQueue>, userId: String) {
        // Each queued entry is uploaded as its own request and the results are merged.
        try {
            // Sized to the queue so that each entry adds exactly one request.
            val reqList = ArrayList<Observable<List<SitePhoto>>>(list.size)
            for (org in list) {
                // prepareMediaUpload is deferred, so reading, re-encoding and building the parts
                // run on the io scheduler when the merge subscribes. A missing file fails that
                // entry's request and ends the merged batch through the error callback below.
                val req = Observable.defer { prepareMediaUpload(org) }
                    .flatMap { medias ->
                        val crewIds = if (org.toCrewIds.isNullOrEmpty()) null
                        else org.toCrewIds?.split(",")?.map { it.toInt() }
                        // Every media item returned by the upload takes the entry's comment as its
                        // description before the post is built.
                        medias.forEach { it.desc = org.comment }

                        // A stored toCrewIds of "3,7" becomes [3, 7]. Null or empty becomes null.
                        val req =
                            NewSitePhoto(org.comment, org.statusId, medias, false, crewIds)
                        // The posted photos flow on to the merged stream. When this post
                        // completes, doOnComplete deletes the queue row. On error the row stays,
                        // and addRetryCount upserts it with failedCnt raised by one.
                        sitePhotoRepo.postPhoto(org.siteId, req)
                    }
                    .doOnComplete { saveOriginalSitePhoto(org) }
                    .doOnError {
                        addRetryCount(org)
                        it.printStackTrace()
                    }
                reqList.add(req)
            }

            // merge subscribes every entry's request at once, so all entries upload at the same
            // time on io threads. Results come back on the main thread in completion order, not
            // queue order. The first error ends the whole merged stream and disposes the requests
            // still running. Only the completion or error callback clears isUploading.
            uploadDisposable = Observable.merge(reqList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Runs once for each entry that posts. Its photos are appended to
                        // sitePhotoList and published, and mediaSubject emits false.
                        sitePhotoList.addAll(it)
                        uploadedPhoto.value = it[0]
                        photoList.value = it.toList()
                        mediaSubject.onNext(false)
                    },
                    {
                        isUploading = false
                        loading.value = false
                        it.printStackTrace()
                    },
                    {
                        isUploading = false
                        loading.value = false
                    })
        } catch (e: Exception) {
            // Catches only what is thrown while the chain is built. Failures inside defer, such as
            // a missing file, reach the error callback above instead.
            isUploading = false
            loading.value = false
            e.printStackTrace()
            mediaSubject.onNext(true)
        }
    }

    /**
     * Uploads one entry's local files and then posts them. Whichever way it ends, it publishes and
     * empties sitePhotoList, clears both flags, and sets successMessage or errorMessage. The
     * nested subscriptions are not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private fun uploadAndPostPhoto(org: OriginalSitePhotoMultipleQueue) {
        val multiParts: MutableList<MultipartBody.Part> = mutableListOf()
        // Paths starting with "http" are already on the server and are not re-uploaded.
        org.mediaList.filterNot { it.startsWith("http") }.forEach {
            val file = File(it)
            if (file.exists()) {
                val mediaType = getMimeType(it)
                // The part's filename is the URL-encoded last path segment, e.g. "a b.jpg" is sent
                // as "a+b.jpg".
                multiParts.add(
                    MultipartBody.Part.createFormData(
                        "data[files][]",
                        URLEncoder.encode(it.substringAfterLast("/"), "UTF-8"),
                        RequestBody.create(MediaType.parse(mediaType), file)
                    )
                )
            } else {
                clearSitePhotoList()
                isUploading = false
                loading.value = false
                errorMessage.value = "Original files is not founded. $it"
            }
        }

        mediaRepo.uploadMedia(multiParts).subscribe({ medias ->
            val toCrewIds = if (org.toCrewIds.isNullOrEmpty()) null
            else org.toCrewIds?.split(",")?.map { it.toInt() }
            medias.forEach { it.desc = org.comment }

            val sitePhotoReq = NewSitePhoto(org.comment, org.statusId, medias, false, toCrewIds)
            sitePhotoRepo.postPhoto(org.siteId, sitePhotoReq).subscribe({
                clearSitePhotoList()
                isUploading = false
                loading.value = false
                successMessage.value =
                    getApplication<App>().getString(R.string.site_photo_list_upload_success)
            }, {
                clearSitePhotoList()
                isUploading = false
                loading.value = false
                errorMessage.value =
                    getApplication<App>().getString(R.string.site_photo_list_upload_failure)
            })
        }, {
            clearSitePhotoList()
            isUploading = false
            loading.value = false
            errorMessage.value =
                getApplication<App>().getString(R.string.site_photo_list_upload_failure)
        })
    }

    /**
     * Same upload-then-post flow as uploadAndPostPhoto. On success it publishes the posted photos
     * through sitePhotoList, uploadedPhoto and photoList instead of a message. On failure it only
     * clears the flags. A missing file still sets errorMessage.
     */
    @SuppressLint("CheckResult")
    private fun uploadAndPostPhotoQuietly(org: OriginalSitePhotoMultipleQueue) {
        val multiParts: MutableList<MultipartBody.Part> = mutableListOf()
        org.mediaList.filterNot { it.startsWith("http") }.forEach {
            val file = File(it)
            if (file.exists()) {
                val mediaType = getMimeType(it)
                multiParts.add(
                    MultipartBody.Part.createFormData(
                        "data[files][]",
                        URLEncoder.encode(it.substringAfterLast("/"), "UTF-8"),
                        RequestBody.create(MediaType.parse(mediaType), file)
                    )
                )
            } else {
                clearSitePhotoList()
                isUploading = false
                loading.value = false
                errorMessage.value = "Original files is not founded. $it"
            }
        }

        mediaRepo.uploadMedia(multiParts).subscribe({ medias ->
            val toCrewIds = if (org.toCrewIds.isNullOrEmpty()) null
            else org.toCrewIds?.split(",")?.map { it.toInt() }
            medias.forEach { it.desc = org.comment }

            val sitePhotoReq = NewSitePhoto(org.comment, org.statusId, medias, false, toCrewIds)
            sitePhotoRepo.postPhoto(org.siteId, sitePhotoReq).subscribe({
                sitePhotoList.addAll(it)
                uploadedPhoto.value = it[0]
                photoList.value = it.toList()
                isUploading = false
                loading.value = false
            }, {
                isUploading = false
                loading.value = false
            })
        }, {
            isUploading = false
            loading.value = false
        })
    }

    /**
     * Changes failedCnt on the caller's own entry object on an io thread, then upserts it. Every
     * call on the same entry therefore adds up. For example, an entry holding one video whose
     * upload later fails is upserted twice and gains 2.
     */
    private fun addRetryCount(org: OriginalSitePhotoMultipleQueue, count: Int = 1) {
        val disposable = Single.fromCallable {
            org.failedCnt += count
            originalSitePhotoDao.upsert(org)
        }.subscribeOn(Schedulers.io())
            .subscribe(
                {},
                { e ->
                    e.printStackTrace()
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Removes the queue row once its post has completed, so the next loadOriginalSitePhotos does
     * not send it again.
     */
    private fun saveOriginalSitePhoto(org: OriginalSitePhotoMultipleQueue) {
        val disposable = Single.fromCallable {
            originalSitePhotoDao.delete(org)
        }.subscribeOn(Schedulers.io())
            .subscribe(
                {},
                { e ->
                    e.printStackTrace()
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Looks only at the lowercased text after the last dot, so "IMG.JPG" counts as an image. A
     * path with no dot compares the whole path and returns false.
     */
    private fun isImageFile(filePath: String): Boolean {
        val ext = filePath.substringAfterLast(".").lowercase(Locale.getDefault())
        return ext == "jpg" || ext == "jpeg" || ext == "png" || ext == "gif"
    }

    /**
     * Builds one part per local path and returns the upload observable. Its caller wraps it in
     * defer, so the exception thrown on the first missing file becomes that request's onError
     * rather than escaping uploadPhotos.
     */
    private fun prepareMediaUpload(org: OriginalSitePhotoMultipleQueue): Observable<List<NewMedia>> {
        val multiParts: MutableList<MultipartBody.Part> = mutableListOf()
        org.mediaList.filterNot { it.startsWith("http") }.forEach {
            val file = File(it)
            if (!file.exists()) {
                throw Exception("Original files is not founded. $it")
            }

            // Panorama images (MediaIntentHelper.isPanoramaImage) go out unchanged. Otherwise
            // they are decoded, shrunk, turned upright and re-encoded as JPEG.
            val part = when (it.substringAfterLast(".").lowercase(Locale.getDefault())) {
                "jpg", "jpeg", "png", "gif" -> {
                    if (MediaIntentHelper.isPanoramaImage(file)) {
                        val mediaType = MediaUploadViewModel.getMimeType(it)
                        MultipartBody.Part.createFormData(
                            "data[files][]",
                            URLEncoder.encode(it.substringAfterLast("/"), "UTF-8"),
                            RequestBody.create(MediaType.parse(mediaType), file)
                        )
                    } else {
                        // Decodes the full-size original before scaling.
                        val bitmap = BitmapFactory.decodeFile(it)
                        val oldExif = ExifInterface(it)
                        val orientation = oldExif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL
                        )
                        val oldDateTimeOriginal =
                            oldExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                        // Each side is divided by 3 with integer division, e.g. 4032x3024 becomes
                        // 1344x1008.
                        var scaledBitmap = Bitmap.createScaledBitmap(
                            bitmap, bitmap.width / 3, bitmap.height / 3, true
                        )
                        val baos = ByteArrayOutputStream()
                        // Rotation is applied to the already-scaled bitmap. Orientation values
                        // other than 90, 180 and 270, such as mirrored ones, leave the pixels as
                        // they are.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> scaledBitmap =
                                rotateBitmap(scaledBitmap, 180f)
                            ExifInterface.ORIENTATION_ROTATE_90 -> scaledBitmap =
                                rotateBitmap(scaledBitmap, 90f)
                            ExifInterface.ORIENTATION_ROTATE_270 -> scaledBitmap =
                                rotateBitmap(scaledBitmap, 270f)
                        }

                        // 画像をJPEG形式に圧縮
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos)

                        val mediaType = MediaUploadViewModel.getMimeType(it)

                        val encodeName = URLEncoder.encode(it.substringAfterLast("/"), "UTF-8")
                        // Each file gets its own cache folder, so same-named files from different
                        // folders do not overwrite each other.
                        val createPath = File(File(cacheDir, UUID.randomUUID().toString()), encodeName)
                        createPath.parentFile?.mkdirs()
                        // Writes the compressed bytes into the new cache file. The part below
                        // sends this copy, not the original.
                        createPath.createNewFile()
                        val fos = FileOutputStream(createPath)
                        fos.write(baos.toByteArray())
                        fos.flush()
                        fos.close()

                        // OLD EXIFの日時だけをコピーする。
                        val newExif = ExifInterface(createPath.path)
                        newExif.setAttribute(
                            ExifInterface.TAG_DATETIME_ORIGINAL,
                            oldDateTimeOriginal
                        )
                        newExif.saveAttributes()

                        MultipartBody.Part.createFormData(
                            "data[files][]",
                            encodeName,
                            RequestBody.create(MediaType.parse(mediaType), createPath)
                        )
                    }
                }
                else -> {
                    // Non-image media is counted against the retry count before it is uploaded.
                    addRetryCount(org, 1)
                    // Any extension other than the image ones is sent as video/<extension>.
                    val mediaType = getMimeType(it)
                    MultipartBody.Part.createFormData(
                        "data[files][]",
                        URLEncoder.encode(it.substringAfterLast("/"), "UTF-8"),
                        RequestBody.create(MediaType.parse(mediaType), file)
                    )
                }
            }
            multiParts.add(part)
        }

        // The files are read when this upload request runs, which is after all parts have been
        // built.
        return mediaRepo.uploadMedia(multiParts)
    }

    /**
     * Maps the lowercased extension, e.g. "clip.MOV" gives "video/mov" and "a.PNG" gives
     * "image/png".
     */
    private fun getMimeType(path: String): String = when (val ext = path.substringAfterLast(".").lowercase(Locale.getDefault())) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        else -> "video/$ext"
    }

    /**
     * Publishes what the batch collected, then empties the list for the next batch.
     */
    private fun clearSitePhotoList() {
        sitePhotos.value = sitePhotoList
        sitePhotoList.clear()
    }

    /**
     * Returns the local paths in their original order, with shrunk and upright images replaced by
     * cache copies and all other files kept as they are. A missing file throws, and the callers
     * turn that into the upload-failure message.
     */
    @Throws(Exception::class)
    fun compressMedia(_mediaList: ArrayList<String>): ArrayList<String> {
        // Remote paths are dropped from the result, so a list with one remote image and one local
        // video returns just the video path.
        val mediaList = _mediaList.filterNot { it.startsWith("http") }
        val mediaDstList = arrayListOf<String>()
        mediaList.forEach {
            val file = File(it)
            if (!file.exists()) {
                throw Exception("Original files is not founded. $it")
            }
            if (isImageFile(it) && !MediaIntentHelper.isPanoramaImage(file)) {
                val bitmap = BitmapFactory.decodeFile(it)
                val oldExif = ExifInterface(it)
                val orientation = oldExif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                val oldDateTimeOriginal =
                    oldExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                var scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, bitmap.width / 3, bitmap.height / 3, true
                )
                val baos = ByteArrayOutputStream()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> scaledBitmap =
                        rotateBitmap(scaledBitmap, 180f)
                    ExifInterface.ORIENTATION_ROTATE_90 -> scaledBitmap =
                        rotateBitmap(scaledBitmap, 90f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> scaledBitmap =
                        rotateBitmap(scaledBitmap, 270f)
                }

                // 画像をJPEG形式に圧縮
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos)
                val encodeName = URLEncoder.encode(it.substringAfterLast("/"), "UTF-8")
                val createPath = File(File(cacheDir, UUID.randomUUID().toString()), encodeName)
                createPath.parentFile?.mkdirs()
                createPath.createNewFile()
                val fos = FileOutputStream(createPath)
                fos.write(baos.toByteArray())
                fos.flush()
                fos.close()

                // OLD EXIFの日時だけをコピーする。
                val newExif = ExifInterface(createPath.path)
                newExif.setAttribute(
                    ExifInterface.TAG_DATETIME_ORIGINAL,
                    oldDateTimeOriginal
                )
                newExif.saveAttributes()
                // The cache copy's path takes the original's place in the result.
                mediaDstList.add(createPath.path)
            } else {
                mediaDstList.add(it)
            }
        }
        return mediaDstList
    }

    /**
     * Cancels the merged upload and the queue-table work. clear() comes before dispose() so
     * pending tasks are cancelled before the container is closed.
     */
    override fun onCleared() {
        uploadDisposable?.dispose()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    /**
     * Sets isUploading before the queue query, so repeat calls return early. An empty queue clears
     * the flags and publishes the list. Otherwise loading turns on and uploadPhotos takes over
     * clearing the flag.
     */
    fun loadOriginalSitePhotos(userId: String) {
        if (isUploading) return

        isUploading = true
        val disposable = originalSitePhotoDao.findByUserId(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isEmpty()) {
                        isUploading = false
                        loading.value = false
                        clearSitePhotoList()
                    } else {
                        loading.value = true
                        uploadPhotos(it, userId)
                    }
                },
                { e ->
                    isUploading = false
                    loading.value = false
                    clearSitePhotoList()
                    e.printStackTrace()
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Shrinks the files, wraps them in an entry with an empty comment and no crew ids, and posts
     * it through uploadAndPostPhotoQuietly. The entry is built in memory only and is not written
     * to the queue table here.
     */
    fun uploadMediaInBackground(
        mediaList: ArrayList<String>,
        userId: String,
        siteId: Int,
        statusId: Int
    ) {
        if (isUploading) return

        // The flag is set before launching, on the calling thread; loading is set in the coroutine.
        isUploading = true
        // The coroutine runs on the main thread, so the LiveData can be set directly. The async
        // block, started with no dispatcher, runs compressMedia off the main thread. An exception
        // it throws is rethrown by await and handled by the catch below.
        GlobalScope.launch(Dispatchers.Main) {
            loading.value = true

            try {
                val mediaDstList = GlobalScope.async {
                    compressMedia(mediaList)
                }.await()

                val org = OriginalSitePhotoMultipleQueue(
                    0L,
                    userId,
                    siteId,
                    null,
                    statusId,
                    "",
                    "",
                    HttpMethods.HttpMethod.POST.code,
                    mediaDstList,
                    null, 0, 0x601, null // id, createdAt and failedCnt take their defaults
                )

                uploadAndPostPhotoQuietly(org)
            } catch (e: Exception) {
                isUploading = false
                loading.value = false
                errorMessage.value =
                    getApplication<App>().getString(R.string.site_photo_list_upload_failure)
            }
        }
    }

    /**
     * Like uploadMediaInBackground, but it carries the comment and chosen crew, and posts through
     * uploadAndPostPhoto so success or failure shows as a message.
     */
    fun uploadSelectedPhotos(
        selections: List<Selection>?,
        comment: String,
        mediaList: ArrayList<String>,
        userId: String,
        siteId: Int,
        statusId: Int
    ) {
        if (isUploading) return

        isUploading = true
        GlobalScope.launch(Dispatchers.Main) {
            loading.value = true

            try {
                val mediaDstList = GlobalScope.async {
                    compressMedia(mediaList)
                }.await()

                // Selections with ids 3 and 7 give "3,7". Null selections give null. An empty list
                // gives "", which the posting step also treats as no crew.
                val toCrewIds = selections?.map { it.id }?.joinToString(",")
                val org = OriginalSitePhotoMultipleQueue(
                    0L,
                    userId,
                    siteId,
                    null,
                    statusId,
                    comment,
                    toCrewIds,
                    HttpMethods.HttpMethod.POST.code,
                    mediaDstList,
                    null, 0, 0x601, null // id, createdAt and failedCnt take their defaults
                )

                uploadAndPostPhoto(org)
            } catch (e: Exception) {
                isUploading = false
                loading.value = false
                errorMessage.value =
                    getApplication<App>().getString(R.string.site_photo_list_upload_failure)
            }
        }
    }

    /**
     * Must run before any upload, since both repositories are lateinit. It also clears
     * isUploading, which lets the entry points run again.
     */
    fun setRepositories(repositoryProvider: RepositoryProvider) {
        mediaRepo = repositoryProvider.mediaRepository()
        sitePhotoRepo = repositoryProvider.sitePhotoRepository()
        isUploading = false
    }
}
