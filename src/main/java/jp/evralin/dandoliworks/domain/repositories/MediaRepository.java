package jp.evralin.dandoliworks.domain.repositories;

import b.a.d.g;
import b.a.j.a_2;
import b.a.l;

import c.f.b.j;

import e.w;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewMedia;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class MediaRepository {
  private final MediaApiService apiService;

  public MediaRepository(MediaApiService apiService) {
    j.b(apiService, "apiService");
    this.apiService = apiService;
  }

  public final l<List<NewMedia>> uploadMedia(List<w.b_2> filePart) {
    j.b(filePart, "filePart");
    // Retried once on error, so the same files may be uploaded twice. Only the getFile_src list
    // from the response data is returned.
    l<List<NewMedia>> observable = apiService.uploadMedia(filePart).retry(1L)
        .map(new g<ResponseData<UploadedResponse>, List<NewMedia>>() {
          public List<NewMedia> apply(ResponseData<UploadedResponse> respData) {
            j.b(respData, "resp");
            return respData.getData().getFile_src();
          }
        })
        .observeOn(b.a.a.b.a_2.a())
        .subscribeOn(a_2.b());
    j.a(observable, "apiService.uploadMedia(f\u2026scribeOn(Schedulers.io())");
    return observable;
  }
}
