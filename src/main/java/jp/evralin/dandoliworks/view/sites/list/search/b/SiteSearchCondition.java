/*
 * Carries every filter of a site search so the whole set can travel inside an Android Parcel. The
 * filters are the keyword, six id lists each with a display label, four date bounds held as
 * Integer arrays, and a sort order. writeToParcel and the Parcel constructor form a pair that must
 * handle the fields in the same order, and the CREATOR field is how the platform rebuilds an
 * instance through that constructor. Equality and hashing compare list and array contents, so a
 * rebuilt copy equals its source when every field survives the round trip.
 */
package jp.evralin.dandoliworks.view.sites.list.search.b;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.collections.ArraysKt;

public final class SiteSearchCondition implements Parcelable {
    public static final Companion Companion = new Companion();
    /**
     * Used by the platform to rebuild instances from a Parcel and to create typed arrays for
     * parcelled collections.
     */
    public static final Parcelable.Creator<SiteSearchCondition> CREATOR = new Parcelable.Creator<SiteSearchCondition>() {
        @Override
        public SiteSearchCondition createFromParcel(Parcel source) {
            return new SiteSearchCondition(source);
        }

        @Override
        public SiteSearchCondition[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable.Creator requires.
            return new SiteSearchCondition[size];
        }
    };
    /**
     * Only keyword and siteStatusIds have setters; the getters hand out the stored lists and
     * arrays themselves, so edits made through them change this condition and its hash.
     */
    private String keyword;
    private List<Integer> managerIds;
    private List<Integer> subManagerIds;
    private List<Integer> partnerIds;
    private List<Integer> siteStatusIds;
    private List<Integer> siteTypeIds;
    private List<Integer> officeIds;
    private String managerSelectedLabel;
    private String subManagerSelectedLabel;
    private String partnerSelectedLabel;
    private String siteStatusSelectedLabel;
    private String siteTypeSelectedLabel;
    private String officeSelectedLabel;
    /**
     * The four date bounds are boxed arrays of any length; equality, hashing, printing and
     * parcelling all treat them by content.
     */
    private Integer[] constructionDateFrom;
    private Integer[] constructionDateTo;
    private Integer[] completeDateFrom;
    private Integer[] completeDateTo;
    private String order;

    /**
     * Reads fields in exactly the order writeToParcel writes them: keyword, six id lists, six
     * labels, four date arrays, then order. Moving or adding a field on one side only makes every
     * later read consume another field's data.
     */
    public SiteSearchCondition(Parcel source) {
        keyword = source.readString();
        // Each list is created here and then filled by readList, so after unparcelling the id
        // lists are never null; a list written as null comes back empty.
        managerIds = new ArrayList<>();
        source.readList(managerIds, int.class.getClassLoader());
        subManagerIds = new ArrayList<>();
        source.readList(subManagerIds, int.class.getClassLoader());
        partnerIds = new ArrayList<>();
        source.readList(partnerIds, int.class.getClassLoader());
        siteStatusIds = new ArrayList<>();
        source.readList(siteStatusIds, int.class.getClassLoader());
        siteTypeIds = new ArrayList<>();
        source.readList(siteTypeIds, int.class.getClassLoader());
        officeIds = new ArrayList<>();
        source.readList(officeIds, int.class.getClassLoader());
        managerSelectedLabel = source.readString();
        subManagerSelectedLabel = source.readString();
        partnerSelectedLabel = source.readString();
        siteStatusSelectedLabel = source.readString();
        siteTypeSelectedLabel = source.readString();
        officeSelectedLabel = source.readString();
        // createIntArray yields an int array, which is boxed back into Integer[] to match the
        // field type.
        constructionDateFrom = ArraysKt.toTypedArray(source.createIntArray());
        constructionDateTo = ArraysKt.toTypedArray(source.createIntArray());
        completeDateFrom = ArraysKt.toTypedArray(source.createIntArray());
        completeDateTo = ArraysKt.toTypedArray(source.createIntArray());
        order = source.readString();
    }

