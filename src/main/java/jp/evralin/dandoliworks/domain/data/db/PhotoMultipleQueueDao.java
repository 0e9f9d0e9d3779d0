package jp.evralin.dandoliworks.domain.data.db;

import b.a.u;

import java.util.List;

public interface PhotoMultipleQueueDao {
    void upsert(OriginalSitePhotoMultipleQueue value);

    u<List<OriginalSitePhotoMultipleQueue>> findByUserId(String userId);

    void delete(OriginalSitePhotoMultipleQueue value);
}
