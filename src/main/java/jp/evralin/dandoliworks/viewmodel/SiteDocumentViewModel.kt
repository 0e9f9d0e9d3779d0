/*
 * Uploads site documents and publishes the results through LiveData. loadDocuments reads the
 * user's queued entries from the DAO and hands them to uploadDocuments. For each entry,
 * uploadDocuments uploads its media through uploadFiles and then posts the document. It deletes
 * the entry when that succeeds, raises its failedCnt when it fails, and then starts another pass.
 * submitDocument builds one entry in memory and uploads it directly. The isUploading flag blocks a
 * second run while one is active, and documentList holds results until clearDocuments publishes
 * them. initRepositories must be called and originalSiteDocumentDao assigned before either path
 * runs.
 */
package jp.evralin.dandoliworks.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.data.db.DocumentMultipleQueueDao
import jp.evralin.dandoliworks.domain.data.db.OriginalSiteDocumentMultipleQueue
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.NewSiteDocument
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.repositories.MediaRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SiteDocumentRepository
import jp.evralin.dandoliworks.http.HttpMethods
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import kotlin.collections.ArrayList

class SiteDocumentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Receives a copy of the buffered results from clearDocuments. This is an empty list when the
     * queue had nothing to upload.
     */
    val documents = MutableLiveData<List<SiteDocument>?>()
    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()
    val successMessage = MutableLiveData<String?>()
    private val latestPhoto = MutableLiveData<SitePhoto>()
    val latestDocument = MutableLiveData<SiteDocument>()
    /**
     * Buffer filled by successful uploads and emptied by clearDocuments. Results only reach
     * observers when clearDocuments runs.
     */
    private var documentList = mutableListOf<SiteDocument>()
    private lateinit var mediaRepo: MediaRepository
    private lateinit var siteDocumentRepo: SiteDocumentRepository

    /**
     * Guard against running twice. loadDocuments and submitDocument return at once while it is
     * true, and each of their end paths sets it back to false.
     */
    var isUploading = false

    /**
     * Holds the merged queue upload so onCleared can dispose of it.
     */
    private var subscription: Disposable? = null
    lateinit var originalSiteDocumentDao: DocumentMultipleQueueDao
    /**
     * Collects the queue reads, deletes and upserts so that onCleared can dispose of them
     * together.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Must run before loadDocuments or submitDocument, because both lateinit repositories are used
     * on every upload.
     */
    fun initRepositories(repositoryProvider: RepositoryProvider) {
        mediaRepo = repositoryProvider.mediaRepository()
        siteDocumentRepo = repositoryProvider.siteDocumentRepository()
    }

    // Publishes the collected documents, then empties the buffer.
    private fun clearDocuments() {
        // toList copies the buffer, so the clear on the next line does not empty the list
        // observers just received.
        documents.value = documentList.toList()
        documentList.clear()
    }

    @SuppressLint("DefaultLocale")
    private fun getMimeType(file: String): String {
        var extension = file.substringAfterLast(".")
        extension = extension.toLowerCase()

        if (extension == "jpg" || extension == "jpeg") {
            return "image/jpeg"
        }

        if (extension == "png") {
            return "image/png"
        }

        if (extension == "gif") {
            return "image/gif"
        }

        return "video/${extension}"
    }

    /**
     * Builds every multipart part at call time, before anything subscribes, so a missing source
     * throws straight to the caller. Along the way it raises the entry's stored failedCnt: by 5
     * for a source that cannot be read, and by 1 for each local file that exists.
     */
    private fun uploadFiles(d: OriginalSiteDocumentMultipleQueue): Observable<List<NewMedia>> {
        val context = getApplication<Application>().applicationContext
        val multiParts = mutableListOf<MultipartBody.Part>()
        // Entries starting with "http" are skipped and never uploaded again. Entries starting with
        // "content:" are read through the ContentResolver, and all others are treated as file
        // paths.
        val mediaFiles = d.mediaList.filter { !it.startsWith("http") }

        mediaFiles.forEach {
            if (it.startsWith("content:")) {
                val uri = Uri.parse(it)
                val cr = context.contentResolver
                val inputStream = cr.openInputStream(uri)

                if (inputStream == null) {
                    // Records a heavier count of 5 before aborting, because this source cannot be
                    // read at all.
                    updateProgress(d, 5)
                    throw Exception("Input stream is null. ${it}")
                }

                // Reads the whole stream into memory; use closes the stream afterwards.
                val bytes = inputStream.use { s -> s.readBytes() }
                var fileName = ""
                var fileType = ""
                // If the cursor is null or has no row, fileName and fileType stay empty strings.
                context.contentResolver.query(
                    uri,
                    arrayOf(MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.DISPLAY_NAME),
                    null,
                    null,
                    null,
                    null
                )?.use { c ->
                    if (c.moveToFirst()) {
                        fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        // Index 0 is MIME_TYPE because of the order of the projection above.
                        fileType = c.getString(0)
                    }
                }
                val requestBody = RequestBody.create(MediaType.parse(fileType), bytes)
                val encodedFileName = URLEncoder.encode(fileName, "UTF-8")
                // Every part uses the same field name, so the server receives the files as one
                // array.
                val part = MultipartBody.Part.createFormData("data[files][]", encodedFileName, requestBody)
                multiParts.add(part)
            } else {
                val file = File(it)

                if (!file.exists()) {
                    updateProgress(d, 5)
                    throw Exception("Original files is not founded. ${it}")
                }

                // Each existing file adds 1 to failedCnt before the upload has even started. The
                // entry is deleted only after a successful post.
                updateProgress(d, 1)

                val mimeType = getMimeType(it)
                val requestBody = RequestBody.create(MediaType.parse(mimeType), file)
                // Sends only the last path segment, URL-encoded. For example, "/sdcard/a b.jpg" is
                // sent as "a+b.jpg".
                val fileName = URLEncoder.encode(it.substringAfterLast("/"), "UTF-8")
                val part = MultipartBody.Part.createFormData("data[files][]", fileName, requestBody)
                multiParts.add(part)
            }
        }

        // The request goes out only when the returned Observable is subscribed, inside the merge
        // in uploadDocuments.
        return mediaRepo.uploadMedia(multiParts)
    }

    /**
     * Runs one upload-then-post chain per queue entry and merges them, so the entries upload at
     * the same time on the io scheduler. With Rx merge, the first error ends the whole merge and
     * drops the chains still running.
     */
    private fun uploadDocuments(documents: List<OriginalSiteDocumentMultipleQueue>, userId: String) {
        try {
            var doc: MutableList<SiteDocument> = mutableListOf()
            // uploadFiles runs here for each entry on the calling thread. If one entry throws,
            // control jumps to the catch below and no chain is subscribed.
            val disposables = documents.map {
                val uploadObservable = uploadFiles(it)
                uploadObservable.flatMap { media ->
                    val toCrewIds = if (!it.toCrewIds.isNullOrEmpty()) {
                        // For example, "3,7" becomes [3, 7]. A part that is not a number makes
                        // parseInt throw inside flatMap, and that throw reaches the chain's error
                        // path.
                        it.toCrewIds?.split(",")?.map { id -> Integer.parseInt(id) }
                    } else {
                        null
                    }
                    // Every uploaded media item takes its entry's comment as its description.
                    media.forEach { m -> m.desc = it.comment }
                    val document = NewSiteDocument(it.typeId, media, false, toCrewIds)

                    siteDocumentRepo.postDocument(it.siteId, document)
                }.doOnComplete {
                    // The queue row is removed only after the post completes for that entry.
                    deleteOriginal(it)
                }.doOnError { e ->
                    updateProgress(it)
                    e.printStackTrace()
                }
            }

            this.subscription = Observable.merge(disposables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each emission is added to doc, and all of them go to documentList on
                    // completion.
                    doc.addAll(it)
                    // Emissions arrive on the main thread because of observeOn, so setting value
                    // directly is allowed here.
                    latestDocument.value = it[0]
                }, {
                    this.isUploading = false
                    this.loading.value = false
                    it.printStackTrace()
                }, {
                    // The results are buffered but not published yet. The next loadDocuments pass
                    // publishes them through clearDocuments once it finds the queue empty.
                    documentList.addAll(doc)
                    this.isUploading = false
                    // Starts another pass over the queue. The cycle stops when findByUserId
                    // returns an empty list or the access token is missing.
                    loadIfSessionExists(userId)
                })
        } catch (e: Exception) {
            this.isUploading = false
            this.loading.value = false
            e.printStackTrace()
            loadIfSessionExists(userId)
        }
    }

    /**
     * Reloads only while an access token is stored. Otherwise the cycle stops with the flag
     * already reset.
     */
    private fun loadIfSessionExists(userId: String) {
        val token = TokenPreferences.getAccessToken(getApplication())
        if (!token.isNullOrEmpty()) {
            loadDocuments(userId)
        }
    }

    /**
     * Deletes on the io scheduler. A failure is only printed, so the row stays in the queue.
     */
    private fun deleteOriginal(document: OriginalSiteDocumentMultipleQueue) {
        val disposable = Single.fromCallable {
            originalSiteDocumentDao.delete(document)
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, {
                it.printStackTrace()
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Changes failedCnt on the passed object itself and then upserts it on the io scheduler. For
     * example, a missing file followed by a failed chain adds 5 and then 1.
     */
    private fun updateProgress(document: OriginalSiteDocumentMultipleQueue, value: Int = 1) {
        val disposable = Single.fromCallable {
            document.failedCnt += value
            originalSiteDocumentDao.upsert(document)
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, {
                it.printStackTrace()
            })
        compositeDisposable.add(disposable)
    }

    /**
     * clear disposes the queued DAO work, and dispose then makes the container reject any later
     * additions.
     */
    override fun onCleared() {
        subscription?.dispose()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    /**
     * Entry point for draining the queue. loading is turned on only when there are entries to
     * upload.
     */
    fun loadDocuments(userId: String) {
        if (this.isUploading) {
            return
        }
        this.isUploading = true

        val disposable = originalSiteDocumentDao.findByUserId(userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ list ->
            if (list.isEmpty()) {
                this.isUploading = false
                this.loading.value = false
                clearDocuments()
                return@subscribe
            }

            this.loading.value = true
            uploadDocuments(list, userId)
        }, {
            this.isUploading = false
            this.loading.value = false
            clearDocuments()
            it.printStackTrace()
        })

        compositeDisposable.add(disposable)
    }

    /**
     * Uploads one document directly without storing it in the queue. On failure it sets
     * errorMessage and leaves failedCnt alone, instead of throwing as uploadFiles does.
     */
    @SuppressLint("CheckResult")
    fun submitDocument(
        ids: List<Selection>?,
        categoryId: String,
        userId: String,
        siteId: Int,
        comment: String,
        mediaList: ArrayList<String>
    ) {
        if (this.isUploading) {
            return
        }
        this.loading.value = true
        this.isUploading = true

        // For example, selections with ids 4 and 9 give "4,9", and a null list gives null. An
        // empty list gives "", which the check at toCrewIds below turns into null.
        val selectionIds = ids?.map { it.id }?.joinToString(",")

        // The arguments are positional and follow the constructor order. This object is never
        // passed to the DAO.
        val document = OriginalSiteDocumentMultipleQueue(
            0L,
            categoryId,
            userId,
            siteId,
            null,
            0,
            comment,
            selectionIds,
            HttpMethods.HttpMethod.POST.code,
            mediaList,
            null, 0, 1024 + 2048, null // createdAt and failedCnt take their defaults
        )

        val context = getApplication<Application>().applicationContext
        val multiParts = mutableListOf<MultipartBody.Part>()
        // As in uploadFiles, entries starting with "http" are skipped. The same two read paths
        // follow.
        val mediaFiles = document.mediaList.filter { !it.startsWith("http") }
        mediaFiles.forEach {
            if (it.startsWith("content:")) {
                val uri = Uri.parse(it)
                val cr = context.contentResolver
                val inputStream = cr.openInputStream(uri)

                // Stops before any request is made, and the parts built so far are discarded.
                if (inputStream == null) {
                    clearDocuments()
                    this.loading.value = false
                    this.isUploading = false
                    errorMessage.value = App.instance.getString(R.string.site_document_list_upload_failure)
                    return
                }

                val bytes = inputStream.use { s -> s.readBytes() }
                var fileName = ""
                var fileType = ""
                context.contentResolver.query(
                    uri,
                    arrayOf(MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.DISPLAY_NAME),
                    null,
                    null,
                    null,
                    null
                )?.use { c ->
                    if (c.moveToFirst()) {
                        fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        fileType = c.getString(0)
                    }
                }
                val requestBody = RequestBody.create(MediaType.parse(fileType), bytes)
                val encodedFileName = URLEncoder.encode(fileName, "UTF-8")
                val part = MultipartBody.Part.createFormData("data[files][]", encodedFileName, requestBody)
                multiParts.add(part)
            } else {
                val file = File(it)

                if (!file.exists()) {
                    clearDocuments()
                    this.loading.value = false
                    this.isUploading = false
                    errorMessage.value = App.instance.getString(R.string.site_document_list_upload_failure)
                    return
                }

                val mimeType = getMimeType(it)
                val requestBody = RequestBody.create(MediaType.parse(mimeType), file)
                val fileName = URLEncoder.encode(it.substringAfterLast("/"), "UTF-8")
                val part = MultipartBody.Part.createFormData("data[files][]", fileName, requestBody)
                multiParts.add(part)
            }
        }

        // No scheduler is set in this method, so the callbacks run on whatever thread the
        // repository's streams use.
        mediaRepo.uploadMedia(multiParts).subscribe({ media ->
            val toCrewIds = if (!document.toCrewIds.isNullOrEmpty()) {
                document.toCrewIds?.split(",")?.map { id -> Integer.parseInt(id) }
            } else {
                null
            }
            media.forEach { m -> m.desc = document.comment }
            val doc = NewSiteDocument(document.typeId, media, false, toCrewIds)

            siteDocumentRepo.postDocument(document.siteId, doc)
                .subscribe({
                    // The response is buffered and published at once, so observers also receive
                    // any results left over from the queue cycle.
                    latestDocument.value = it[0]
                    documentList.addAll(it)
                    clearDocuments()
                    loading.value = false
                    this.isUploading = false
                    successMessage.value =
                        App.instance.getString(R.string.site_document_list_upload_success)
                }, {
                    clearDocuments()
                    loading.value = false
                    this.isUploading = false
                    errorMessage.value = App.instance.getString(R.string.site_document_list_upload_failure)
                })
        }, {
            // Runs when the media upload fails, so the document post is never attempted.
            clearDocuments()
            loading.value = false
            this.isUploading = false
            errorMessage.value = App.instance.getString(R.string.site_document_list_upload_failure)
        })
    }
}
