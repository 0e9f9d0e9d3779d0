/*
 * Carries a configuration response made of option switches, lists of statuses, types and zones,
 * holidays, a nested SiteAppConfig, and file and display item lists. Five fields use Gson's
 * @SerializedName, so their JSON keys differ from the field names. Getters return the stored
 * references, so a caller that changes a returned ArrayList changes this object. equals and
 * hashCode combine all 15 fields in one order, nesting into SiteAppConfig and from there into
 * Roles.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.domain.models.SiteDisplayItem;
import jp.evralin.dandoliworks.domain.models.SiteStatus;
import jp.evralin.dandoliworks.domain.models.SiteType;
import jp.evralin.dandoliworks.domain.models.Zone;

public final class SitesAppConfigResponse {
    /**
     * These primitive flags default to false when no value is set, and unlike the Boolean flags in
     * Roles they cannot hold null. So an absent option cannot be told apart from an explicit
     * false.
     */
    private boolean api_option;
    private boolean tks_api_option;
    private boolean inspection_option;
    private ArrayList<SiteStatus> siteStatus;
    private ArrayList<SiteType> siteType;
    private SiteAppConfig sites;
    private ArrayList<Zone> zoneList;
    private Holidays holidays;
    private boolean site_display_edit_option;
    /**
     * schedule_option is an int rather than a flag and defaults to 0.
     */
    private int schedule_option;
    /**
     * The JSON key "roles" fills fileManageRoles, a list of Selection, which is separate from the
     * Roles object reached through sites.
     */
    @SerializedName("roles")
    private List<Selection> fileManageRoles;
    @SerializedName("file_categories")
    private List<IdNameSelect> fileCategories;

    @SerializedName("file_tags")
    private List<IdNameSelect> fileTags;
    @SerializedName("customer_site_display_items")
    private List<SiteDisplayItem> customerSiteDisplayItem;
    @SerializedName("general_site_display_items")
    private List<SiteDisplayItem> generalSiteDisplayItem;

    public final boolean getInspection_option() {
        return this.inspection_option;
    }

    public final ArrayList<SiteStatus> getSiteStatus() {
        return this.siteStatus;
    }

    public final ArrayList<SiteType> getSiteType() {
        return this.siteType;
    }

    public final SiteAppConfig getSites() {
        return this.sites;
    }

    public final ArrayList<Zone> getZoneList() {
        return this.zoneList;
    }

    public final Holidays getHolidays() {
        return this.holidays;
    }

    public final boolean getSite_display_edit_option() {
        return this.site_display_edit_option;
    }

    public final int getSchedule_option() {
        return this.schedule_option;
    }

    public final boolean getTks_api_option() {
        return this.tks_api_option;
    }

    @Override
    public int hashCode() {
        // Booleans hash as 1 or 0 here, not as Boolean.hashCode's 1231 or 1237. For example,
        // api_option true and tks_api_option false give 1 * 31 + 0 = 31 after the second step.
        int result = this.api_option ? 1 : 0;
        result = result * 31 + (this.tks_api_option ? 1 : 0);
        result = result * 31 + (this.inspection_option ? 1 : 0);

        // fieldHash is reused for every reference field and set to 0 when the field is null, so an
        // absent list or object never throws.
        ArrayList listValue = this.siteStatus;
        int fieldHash;
        if (listValue != null) {
            fieldHash = listValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        listValue = this.siteType;
        if (listValue != null) {
            fieldHash = listValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        // The nested SiteAppConfig hash pulls in Roles and its 25 flags, so changing any
        // permission changes this hash.
        SiteAppConfig sitesValue = this.sites;
        if (sitesValue != null) {
            fieldHash = sitesValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        listValue = this.zoneList;
        if (listValue != null) {
            fieldHash = listValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        Holidays holidaysValue = this.holidays;
        if (holidaysValue != null) {
            fieldHash = holidaysValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        result = result * 31 + (this.site_display_edit_option ? 1 : 0);
        // The int option is added as its raw value, so schedule_option 2 adds 2 at this step
        // before the remaining multiplications.
        result = result * 31 + this.schedule_option;

        List itemsValue = this.fileManageRoles;
        if (itemsValue != null) {
            fieldHash = itemsValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        itemsValue = this.fileCategories;
        if (itemsValue != null) {
            fieldHash = itemsValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        itemsValue = this.fileTags;
        if (itemsValue != null) {
            fieldHash = itemsValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        itemsValue = this.customerSiteDisplayItem;
        if (itemsValue != null) {
            fieldHash = itemsValue.hashCode();
        } else {
            fieldHash = 0;
        }

        result = result * 31 + fieldHash;
        itemsValue = this.generalSiteDisplayItem;
        if (itemsValue != null) {
            fieldHash = itemsValue.hashCode();
        } else {
            fieldHash = 0;
        }

        // The last list is folded in without a further multiply, following the same field order
        // that equals checks.
        return result * 31 + fieldHash;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SitesAppConfigResponse) {
                SitesAppConfigResponse response = (SitesAppConfigResponse)other;
                boolean sameApiOption;
                if (this.api_option == response.api_option) {
                    sameApiOption = true;
                } else {
                    sameApiOption = false;
                }

                // Primitive fields compare with == and reference fields with the null-aware
                // Intrinsics.areEqual. Lists compare element by element in order, and sites
                // compares recursively through SiteAppConfig.equals.
                if (sameApiOption && this.tks_api_option == response.tks_api_option && this.inspection_option == response.inspection_option && Intrinsics.areEqual(this.siteStatus, response.siteStatus) && Intrinsics.areEqual(this.siteType, response.siteType) && Intrinsics.areEqual(this.sites, response.sites) && Intrinsics.areEqual(this.zoneList, response.zoneList) && Intrinsics.areEqual(this.holidays, response.holidays) && this.site_display_edit_option == response.site_display_edit_option && this.schedule_option == response.schedule_option && Intrinsics.areEqual(this.fileManageRoles, response.fileManageRoles) && Intrinsics.areEqual(this.fileCategories, response.fileCategories) && Intrinsics.areEqual(this.fileTags, response.fileTags) && Intrinsics.areEqual(this.customerSiteDisplayItem, response.customerSiteDisplayItem) && Intrinsics.areEqual(this.generalSiteDisplayItem, response.generalSiteDisplayItem)) {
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
        // Prints field names rather than JSON keys, so fileManageRoles appears under that name and
        // not as roles.
        return "SitesAppConfigResponse(api_option=" + this.api_option + ", tks_api_option=" + this.tks_api_option + ", inspection_option=" + this.inspection_option + ", siteStatus=" + this.siteStatus + ", siteType=" + this.siteType + ", sites=" + this.sites + ", zoneList=" + this.zoneList + ", holidays=" + this.holidays + ", site_display_edit_option=" + this.site_display_edit_option + ", schedule_option=" + this.schedule_option + ", fileManageRoles=" + this.fileManageRoles + ", fileCategories=" + this.fileCategories + ", fileTags=" + this.fileTags + ", customerSiteDisplayItem=" + this.customerSiteDisplayItem + ", generalSiteDisplayItem=" + this.generalSiteDisplayItem + ")";
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public final List<Selection> getFileManageRoles() {
        return this.fileManageRoles;
    }

    public final List<IdNameSelect> getFileCategories() {
        return this.fileCategories;
    }

    public final List<IdNameSelect> getFileTags() {
        return this.fileTags;
    }
}