    /**
     * Stores the given lists and arrays by reference, without copying them or checking for null.
     */
    public SiteSearchCondition(String keyword, List<Integer> managerIds, List<Integer> subManagerIds,
            List<Integer> partnerIds, List<Integer> siteStatusIds, List<Integer> siteTypeIds,
            List<Integer> officeIds, String managerSelectedLabel, String subManagerSelectedLabel,
            String partnerSelectedLabel, String siteStatusSelectedLabel, String siteTypeSelectedLabel,
            String officeSelectedLabel, Integer[] constructionDateFrom, Integer[] constructionDateTo,
            Integer[] completeDateFrom, Integer[] completeDateTo, String order) {
        this.keyword = keyword;
        this.managerIds = managerIds;
        this.subManagerIds = subManagerIds;
        this.partnerIds = partnerIds;
        this.siteStatusIds = siteStatusIds;
        this.siteTypeIds = siteTypeIds;
        this.officeIds = officeIds;
        this.managerSelectedLabel = managerSelectedLabel;
        this.subManagerSelectedLabel = subManagerSelectedLabel;
        this.partnerSelectedLabel = partnerSelectedLabel;
        this.siteStatusSelectedLabel = siteStatusSelectedLabel;
        this.siteTypeSelectedLabel = siteTypeSelectedLabel;
        this.officeSelectedLabel = officeSelectedLabel;
        this.constructionDateFrom = constructionDateFrom;
        this.constructionDateTo = constructionDateTo;
        this.completeDateFrom = completeDateFrom;
        this.completeDateTo = completeDateTo;
        this.order = order;
    }

    public final String getKeyword() {
        return keyword;
    }

    /**
     * Changing the keyword changes the results of equals and hashCode, so a condition held as a
     * map key or set element should not be edited while stored.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Replaces the list reference and leaves the old list untouched.
     */
    public final void setSiteStatusIds(List<Integer> siteStatusIds) {
        this.siteStatusIds = siteStatusIds;
    }

    public final List<Integer> getManagerIds() {
        return managerIds;
    }

    public final List<Integer> getSubManagerIds() {
        return subManagerIds;
    }

