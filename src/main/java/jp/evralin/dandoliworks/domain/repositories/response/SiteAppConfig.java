/*
 * Groups a list of menu strings, a Roles permission set and a list of SiteInspectionApprovalStatus
 * entries, any of which may be null. The getters hand back the stored references. equals, hashCode
 * and toString combine the three fields in the same order and delegate to Roles and the list
 * elements for their own comparisons.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SiteAppConfig {
    private List<String> menus;
    private Roles roles;
    private List<SiteInspectionApprovalStatus> siteInspectionApprovalStatus;

    public final List<String> getMenus() {
        return this.menus;
    }

    public final Roles getRoles() {
        return this.roles;
    }

    public final List<SiteInspectionApprovalStatus> getSiteInspectionApprovalStatus() {
        return this.siteInspectionApprovalStatus;
    }

    @Override
    public int hashCode() {
        List listValue = this.menus;
        int rolesHash = 0;
        int listHash;
        if (listValue != null) {
            listHash = listValue.hashCode();
        } else {
            listHash = 0;
        }

        // The result is (menusHash * 31 + rolesHash) * 31 + statusHash, with 0 for any null field.
        // For example, all three null gives 0, and only roles set gives rolesHash * 31.
        int result = listHash * 31;
        Roles rolesValue = this.roles;
        if (rolesValue != null) {
            rolesHash = rolesValue.hashCode();
        }

        result = (result + rolesHash) * 31;
        listValue = this.siteInspectionApprovalStatus;
        listHash = listValue != null ? listValue.hashCode() : 0;

        return result + listHash;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SiteAppConfig) {
                SiteAppConfig config = (SiteAppConfig)other;
                // List equality compares elements in order, so the same menus or statuses in a
                // different order make two configs unequal.
                if (Intrinsics.areEqual(this.menus, config.menus) && Intrinsics.areEqual(this.roles, config.roles) && Intrinsics.areEqual(this.siteInspectionApprovalStatus, config.siteInspectionApprovalStatus)) {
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
        return "SiteAppConfig(menus=" + this.menus + ", roles=" + this.roles + ", siteInspectionApprovalStatus=" + this.siteInspectionApprovalStatus + ")";
    }
}
