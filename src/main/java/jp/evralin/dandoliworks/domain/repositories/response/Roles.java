/*
 * Holds a set of per-feature permission flags as nullable Boolean values, where null marks a flag
 * that has no value. Most flags are handed out raw through getters, so each caller must deal with
 * null itself. Three photo methods fold pairs of flags into a primitive boolean and count null as
 * false. equals, hashCode and toString each cover all 25 flags in declaration order, so value
 * equality depends on every flag, including those without a getter.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class Roles {
    /**
     * Each flag is a boxed Boolean with three states: TRUE, FALSE and null. equals tells FALSE and
     * null apart, while the isSitePhoto methods treat them alike.
     */
    private Boolean site_photo_alldelete;
    private Boolean site_photo_allselect;
    private Boolean site_photo_delete;
    private Boolean site_photo_download;
    private Boolean site_photo_edit;
    private Boolean site_photo_upload;
    private Boolean customer_info_edit;
    private Boolean site_info_edit;
    private Boolean site_manager_add;
    private Boolean site_manager_delete;
    private Boolean site_worker_edit;
    private Boolean site_message_edit;
    private Boolean site_comment_show;
    private Boolean site_comment_add;
    private Boolean site_comment_edit;
    private Boolean site_comment_delete;
    private Boolean site_document_show;
    private Boolean site_document_add;
    private Boolean site_document_delete;
    private Boolean site_document_download;
    private Boolean inspection;
    private Boolean site_construction_report_show;
    private Boolean site_construction_report_edit;
    private Boolean site_construction_report_export;
    private Boolean schedules_edit;

    /**
     * Returns the raw flag, which may be null. Unboxing it straight into a boolean or an if
     * condition throws NullPointerException when the flag is absent.
     */
    public final Boolean getSite_document_show() {
        return site_document_show;
    }

    public final Boolean getSite_document_add() {
        return site_document_add;
    }

    public final Boolean getSite_document_delete() {
        return site_document_delete;
    }

    // Adding photos needs both the edit and the upload right; a missing flag counts as false.
    public final boolean isSitePhotoAdd() {
        // Both flags are copied into primitives only after a null check, so a missing flag cannot
        // throw on unboxing and falls back to false.
        Boolean value = this.site_photo_edit;
        // uploadAllowed starts false and is overwritten only when the flag is present, which is
        // the same null-as-false rule the if/else applies to editAllowed.
        boolean uploadAllowed = false;
        boolean editAllowed;
        if (value != null) {
            editAllowed = value.booleanValue();
        } else {
            editAllowed = false;
        }

        value = this.site_photo_upload;
        if (value != null) {
            uploadAllowed = value.booleanValue();
        }

        // Example: edit TRUE with upload null gives true && false, so false. Only TRUE on both
        // flags yields true.
        return editAllowed && uploadAllowed;
    }

    // Deleting photos needs both the delete-all and the delete right.
    public final boolean isSitePhotoDelete() {
        // Same pattern as isSitePhotoAdd: both flags are read and a null one counts as false.
        Boolean value = this.site_photo_alldelete;
        boolean deleteAllowed = false;
        boolean allDeleteAllowed;
        if (value != null) {
            allDeleteAllowed = value.booleanValue();
        } else {
            allDeleteAllowed = false;
        }

        value = this.site_photo_delete;
        if (value != null) {
            deleteAllowed = value.booleanValue();
        }

        // Example: alldelete TRUE and delete FALSE gives false, because both must be TRUE.
        return allDeleteAllowed && deleteAllowed;
    }

    // Showing photos needs both the select-all and the download right.
    public final boolean isSitePhotoShow() {
        // Same null-as-false pattern, applied to the select-all and download flags.
        Boolean value = this.site_photo_allselect;
        boolean downloadAllowed = false;
        boolean allSelectAllowed;
        if (value != null) {
            allSelectAllowed = value.booleanValue();
        } else {
            allSelectAllowed = false;
        }

        value = this.site_photo_download;
        if (value != null) {
            downloadAllowed = value.booleanValue();
        }

        // Example: allselect null and download TRUE gives false, since the missing select-all flag
        // counts as false.
        return allSelectAllowed && downloadAllowed;
    }

    /**
     * Like the other getters, returns null rather than false when the flag is absent.
     */
    public final Boolean getSite_manager_add() {
        return this.site_manager_add;
    }

    public final Boolean getSite_worker_edit() {
        return this.site_worker_edit;
    }

    public final Boolean getSite_message_edit() {
        return this.site_message_edit;
    }

    public final Boolean getSite_comment_add() {
        return this.site_comment_add;
    }

    public final Boolean getInspection() {
        return this.inspection;
    }

    public final Boolean getSite_construction_report_show() {
        return this.site_construction_report_show;
    }

    public final Boolean getSite_construction_report_edit() {
        return this.site_construction_report_edit;
    }

    public final Boolean getSchedules_edit() {
        return this.schedules_edit;
    }

    public final Boolean getSite_info_edit() {
        return this.site_info_edit;
    }

    public final Boolean getSite_photo_allselect() {
        return this.site_photo_allselect;
    }

    public final Boolean getSite_photo_edit() {
        return this.site_photo_edit;
    }

    public final Boolean getSite_photo_delete() {
        return this.site_photo_delete;
    }

    public final Boolean getSite_photo_upload() {
        return this.site_photo_upload;
    }

    public final Boolean getSite_photo_download() {
        return this.site_photo_download;
    }

    public final Boolean getCustomer_info_edit() {
        return this.customer_info_edit;
    }

    /**
     * Builds the 31-multiplier polynomial over all 25 flags in declaration order. A null flag
     * contributes 0, and a present one contributes Boolean.hashCode, which is 1231 for true and
     * 1237 for false.
     */
    @Override
    public int hashCode() {
        // value is reused for every flag, and each block maps null to 0 so an absent flag never
        // throws.
        Boolean value = this.site_photo_alldelete;
        // schedulesEditHash is preset to 0, so its block further down needs no else branch.
        int schedulesEditHash = 0;
        int photoAlldeleteHash;
        if (value != null) {
            photoAlldeleteHash = value.hashCode();
        } else {
            photoAlldeleteHash = 0;
        }

        value = this.site_photo_allselect;
        int photoAllselectHash;
        if (value != null) {
            photoAllselectHash = value.hashCode();
        } else {
            photoAllselectHash = 0;
        }

        value = this.site_photo_delete;
        int photoDeleteHash;
        if (value != null) {
            photoDeleteHash = value.hashCode();
        } else {
            photoDeleteHash = 0;
        }

        value = this.site_photo_download;
        int photoDownloadHash;
        if (value != null) {
            photoDownloadHash = value.hashCode();
        } else {
            photoDownloadHash = 0;
        }

        value = this.site_photo_edit;
        int photoEditHash;
        if (value != null) {
            photoEditHash = value.hashCode();
        } else {
            photoEditHash = 0;
        }

        value = this.site_photo_upload;
        int photoUploadHash;
        if (value != null) {
            photoUploadHash = value.hashCode();
        } else {
            photoUploadHash = 0;
        }

        value = this.customer_info_edit;
        int customerInfoEditHash;
        if (value != null) {
            customerInfoEditHash = value.hashCode();
        } else {
            customerInfoEditHash = 0;
        }

        value = this.site_info_edit;
        int infoEditHash;
        if (value != null) {
            infoEditHash = value.hashCode();
        } else {
            infoEditHash = 0;
        }

        value = this.site_manager_add;
        int managerAddHash;
        if (value != null) {
            managerAddHash = value.hashCode();
        } else {
            managerAddHash = 0;
        }

        value = this.site_manager_delete;
        int managerDeleteHash;
        if (value != null) {
            managerDeleteHash = value.hashCode();
        } else {
            managerDeleteHash = 0;
        }

        value = this.site_worker_edit;
        int workerEditHash;
        if (value != null) {
            workerEditHash = value.hashCode();
        } else {
            workerEditHash = 0;
        }

        value = this.site_message_edit;
        int messageEditHash;
        if (value != null) {
            messageEditHash = value.hashCode();
        } else {
            messageEditHash = 0;
        }

        value = this.site_comment_show;
        int commentShowHash;
        if (value != null) {
            commentShowHash = value.hashCode();
        } else {
            commentShowHash = 0;
        }

        value = this.site_comment_add;
        int commentAddHash;
        if (value != null) {
            commentAddHash = value.hashCode();
        } else {
            commentAddHash = 0;
        }

        value = this.site_comment_edit;
        int commentEditHash;
        if (value != null) {
            commentEditHash = value.hashCode();
        } else {
            commentEditHash = 0;
        }

        value = this.site_comment_delete;
        int commentDeleteHash;
        if (value != null) {
            commentDeleteHash = value.hashCode();
        } else {
            commentDeleteHash = 0;
        }

        value = this.site_document_show;
        int documentShowHash;
        if (value != null) {
            documentShowHash = value.hashCode();
        } else {
            documentShowHash = 0;
        }

        value = this.site_document_add;
        int documentAddHash;
        if (value != null) {
            documentAddHash = value.hashCode();
        } else {
            documentAddHash = 0;
        }

        value = this.site_document_delete;
        int documentDeleteHash;
        if (value != null) {
            documentDeleteHash = value.hashCode();
        } else {
            documentDeleteHash = 0;
        }

        value = this.site_document_download;
        int documentDownloadHash;
        if (value != null) {
            documentDownloadHash = value.hashCode();
        } else {
            documentDownloadHash = 0;
        }

        value = this.inspection;
        int inspectionHash;
        if (value != null) {
            inspectionHash = value.hashCode();
        } else {
            inspectionHash = 0;
        }

        value = this.site_construction_report_show;
        int reportShowHash;
        if (value != null) {
            reportShowHash = value.hashCode();
        } else {
            reportShowHash = 0;
        }

        value = this.site_construction_report_edit;
        int reportEditHash;
        if (value != null) {
            reportEditHash = value.hashCode();
        } else {
            reportEditHash = 0;
        }

        value = this.site_construction_report_export;
        int reportExportHash;
        if (value != null) {
            reportExportHash = value.hashCode();
        } else {
            reportExportHash = 0;
        }

        value = this.schedules_edit;
        if (value != null) {
            schedulesEditHash = value.hashCode();
        }

        // Example: with every flag null the result is 0. With only schedules_edit TRUE it is 1231,
        // and with only site_construction_report_export TRUE it is 1231 * 31 = 38161. Larger mixes
        // overflow int and wrap silently, which hash codes allow. A flag added here but not to
        // equals would let equal objects hash differently.
        return (((((((((((((((((((((((photoAlldeleteHash * 31 + photoAllselectHash) * 31 + photoDeleteHash) * 31 + photoDownloadHash) * 31 + photoEditHash) * 31 + photoUploadHash) * 31 + customerInfoEditHash) * 31 + infoEditHash) * 31 + managerAddHash) * 31 + managerDeleteHash) * 31 + workerEditHash) * 31 + messageEditHash) * 31 + commentShowHash) * 31 + commentAddHash) * 31 + commentEditHash) * 31 + commentDeleteHash) * 31 + documentShowHash) * 31 + documentAddHash) * 31 + documentDeleteHash) * 31 + documentDownloadHash) * 31 + inspectionHash) * 31 + reportShowHash) * 31 + reportEditHash) * 31 + reportExportHash) * 31 + schedulesEditHash;
    }

    /**
     * Two Roles are equal only when all 25 flags match pairwise.
     */
    @Override
    public boolean equals(Object other) {
        // The identity check settles a comparison with itself at once, before any flag is read.
        if (this != other) {
            if (other instanceof Roles) {
                Roles roles = (Roles)other;
                // Intrinsics.areEqual is the Kotlin null-aware comparison: two nulls match, null
                // against a value does not, and otherwise Boolean.equals decides. So a flag that
                // is null on one side and FALSE on the other makes the objects unequal, even
                // though isSitePhotoAdd and the other photo methods would read both as false. The
                // && chain stops at the first flag that differs.
                if (Intrinsics.areEqual(this.site_photo_alldelete, roles.site_photo_alldelete) && Intrinsics.areEqual(this.site_photo_allselect, roles.site_photo_allselect) && Intrinsics.areEqual(this.site_photo_delete, roles.site_photo_delete) && Intrinsics.areEqual(this.site_photo_download, roles.site_photo_download) && Intrinsics.areEqual(this.site_photo_edit, roles.site_photo_edit) && Intrinsics.areEqual(this.site_photo_upload, roles.site_photo_upload) && Intrinsics.areEqual(this.customer_info_edit, roles.customer_info_edit) && Intrinsics.areEqual(this.site_info_edit, roles.site_info_edit) && Intrinsics.areEqual(this.site_manager_add, roles.site_manager_add) && Intrinsics.areEqual(this.site_manager_delete, roles.site_manager_delete) && Intrinsics.areEqual(this.site_worker_edit, roles.site_worker_edit) && Intrinsics.areEqual(this.site_message_edit, roles.site_message_edit) && Intrinsics.areEqual(this.site_comment_show, roles.site_comment_show) && Intrinsics.areEqual(this.site_comment_add, roles.site_comment_add) && Intrinsics.areEqual(this.site_comment_edit, roles.site_comment_edit) && Intrinsics.areEqual(this.site_comment_delete, roles.site_comment_delete) && Intrinsics.areEqual(this.site_document_show, roles.site_document_show) && Intrinsics.areEqual(this.site_document_add, roles.site_document_add) && Intrinsics.areEqual(this.site_document_delete, roles.site_document_delete) && Intrinsics.areEqual(this.site_document_download, roles.site_document_download) && Intrinsics.areEqual(this.inspection, roles.inspection) && Intrinsics.areEqual(this.site_construction_report_show, roles.site_construction_report_show) && Intrinsics.areEqual(this.site_construction_report_edit, roles.site_construction_report_edit) && Intrinsics.areEqual(this.site_construction_report_export, roles.site_construction_report_export) && Intrinsics.areEqual(this.schedules_edit, roles.schedules_edit)) {
                    return true;
                }
            }

            // Reached when other is null, not a Roles, or differs in any flag. instanceof is false
            // for null, so no separate null check is needed.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Lists every flag by name in declaration order. An absent flag prints as null, so the
        // output tells null apart from false.
        return "Roles(site_photo_alldelete=" + this.site_photo_alldelete + ", site_photo_allselect=" + this.site_photo_allselect + ", site_photo_delete=" + this.site_photo_delete + ", site_photo_download=" + this.site_photo_download + ", site_photo_edit=" + this.site_photo_edit + ", site_photo_upload=" + this.site_photo_upload + ", customer_info_edit=" + this.customer_info_edit + ", site_info_edit=" + this.site_info_edit + ", site_manager_add=" + this.site_manager_add + ", site_manager_delete=" + this.site_manager_delete + ", site_worker_edit=" + this.site_worker_edit + ", site_message_edit=" + this.site_message_edit + ", site_comment_show=" + this.site_comment_show + ", site_comment_add=" + this.site_comment_add + ", site_comment_edit=" + this.site_comment_edit + ", site_comment_delete=" + this.site_comment_delete + ", site_document_show=" + this.site_document_show + ", site_document_add=" + this.site_document_add + ", site_document_delete=" + this.site_document_delete + ", site_document_download=" + this.site_document_download + ", inspection=" + this.inspection + ", site_construction_report_show=" + this.site_construction_report_show + ", site_construction_report_edit=" + this.site_construction_report_edit + ", site_construction_report_export=" + this.site_construction_report_export + ", schedules_edit=" + this.schedules_edit + ")";
    }
}
