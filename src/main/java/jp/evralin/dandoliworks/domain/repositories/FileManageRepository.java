/*
 * Wraps FileManageApiService calls in one shared RxJava pattern. Each call is re-subscribed once
 * after an error, so up to two attempts are made. The network work is subscribed on the io
 * scheduler, and results are delivered on the Android main thread. The first three methods unwrap
 * ResponseData to its data, while the mitayo methods hand back the wrapper as it is.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.FileManage;
import jp.evralin.dandoliworks.domain.models.Mitayo;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class FileManageRepository {
  private final FileManageApiService apiService;

  public FileManageRepository(FileManageApiService apiService) {
    Intrinsics.checkParameterIsNotNull(apiService, "apiService");
    this.apiService = apiService;
  }

  public final Observable<FileManage> getFile(int id) {
    // retry sits before map, so only errors from the API call are retried; an exception raised
    // inside map goes straight to the subscriber.
    Observable<FileManage> observable = apiService.getFile(id).retry(1L)
        .map(new Function<ResponseData<FileManage>, FileManage>() {
          public FileManage apply(ResponseData<FileManage> resp) {
            Intrinsics.checkParameterIsNotNull(resp, "resp");
            // If getData returns null, RxJava 2's map delivers a NullPointerException to the
            // subscriber instead of emitting null.
            return resp.getData();
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
    Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.getFile(fileI\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  public final Observable<List<FileManage>> getFileList(
      String keyword,
      String orderBy,
      Integer crewId,
      String dateRangeFrom,
      String dateRangeTo,
      List<Integer> roleIds,
      List<Integer> fileCategoryIds,
      List<Integer> tagIds
  ) {
    Observable<List<FileManage>> observable = apiService.getFileList(orderBy,keyword,crewId,dateRangeFrom,dateRangeTo,roleIds, fileCategoryIds, tagIds).retry(1L)
        .map(new Function<ResponseData<List<FileManage>>, List<FileManage>>() {
          public List<FileManage> apply(ResponseData<List<FileManage>> resp) {
            Intrinsics.checkParameterIsNotNull(resp, "resp");
            return resp.getData();
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
    Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.getFileList(o\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  public final Observable<FileManage> getFolder(
      int folderId,
      String orderBy,
      String keyword,
      Integer crewId,
      String dateRangeFrom,
      String dateRangeTo,
      List<Integer> roleIds,
      List<Integer> fileCategoryIds,
      List<Integer> tagIds
  ) {
    // Unlike getFileList, the arguments go to the API in the same order as this method's
    // parameters.
    Observable<FileManage> observable = apiService.getFolder(folderId,orderBy,keyword,crewId,dateRangeFrom,dateRangeTo,roleIds, fileCategoryIds, tagIds).retry(1L)
        .map(new Function<ResponseData<FileManage>, FileManage>() {
          public FileManage apply(ResponseData<FileManage> resp) {
            Intrinsics.checkParameterIsNotNull(resp, "resp");
            return resp.getData();
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
    Intrinsics.checkExpressionValueIsNotNull(observable, "apiService.getFolder(fil\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  /**
   * No map step, so the caller receives the whole ResponseData and must read the data itself.
   */
  public final Observable<ResponseData<Mitayo>> mitayo(int id) {
    return apiService.mitayo(id).retry(1L)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
  }

  /**
   * The data type is Object, so callers can see whether the call succeeded but get no typed
   * payload.
   */
  public final Observable<ResponseData<Object>> releaseMitayo(int id) {
    return apiService.releaseMitayo(id).retry(1L)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
  }

  /**
   * Returns the list still wrapped, with the same retry and threading as the other calls.
   */
  public final Observable<ResponseData<List<Mitayo>>> getMitayoList(int originalId) {
    return apiService.getMitayoList(originalId).retry(1L)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
  }
}
