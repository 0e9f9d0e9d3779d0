/*
 * Value type for one row of the document queue table, with one field per column. Only failedCnt
 * can change after construction, through setFailedCnt; a constructor sets the rest once. The main
 * constructor checks the NOT NULL text and list fields. A second constructor fills defaults for
 * id, creation time and failure count, chosen by a bit mask. equals, hashCode and toString cover
 * all twelve fields.
 */
package jp.evralin.dandoliworks.domain.data.db;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;

// original_site_document_multiple_queue テーブルのキュー1件分
public final class OriginalSiteDocumentMultipleQueue {
    /**
     * 0 means no key yet; the DAO's insert turns 0 into NULL so SQLite assigns one.
     */
    private long id = 0L;
    private String typeId;
    private String userId;
    private int siteId;
    /**
     * Boxed so a missing site document can be stored as SQL NULL.
     */
    private Integer siteDocumentId;
    private int statusId;
    private String comment;
    private final String toCrewIds;
    private int action;
    /**
     * Encoded to JSON text by StringListConverter when the row is written.
     */
    private ArrayList<String> mediaList;
    /**
     * Stored as text; the defaulting constructor fills it with epoch milliseconds written as a
     * decimal string.
     */
    private String createdAt;
    /**
     * findByUserId returns only rows where this is below 5.
     */
    private int failedCnt;

    public final long getId() {
        return id;
    }

    public final void setFailedCnt(int o) {
        failedCnt = o;
    }

    public final String getTypeId() {
        return typeId;
    }

    public final String getUserId() {
        return userId;
    }

    public final int getSiteId() {
        return siteId;
    }

    public final Integer getSiteDocumentId() {
        return siteDocumentId;
    }

    /**
     * Throws on a null typeId, userId, mediaList or createdAt, matching the NOT NULL text columns;
     * comment, toCrewIds and siteDocumentId may be null.
     */
    public OriginalSiteDocumentMultipleQueue(long id, String typeId, String userId, int siteId, Integer siteDocumentId,
                                             int statusId, String comment, String toCrewIds, int action,
                                             ArrayList<String> mediaList, String createdAt, int failedCnt) {
        Intrinsics.checkParameterIsNotNull(typeId, "type_id");
        Intrinsics.checkParameterIsNotNull(userId, "user_id");
        Intrinsics.checkParameterIsNotNull(mediaList, "media_list");
        Intrinsics.checkParameterIsNotNull(createdAt, "created_at");
        this.id = id;
        this.typeId = typeId;
        this.userId = userId;
        this.siteId = siteId;
        this.siteDocumentId = siteDocumentId;
        this.statusId = statusId;
        this.comment = comment;
        this.toCrewIds = toCrewIds;
        this.action = action;
        this.mediaList = mediaList;
        this.createdAt = createdAt;
        this.failedCnt = failedCnt;
    }

    /**
     * A reference to the same object is equal at once; otherwise all twelve fields must match,
     * with nullable fields compared null-safely through Intrinsics.areEqual and mediaList by list
     * contents.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OriginalSiteDocumentMultipleQueue) {
                OriginalSiteDocumentMultipleQueue o = (OriginalSiteDocumentMultipleQueue) other;
                if ((this.id == o.id ? 1 : 0) != 0 && Intrinsics.areEqual(this.typeId, o.typeId)
                    && Intrinsics.areEqual(this.userId, o.userId)
                        && (this.siteId == o.siteId ? 1 : 0) != 0 && Intrinsics.areEqual(this.siteDocumentId, o.siteDocumentId)
                        && (this.statusId == o.statusId ? 1 : 0) != 0 && Intrinsics.areEqual(this.comment, o.comment)
                        && Intrinsics.areEqual(this.toCrewIds, o.toCrewIds)
                        && (this.action == o.action ? 1 : 0) != 0 && Intrinsics.areEqual(this.mediaList, o.mediaList)
                        && Intrinsics.areEqual(this.createdAt, o.createdAt)
                        && (this.failedCnt == o.failedCnt ? 1 : 0) != 0) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public final int getStatusId() {
        return statusId;
    }

    public final String getComment() {
        return comment;
    }

    public final String getToCrewIds() {
        return toCrewIds;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int by XOR of its high and low halves, then mixes in each
        // later field with multiplier 31, and a null field adds 0. For id 1 with every other field
        // null or zero, the result is 31 to the 11th power, wrapped to int.
        long l = this.id;
        int result = (int) (l ^ l >>> 32) * 31 + (this.typeId != null ? this.typeId.hashCode() : 0);
        result = (result * 31 + (this.userId != null ? this.userId.hashCode() : 0)) * 31 + this.siteId;
        result = (result * 31 + (this.siteDocumentId != null ? this.siteDocumentId.hashCode() : 0)) * 31 + this.statusId;
        result = result * 31 + (this.comment != null ? this.comment.hashCode() : 0);
        result = (result * 31 + (this.toCrewIds != null ? this.toCrewIds.hashCode() : 0)) * 31 + this.action;
        result = result * 31 + (this.mediaList != null ? this.mediaList.hashCode() : 0);
        result = result * 31 + (this.createdAt != null ? this.createdAt.hashCode() : 0);
        return result * 31 + this.failedCnt;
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

    @Override
    public String toString() {
        return "OriginalSiteDocumentMultipleQueue(id=" + this.id + ", type_id=" + this.typeId + ", user_id=" + this.userId + ", site_id=" + this.siteId + ", site_document_id=" + this.siteDocumentId + ", status_id=" + this.statusId + ", comment=" + this.comment + ", to_crew_ids=" + this.toCrewIds + ", action=" + this.action + ", media_list=" + this.mediaList + ", created_at=" + this.createdAt + ", failed_cnt=" + this.failedCnt + ")";
    }

    // mask のビットが立っている引数は既定値（id=0, created_at=現在時刻, failed_cnt=0）に置き換える
    public OriginalSiteDocumentMultipleQueue(long id, String typeId, String userId, int siteId, Integer siteDocumentId,
                                             int statusId, String comment, String toCrewIds, int action,
                                             ArrayList mediaList, String createdAt, int failedCnt, int mask,
                                             DefaultConstructorMarker marker)
    {
        // Bits 1, 1024 and 2048 select id, createdAt and failedCnt, and any other bit leaves its
        // argument as passed. Mask 3073, that is 1 + 1024 + 2048, applies all three defaults,
        // while mask 0 passes everything through.
        this((mask & 1) != 0 ? 0L : id, typeId, userId, siteId, siteDocumentId, statusId,
                comment, toCrewIds, action, mediaList,
                (mask & 1024) != 0 ? String.valueOf(Calendar.getInstance().getTimeInMillis()) : createdAt, (mask & 2048) != 0 ? 0 : failedCnt);
    }
}
