/*
 * Operations on the document queue table: write one row, read a user's rows as an RxJava Single,
 * delete one row.
 */
package jp.evralin.dandoliworks.domain.data.db;

import io.reactivex.Single;

import java.util.List;

public interface DocumentMultipleQueueDao {
    /**
     * キューデータを更新
     */
    void upsert(OriginalSiteDocumentMultipleQueue value);

    /**
     * failed_cnt が5未満のキューデータを最大5件取得する。
     */
    Single<List<OriginalSiteDocumentMultipleQueue>> findByUserId(String userId);

    void delete(OriginalSiteDocumentMultipleQueue value);
}
