package jp.evralin.dandoliworks.view.inspection

import android.content.Context
import androidx.appcompat.app.AlertDialog
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.http.HttpMethods
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue
import jp.evralin.dandoliworks.domain.models.NewDocuments
import jp.evralin.dandoliworks.domain.models.NewInspectionUploadDocuments
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.NewSitePhoto
import kotlinx.coroutines.experimental.async

private val compositeDisposable by lazy { CompositeDisposable() }

/**
 * Saves a queue built from the given paths and uploads it as a site photo. It then attaches the
 * resulting documents to the current inspection and resets the inspection screen.
 */
private suspend fun saveInspection(paths: ArrayList<String>, status:Int, photos: MutableList<NewMedia>,
                                   documents: MutableList<NewDocuments>, context: Context) {
        inspectionViewModel.setLoading(true)
        showProgress()
        val mediaFuture = async {
            inspectionViewModel.convertToPaths(paths)
        }
        // Waits for the path conversion, because the queue below needs the converted paths.
        val mediaPaths = mediaFuture.await()
        val queue = OriginalSitePhotoMultipleQueue(0, userIdValue, siteId, null, status,
        "", "", HttpMethods.HttpMethod.POST.code, mediaPaths)
        val disposable = inspectionViewModel.saveQueue(
            queue
        ).subscribe({ list ->
            list.forEach {
                // Every saved item is also appended to the caller's photos list.
                photos.add(NewMedia(it.orig_src, it.size, it.src, "", "", "", it.is_equirectangular))
            }
            val image = list[0]
            val photo = NewMedia(image.orig_src, image.size, image.src, "", "", "", image.is_equirectangular)
            val joinedList = queue.toCrewIds
            // Splits the comma-separated crew ids, so "3,7" becomes [3, 7]. A null or empty value
            // gives null, and a non-numeric entry throws NumberFormatException.
            val crewIds: List<Int>? = if (!joinedList.isNullOrEmpty()) {
                joinedList.split(",").map { it.toInt() }
            } else {
                null
            }
            // Each item carries the queue comment as its description before upload.
            list.forEach {
                it.desc = queue.comment
            }
            val newSitePhoto = NewSitePhoto(queue.comment, queue.statusId, list, false, crewIds)
            inspectionViewModel.uploadSitePhoto(
                siteId, newSitePhoto
            ).subscribe({ list2 ->
                    if (photo != null) {
                        // The first uploaded site image becomes a document ahead of the
                        // inspection's existing documents.
                        val siteImage = list2[0]
                        siteImage.toString()
                        val document = NewDocuments(
                            siteImage.id
                        )
                        documents.add(document)
                    }
                    // Throws if the current inspection has no documents list.
                    val documentList = currentInspection().documents!!
                    documentList.forEach {
                        if (it != null) {
                            val originalFileName = it.media.src.split("/").last().run {
                                if (indexOf("?") == -1) this else substring(0, indexOf("?"))
                            }
                            val document = NewDocuments(
                                it.attachment_id
                            )
                            documents.add(document)
                        } else {
                            // A null entry ends this callback, so the inspection documents are not
                            // saved.
                            return@subscribe
                        }
                    }
                    val sendInspection = NewInspectionUploadDocuments(currentInspection().id, documents)
                    inspectionViewModel.saveInspectionDocuments(
                        siteId, siteInspectionId, sendInspection
                    ).subscribe({
                            // Success and failure both clear the current inspection and rebuild
                            // the screen. On failure, loading is cleared only after the dialog is
                            // dismissed.
                            if (it.result) {
                                inspectionViewModel.setLoading(false)
                                hideProgress()
                                inspectionViewModel.currentInspectionData.setValue(null)
                                initInspectionScreen()
                            } else {
                                AlertDialog.Builder(context)
                                    .setMessage(it.message)
                                    .setOnDismissListener {
                                        inspectionViewModel.setLoading(false)
                                        hideProgress()
                                        inspectionViewModel.currentInspectionData.setValue(null)
                                        initInspectionScreen()
                                    }.show()
                            }
                        }, {
                            // On an error, loading and progress are cleared before the dialog
                            // appears.
                            inspectionViewModel.setLoading(false)
                            hideProgress()
                            AlertDialog.Builder(context)
                                .setMessage(it.message)
                                .setOnDismissListener {
                                    inspectionViewModel.currentInspectionData.setValue(null)
                                    initInspectionScreen()
                                }.show()
                        }
                        )
                }, {
                    inspectionViewModel.setLoading(false)
                    hideProgress()
                    AlertDialog.Builder(context)
                        .setMessage(it.message)
                        .setOnDismissListener {
                            inspectionViewModel.currentInspectionData.setValue(null)
                            initInspectionScreen()
                        }.show()
                }
                )
        }, {
            inspectionViewModel.setLoading(false)
            hideProgress()
            AlertDialog.Builder(context)
                .setMessage(it.message)
                .setOnDismissListener {
                    inspectionViewModel.currentInspectionData.setValue(null)
                    initInspectionScreen()
                }.show()
        }
        )
        // Tracks the outer subscription so it is disposed together with the others.
        compositeDisposable.add(disposable)
    }
