/*
 * Checks two storage rules: the photo upload queue DAO returns at most five rows of one user, and
 * only rows with failed_cnt below 5. TokenPreferences keeps a stored refresh token when it is
 * given null, and clear removes both tokens. The queue test builds its own Room database and runs
 * every DAO call on Schedulers.io.
 */
package jp.evralin.dandoliworks.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue;
import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueAndTokensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every row has id 0 and the same content; only the user and the failed count vary.
     */
    private static OriginalSitePhotoMultipleQueue row(String userId, int failedCnt) {
        return new OriginalSitePhotoMultipleQueue(0, userId, 1, null, 1, "c", "", 1,
                new ArrayList<>(), "0", failedCnt);
    }

    @Test
    public void queueReturnsAtMostFiveRetryableRowsOfTheUser() {
        // A separate database file, so the DAO is tested against Room directly, apart from any
        // other database in the app.
        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class, "queue-test").build();
        PhotoMultipleQueueDao dao = db.photoMultipleQueueDao();
        Completable.fromAction(() -> {
            // With i from 0 to 6, the even values (0, 2, 4, 6) give four rows at 0 failures and
            // the odd values (1, 3, 5) give three rows at 5.
            for (int i = 0; i < 7; i++) dao.upsert(row("u1", i % 2 == 0 ? 0 : 5));
            // Seven more rows at 4 failures, still below 5, so user u1 has 11 retryable rows and 3
            // that are not.
            for (int i = 0; i < 7; i++) dao.upsert(row("u1", 4));
            // One row for another user, which must never appear in u1's results.
            dao.upsert(row("u2", 0));
        }).subscribeOn(Schedulers.io()).blockingAwait();

        List<OriginalSitePhotoMultipleQueue> rows =
                dao.findByUserId("u1").subscribeOn(Schedulers.io()).blockingGet();
        // Five of the 11 retryable rows come back, so the query caps the count.
        assertEquals(5, rows.size());
        for (OriginalSitePhotoMultipleQueue r : rows) {
            assertEquals("u1", r.getUserId());
            assertTrue(r.getFailedCnt() < 5);
        }

        // a failed send raises failed_cnt on the stored row; at 5 it is no longer returned
        OriginalSitePhotoMultipleQueue only = dao.findByUserId("u2").subscribeOn(Schedulers.io()).blockingGet().get(0);
        // The row fetched from the database is changed and upserted back, so the stored row itself
        // reaches 5 failures.
        only.setFailedCnt(5);
        Completable.fromAction(() -> dao.upsert(only)).subscribeOn(Schedulers.io()).blockingAwait();
        assertTrue(dao.findByUserId("u2").subscribeOn(Schedulers.io()).blockingGet().isEmpty());
        // Closed so the database file is not left open when the test ends.
        db.close();
    }

    @Test
    public void tokensAreKeptUntilSignOutClearsThem() {
        // The first pair seeds both tokens.
        TokenPreferences.saveTokens(context, "access-1", "refresh-1");
        // a refresh answer without a refresh token keeps the stored one
        TokenPreferences.saveTokens(context, "access-2", null);
        assertEquals("access-2", TokenPreferences.getAccessToken(context));
        assertEquals("refresh-1", TokenPreferences.getRefreshToken(context));

        // clear with two nulls removes both stored tokens.
        TokenPreferences.clear(context, null, null);
        assertNull(TokenPreferences.getAccessToken(context));
        assertNull(TokenPreferences.getRefreshToken(context));
    }
}
