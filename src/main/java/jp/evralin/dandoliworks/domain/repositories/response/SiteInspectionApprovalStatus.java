/*
 * Pairs an int id with a nullable name. Only the name has a getter, while the id still takes part
 * in equals, hashCode and toString.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class SiteInspectionApprovalStatus {
    private int id;
    private String name;

    public final String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // The hash is id * 31 plus the name's hash, or plus 0 when name is null. For example, id 2
        // with a null name gives 62.
        int idPart = this.id * 31;
        String nameValue = this.name;
        int nameHash;
        if (nameValue != null) {
            nameHash = nameValue.hashCode();
        } else {
            nameHash = 0;
        }

        return idPart + nameHash;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SiteInspectionApprovalStatus) {
                SiteInspectionApprovalStatus status = (SiteInspectionApprovalStatus)other;
                boolean sameId;
                if (this.id == status.id) {
                    sameId = true;
                } else {
                    sameId = false;
                }

                // Both id and name must match, and two null names count as equal.
                if (sameId && Intrinsics.areEqual(this.name, status.name)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "SiteInspectionApprovalStatus(id=" + this.id + ", name=" + this.name + ")";
    }
}
