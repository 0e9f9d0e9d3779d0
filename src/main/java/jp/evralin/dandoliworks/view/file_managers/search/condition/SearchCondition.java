/*
 * Carries a file search condition between screens as a Parcelable. A parcel holds no field names,
 * so the Parcel constructor and writeToParcel must read and write the fields in the same order,
 * and adding or moving a field means changing both. The dates travel as int arrays, converted with
 * Kotlin's ArraysKt to and from Integer[]. creatorId goes through writeValue so that null
 * survives, and the three id lists go through writeList and readList. The class has no setters,
 * but its getters return the field's own arrays and lists, so callers share them.
 */
package jp.evralin.dandoliworks.view.file_managers.search.condition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Parcelable file search filters from FileManagerSearchActivity: sort order, keyword, updated
 * dates as Integer arrays (empty, or year, month and day), creator, id lists per filter kind and
 * the label shown for each selection.
 */
public final class SearchCondition implements Parcelable {
    /**
     * Companion declares nothing but its private constructor.
     */
    public static final Companion Companion = new Companion();
    /**
     * Android rebuilds a SearchCondition from a parcel through this CREATOR, which the Parcelable
     * contract requires under this exact name.
     */
    public static final Parcelable.Creator<SearchCondition> CREATOR = new Parcelable.Creator<SearchCondition>() {
        @Override
        public SearchCondition createFromParcel(Parcel source) {
            return new SearchCondition(source);
        }

        @Override
        public SearchCondition[] newArray(int size) {
            return new SearchCondition[size];
        }
    };
    private String order;
    private String keyword;
    private Integer[] fromDate;
    private Integer[] toDate;
    private Integer creatorId;
    private List<Integer> shareIds;
    private List<Integer> categoryIds;
    private List<Integer> tagIds;
    private String creatorSelectedLabel;
    private String shareSelectedLabel;
    private String categorySelectedLabel;
    private String tagSelectedLabel;

    /**
     * Reads fields in the order writeToParcel writes them. A null id list comes back empty.
     */
    public SearchCondition(Parcel source) {
        order = source.readString();
        keyword = source.readString();
        // createIntArray reads the length-prefixed int[] that writeIntArray wrote, and
        // toTypedArray boxes it into the Integer[] the field holds.
        fromDate = ArraysKt.toTypedArray(source.createIntArray());
        toDate = ArraysKt.toTypedArray(source.createIntArray());
        // readValue with the Integer class loader returns null when null was written, which keeps
        // "no creator" apart from 0.
        creatorId = (Integer) source.readValue(Integer.class.getClassLoader());
        shareIds = new ArrayList<>();
        // readList appends the stored elements to the fresh list.
        source.readList(shareIds, Integer.class.getClassLoader());
        categoryIds = new ArrayList<>();
        source.readList(categoryIds, Integer.class.getClassLoader());
        tagIds = new ArrayList<>();
        source.readList(tagIds, Integer.class.getClassLoader());
        creatorSelectedLabel = source.readString();
        shareSelectedLabel = source.readString();
        categorySelectedLabel = source.readString();
        tagSelectedLabel = source.readString();
    }

    /**
     * Stores the given arrays and lists by reference, without copying them.
     */
    public SearchCondition(String order, String keyword, Integer[] fromDate, Integer[] toDate,
            Integer creatorId, List<Integer> shareIds, List<Integer> categoryIds, List<Integer> tagIds,
            String creatorSelectedLabel, String shareSelectedLabel, String categorySelectedLabel,
            String tagSelectedLabel) {
        this.order = order;
        this.keyword = keyword;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.creatorId = creatorId;
        this.shareIds = shareIds;
        this.categoryIds = categoryIds;
        this.tagIds = tagIds;
        this.creatorSelectedLabel = creatorSelectedLabel;
        this.shareSelectedLabel = shareSelectedLabel;
        this.categorySelectedLabel = categorySelectedLabel;
        this.tagSelectedLabel = tagSelectedLabel;
    }

    public final String getOrder() {
        return order;
    }

    public final String getKeyword() {
        return keyword;
    }

    public final Integer[] getFromDate() {
        return fromDate;
    }

    public final Integer[] getToDate() {
        return toDate;
    }

    public final Integer getCreatorId() {
        return creatorId;
    }

    public final List<Integer> getShareIds() {
        return shareIds;
    }

    public final List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public final List<Integer> getTagIds() {
        return tagIds;
    }

    public final String getCreatorSelectedLabel() {
        return creatorSelectedLabel;
    }

    public final String getShareSelectedLabel() {
        return shareSelectedLabel;
    }

    public final String getCategorySelectedLabel() {
        return categorySelectedLabel;
    }

    public final String getTagSelectedLabel() {
        return tagSelectedLabel;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(order);
        parcel.writeString(keyword);
        // toIntArray unboxes each Integer into an int[] for writeIntArray.
        parcel.writeIntArray(ArraysKt.toIntArray(fromDate));
        parcel.writeIntArray(ArraysKt.toIntArray(toDate));
        // writeValue writes a type tag before the value, so the constructor's readValue can return
        // an Integer or null.
        parcel.writeValue(creatorId);
        // The three lists are written in the order the constructor reads them back: share,
        // category, then tag.
        parcel.writeList(shareIds);
        parcel.writeList(categoryIds);
        parcel.writeList(tagIds);
        // The labels come last, in the same order the constructor reads them.
        parcel.writeString(creatorSelectedLabel);
        parcel.writeString(shareSelectedLabel);
        parcel.writeString(categorySelectedLabel);
        parcel.writeString(tagSelectedLabel);
    }

    public static final class Companion {
        private Companion() {}
    }
}
