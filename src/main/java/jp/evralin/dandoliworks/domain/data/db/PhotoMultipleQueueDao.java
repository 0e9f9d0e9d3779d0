/*
 * Write, read-by-user and delete operations for the photo queue table; AppDatabase_Impl supplies
 * its implementation.
 */
package jp.evralin.dandoliworks.domain.data.db;

import io.reactivex.Single;

import java.util.List;

public interface PhotoMultipleQueueDao {
    void upsert(OriginalSitePhotoMultipleQueue value);

    Single<List<OriginalSitePhotoMultipleQueue>> findByUserId(String userId);

    void delete(OriginalSitePhotoMultipleQueue value);
}
