/*
 * Holds one queued site-photo post as eleven values: a row id, the owner's user id, site and photo
 * ids, a status, a comment, a crew-id string, an action code, a list of media strings, a creation
 * time string and a failure count. After construction, setFailedCnt is the only way to change a
 * field. equals, hashCode and toString all cover every field, failedCnt included. Raising the
 * count on an entry already stored in a hash-based set or map therefore moves its hash away from
 * its bucket.
 */
package jp.evralin.dandoliworks.domain.data.db;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;

public final class OriginalSitePhotoMultipleQueue {

    /**
     * Zero stands for "no row yet": the DAO binds this id through nullif(?, 0), so an id of 0 is
     * sent as NULL rather than 0.
     */
    private long id;

    private String userId;
    private int site_id;
    /**
     * Boxed so a missing photo id can stay null; the DAO stores it as SQL NULL and reads NULL back
     * as null.
     */
    private Integer site_photo_id;
    private int status_id;
    private String comment;
    /**
     * Final with no setter, so the crew-id string set at construction never changes.
     */
    private final String to_crew_ids;
    private int action;

    private ArrayList<String> mediaList;

    /**
     * When built through the default-arguments constructor, this is the epoch-millisecond time as
     * a decimal string.
     */
    private String createdAt;

    /**
     * Read back by the DAO only while below 5, since its query filters on failed_cnt < 5.
     */
    private int failedCnt;

    public final long getId() {
        return id;
    }

    public final void setFailedCnt(int i) {
        failedCnt = i;
    }

    public final String getUserId() {
        return userId;
    }

    public final int getSiteId() {
        return site_id;
    }

    public final Integer getSitePhotoId() {
        return site_photo_id;
    }

    public final int getStatusId() {
        return status_id;
    }

    public final String getComment() {
        return comment;
    }

    public final String getToCrewIds() {
        return to_crew_ids;
    }

    public final int getAction() {
        return action;
    }

    public final ArrayList<String> getMediaList() {
        return mediaList;
    }

    public final String getCreatedAt() {
        return createdAt;
    }

    public final int getFailedCnt() {
        return failedCnt;
    }

    /**
     * Only user_id, media_list and created_at are checked and throw on null; site_photo_id,
     * comment and to_crew_ids may be null. The list is stored by reference.
     */
    public OriginalSitePhotoMultipleQueue(long id, String user_id, int site_id, Integer site_photo_id, int status_id, String comment, String to_crew_ids, int action, ArrayList<String> media_list, String created_at, int failed_cnt) {
        Intrinsics.checkParameterIsNotNull(user_id, "user_id");
        Intrinsics.checkParameterIsNotNull(media_list, "media_list");
        Intrinsics.checkParameterIsNotNull(created_at, "created_at");
        this.id = id;
        userId = user_id;
        this.site_id = site_id;
        this.site_photo_id = site_photo_id;
        this.status_id = status_id;
        this.comment = comment;
        this.to_crew_ids = to_crew_ids;
        this.action = action;
        mediaList = media_list;
        createdAt = created_at;
        failedCnt = failed_cnt;
    }

    // Default-arguments constructor: a set bit in mask replaces id, created_at or failed_cnt with its default
    public /* synthetic */ OriginalSitePhotoMultipleQueue(long id, String user_id, int site_id, Integer site_photo_id, int status_id, String comment, String to_crew_ids, int action, ArrayList media_list, String created_at, int failed_cnt, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Each bit matches a parameter position: bit 0 (0x1) is id, bit 9 (0x200) is created_at
        // and bit 10 (0x400) is failed_cnt. For example, mask 0x600 keeps the given id but
        // replaces created_at with the current time and failed_cnt with 0.
        this((mask & 0x1) != 0 ? 0 : id, user_id, site_id, site_photo_id, status_id, comment, to_crew_ids, action, media_list, (mask & 0x200) != 0 ? String.valueOf(Calendar.getInstance().getTimeInMillis()) : created_at, (mask & 0x400) != 0 ? 0 : failed_cnt);
    }

    /**
     * Labels use the snake_case names of the DAO's table columns, not the Java field names.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OriginalSitePhotoMultipleQueue(id=");
        builder.append(id);
        builder.append(", user_id=");
        builder.append(userId);
        builder.append(", site_id=");
        builder.append(site_id);
        builder.append(", site_photo_id=");
        builder.append(site_photo_id);
        builder.append(", status_id=");
        builder.append(status_id);
        builder.append(", comment=");
        builder.append(comment);
        builder.append(", to_crew_ids=");
        builder.append(to_crew_ids);
        builder.append(", action=");
        builder.append(action);
        builder.append(", media_list=");
        builder.append(mediaList);
        builder.append(", created_at=");
        builder.append(createdAt);
        builder.append(", failed_cnt=");
        builder.append(failedCnt);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Folds each field in declaration order as hash * 31 + fieldHash, with null counting as 0. The
     * id is reduced to an int by XORing its high and low 32 bits; for id = 1 that gives 1, and 1 *
     * 31 = 31 starts the chain.
     */
    public int hashCode() {
        long idValue = id;
        int idHash = ((int) (idValue ^ (idValue >>> 32))) * 31;
        String userIdValue = userId;
        int createdAtHash = 0;
        int siteHash = (((idHash + (userIdValue == null ? 0 : userIdValue.hashCode())) * 31) + site_id) * 31;
        Integer sitePhotoIdValue = site_photo_id;
        int statusHash = (((siteHash + (sitePhotoIdValue == null ? 0 : sitePhotoIdValue.hashCode())) * 31) + status_id) * 31;
        String commentValue = comment;
        int commentHash = (statusHash + (commentValue == null ? 0 : commentValue.hashCode())) * 31;
        String toCrewIdsValue = to_crew_ids;
        int actionHash = (((commentHash + (toCrewIdsValue == null ? 0 : toCrewIdsValue.hashCode())) * 31) + action) * 31;
        ArrayList mediaListValue = mediaList;
        int mediaListHash = (actionHash + (mediaListValue == null ? 0 : mediaListValue.hashCode())) * 31;
        String createdAtValue = createdAt;
        if (createdAtValue != null) {
            createdAtHash = createdAtValue.hashCode();
        }
        return ((mediaListHash + createdAtHash) * 31) + failedCnt;
    }

    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof OriginalSitePhotoMultipleQueue) {
                OriginalSitePhotoMultipleQueue originalSitePhotoMultipleQueue = (OriginalSitePhotoMultipleQueue) object;
                // Intrinsics.areEqual is a null-safe equals, so two null fields count as equal.
                // The media lists are compared element by element through ArrayList.equals.
                return id == originalSitePhotoMultipleQueue.id && Intrinsics.areEqual(userId, originalSitePhotoMultipleQueue.userId) && site_id == originalSitePhotoMultipleQueue.site_id && Intrinsics.areEqual(site_photo_id, originalSitePhotoMultipleQueue.site_photo_id) && status_id == originalSitePhotoMultipleQueue.status_id && Intrinsics.areEqual(comment, originalSitePhotoMultipleQueue.comment) && Intrinsics.areEqual(to_crew_ids, originalSitePhotoMultipleQueue.to_crew_ids) && action == originalSitePhotoMultipleQueue.action && Intrinsics.areEqual(mediaList, originalSitePhotoMultipleQueue.mediaList) && Intrinsics.areEqual(createdAt, originalSitePhotoMultipleQueue.createdAt) && failedCnt == originalSitePhotoMultipleQueue.failedCnt;
            }
            return false;
        }
        return true;
    }
}
