package jp.evralin.dandoliworks.domain.repositories;

import b.a.d.g;
import b.a.j.a_2;
import b.a.l;

import c.f.b.j;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.FileManage;
import jp.evralin.dandoliworks.domain.models.Mitayo;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

/**
 * Every request here is retried once on error, so a failing call reaches the server at most twice.
 */
public final class FileManageRepository {
  private final FileManageApiService apiService;

  public FileManageRepository(FileManageApiService apiService) {
    j.b(apiService, "apiService");
    this.apiService = apiService;
  }

  /**
   * Only the data payload is passed on, and the ResponseData wrapper is dropped.
   */
  public final l<FileManage> getFile(int id) {
    l<FileManage> observable = apiService.getFile(id).retry(1L)
        .map(new g<ResponseData<FileManage>, FileManage>() {
          public FileManage apply(ResponseData<FileManage> resp) {
            j.b(resp, "resp");
            return resp.getData();
          }
        })
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable, "apiService.getFile(fileI\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  public final l<List<FileManage>> getFileList(
      String keyword,
      String orderBy,
      Integer max_date_time,
      String sort_key,
      String sort_order,
      List<Integer> fileTypes,
      List<Integer> siteIds,
      List<Integer> statusIds
  ) {
    l<List<FileManage>> observable = apiService.getFileList(keyword,orderBy,max_date_time,sort_key,sort_order,fileTypes, siteIds, statusIds).retry(1L)
        .map(new g<ResponseData<List<FileManage>>, List<FileManage>>() {
          public List<FileManage> apply(ResponseData<List<FileManage>> resp) {
            j.b(resp, "resp");
            return resp.getData();
          }
        })
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable, "apiService.getFileList(o\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  /**
   * Argument order differs from getFileList: here orderBy comes before keyword, matching the
   * service call below.
   */
  public final l<FileManage> getFolder(
      int placeId,
      String orderBy,
      String keyword,
      Integer max_date_time,
      String sort_key,
      String sort_order,
      List<Integer> fileTypes,
      List<Integer> siteIds,
      List<Integer> statusIds
  ) {
    l<FileManage> observable = apiService.getFolder(placeId,orderBy,keyword,max_date_time,sort_key,sort_order,fileTypes, siteIds, statusIds).retry(1L)
        .map(new g<ResponseData<FileManage>, FileManage>() {
          public FileManage apply(ResponseData<FileManage> resp) {
            j.b(resp, "resp");
            return resp.getData();
          }
        })
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable, "apiService.getFolder(fil\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  /**
   * Unlike the file lookups, the Mitayo calls return the whole ResponseData unchanged.
   */
  public final l<ResponseData<Mitayo>> mitayo(int id) {
    l<ResponseData<Mitayo>> observable = apiService.mitayo(id).retry(1L)
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable,"apiService.mitayo(origin\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  /**
   * This call is also retried, so a release whose first attempt errors is sent a second time.
   */
  public final l<ResponseData<Object>> releaseMitayo(int id) {
    l<ResponseData<Object>> observable = apiService.releaseMitayo(id).retry(1L)
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable,"apiService.releaseMitayo\u2026scribeOn(Schedulers.io())");
    return observable;
  }

  public final l<ResponseData<List<Mitayo>>> getMitayoList(int place_id) {
    l<ResponseData<List<Mitayo>>> observable = apiService.getMitayoList(place_id).retry(1L)
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable,"apiService.getMitayoList\u2026scribeOn(Schedulers.io())");
    return observable;
  }
}