    public final List<Integer> getPartnerIds() {
        return partnerIds;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    public final List<Integer> getSiteStatusIds() {
        return siteStatusIds;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuits to true before any field is compared.
        if (this != o) {
            if (o instanceof SiteSearchCondition) {
                SiteSearchCondition other = (SiteSearchCondition) o;
                // Lists are compared element by element through List.equals and the date arrays by
                // content with Arrays.equals, so two conditions built separately from the same
                // values are equal; two null arrays also count as equal.
                if (Objects.equals(keyword, other.keyword) && Objects.equals(managerIds, other.managerIds)
                        && Objects.equals(subManagerIds, other.subManagerIds)
                        && Objects.equals(partnerIds, other.partnerIds)
                        && Objects.equals(siteStatusIds, other.siteStatusIds)
                        && Objects.equals(siteTypeIds, other.siteTypeIds)
                        && Objects.equals(officeIds, other.officeIds)
                        && Objects.equals(managerSelectedLabel, other.managerSelectedLabel)
                        && Objects.equals(subManagerSelectedLabel, other.subManagerSelectedLabel)
                        && Objects.equals(partnerSelectedLabel, other.partnerSelectedLabel)
                        && Objects.equals(siteStatusSelectedLabel, other.siteStatusSelectedLabel)
                        && Objects.equals(siteTypeSelectedLabel, other.siteTypeSelectedLabel)
                        && Objects.equals(officeSelectedLabel, other.officeSelectedLabel)
                        && Arrays.equals(constructionDateFrom, other.constructionDateFrom)
                        && Arrays.equals(constructionDateTo, other.constructionDateTo)
                        && Arrays.equals(completeDateFrom, other.completeDateFrom)
                        && Arrays.equals(completeDateTo, other.completeDateTo)
                        && Objects.equals(order, other.order)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final List<Integer> getSiteTypeIds() {
        return siteTypeIds;
    }

    public final List<Integer> getOfficeIds() {
        return officeIds;
    }

    public final String getManagerSelectedLabel() {
        return managerSelectedLabel;
    }

    @Override
    public int hashCode() {
        // Uses the same 31 fold over the same fields as equals, with null counting as 0 and
        // Arrays.hashCode for the arrays, so the hash agrees with equals. With only order set to
        // "a" (hash 97) and everything else null, every step stays 0 until the last, giving 97.
        int result = keyword != null ? keyword.hashCode() : 0;
        result = result * 31 + (managerIds != null ? managerIds.hashCode() : 0);
        result = result * 31 + (subManagerIds != null ? subManagerIds.hashCode() : 0);
        result = result * 31 + (partnerIds != null ? partnerIds.hashCode() : 0);
        result = result * 31 + (siteStatusIds != null ? siteStatusIds.hashCode() : 0);
        result = result * 31 + (siteTypeIds != null ? siteTypeIds.hashCode() : 0);
        result = result * 31 + (officeIds != null ? officeIds.hashCode() : 0);
        result = result * 31 + (managerSelectedLabel != null ? managerSelectedLabel.hashCode() : 0);
        result = result * 31 + (subManagerSelectedLabel != null ? subManagerSelectedLabel.hashCode() : 0);
        result = result * 31 + (partnerSelectedLabel != null ? partnerSelectedLabel.hashCode() : 0);
        result = result * 31 + (siteStatusSelectedLabel != null ? siteStatusSelectedLabel.hashCode() : 0);
        result = result * 31 + (siteTypeSelectedLabel != null ? siteTypeSelectedLabel.hashCode() : 0);
        result = result * 31 + (officeSelectedLabel != null ? officeSelectedLabel.hashCode() : 0);
        result = result * 31 + (constructionDateFrom != null ? Arrays.hashCode(constructionDateFrom) : 0);
        result = result * 31 + (constructionDateTo != null ? Arrays.hashCode(constructionDateTo) : 0);
        result = result * 31 + (completeDateFrom != null ? Arrays.hashCode(completeDateFrom) : 0);
        result = result * 31 + (completeDateTo != null ? Arrays.hashCode(completeDateTo) : 0);
        return result * 31 + (order != null ? order.hashCode() : 0);
    }

    public final String getSubManagerSelectedLabel() {
        return subManagerSelectedLabel;
    }

    public final String getPartnerSelectedLabel() {
        return partnerSelectedLabel;
    }

    public final String getSiteTypeSelectedLabel() {
        return siteTypeSelectedLabel;
    }

    public final String getOfficeSelectedLabel() {
        return officeSelectedLabel;
    }

    public final Integer[] getConstructionDateFrom() {
        return constructionDateFrom;
    }

    public final Integer[] getConstructionDateTo() {
        return constructionDateTo;
    }

    public final Integer[] getCompleteDateFrom() {
        return completeDateFrom;
    }

    public final Integer[] getCompleteDateTo() {
        return completeDateTo;
    }

    public final String getOrder() {
        return order;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents rather than the array's identity.
        return "SiteSearchCondition(keyword=" + keyword + ", managerIds=" + managerIds + ", subManagerIds="
                + subManagerIds + ", partnerIds=" + partnerIds + ", siteStatusIds=" + siteStatusIds
                + ", siteTypeIds=" + siteTypeIds + ", officeIds=" + officeIds + ", managerSelectedLabel="
                + managerSelectedLabel + ", subManagerSelectedLabel=" + subManagerSelectedLabel
                + ", partnerSelectedLabel=" + partnerSelectedLabel + ", siteStatusSelectedLabel="
                + siteStatusSelectedLabel + ", siteTypeSelectedLabel=" + siteTypeSelectedLabel
                + ", officeSelectedLabel=" + officeSelectedLabel + ", constructionDateFrom="
                + Arrays.toString(constructionDateFrom) + ", constructionDateTo=" + Arrays.toString(constructionDateTo)
                + ", completeDateFrom=" + Arrays.toString(completeDateFrom) + ", completeDateTo="
                + Arrays.toString(completeDateTo) + ", order=" + order + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor field for field.
        parcel.writeString(keyword);
        parcel.writeList(managerIds);
        parcel.writeList(subManagerIds);
        parcel.writeList(partnerIds);
        parcel.writeList(siteStatusIds);
        parcel.writeList(siteTypeIds);
        parcel.writeList(officeIds);
        parcel.writeString(managerSelectedLabel);
        parcel.writeString(subManagerSelectedLabel);
        parcel.writeString(partnerSelectedLabel);
        parcel.writeString(siteStatusSelectedLabel);
        parcel.writeString(siteTypeSelectedLabel);
        parcel.writeString(officeSelectedLabel);
        // The Integer arrays are unboxed to int arrays for writing, so each array and each of its
        // elements must be non-null when this runs.
        parcel.writeIntArray(ArraysKt.toIntArray(constructionDateFrom));
        parcel.writeIntArray(ArraysKt.toIntArray(constructionDateTo));
        parcel.writeIntArray(ArraysKt.toIntArray(completeDateFrom));
        parcel.writeIntArray(ArraysKt.toIntArray(completeDateTo));
        parcel.writeString(order);
    }

    /**
     * Has no members; its single instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {}
    }
}
