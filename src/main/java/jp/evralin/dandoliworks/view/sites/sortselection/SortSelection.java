/*
 * Represents one sort option as a value object that implements Parcelable and ISelectableModel.
 * Id, text and company name are exposed through the interface getters, while name, tag and the
 * ascending flag describe the sort itself. Only selected can change after construction. equals,
 * hashCode and toString cover all seven fields in the same order, and writeToParcel and the Parcel
 * constructor write and read them in one fixed order that CREATOR relies on to rebuild instances.
 */
package jp.evralin.dandoliworks.view.sites.sortselection;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel;

public final class SortSelection implements Parcelable, ISelectableModel {

    public static final Companion Companion = new Companion(null);

    private final int id;
   
    private final String text;
    
    private final String companyName;
    
    private final String name;
   
    private final String tag;
   
    private final boolean isAscending;
    
    private boolean selected;
    /**
     * text, name and tag must be non-null or the check throws; companyName alone may be null.
     */
    public SortSelection(int id, String text, String companyName, String name, String tag, boolean isAscending, boolean selected) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.id = id;
        this.text = text;
        this.companyName = companyName;
        this.name = name;
        this.tag = tag;
        this.isAscending = isAscending;
        this.selected = selected;
    }

    // Default-argument constructor: bits of mask mark companyName and selected as omitted
    public SortSelection(int id, String text, String companyName, String name, String tag, boolean isAscending, boolean selected, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x44 sets both bits, so companyName becomes null and selected false
        // whatever was passed, while mask 0 passes all values through unchanged.
        this(id, text, (mask & 4) != 0 ? (String) null : companyName, name, tag, isAscending, (mask & 0x40) != 0 ? false : selected);
    }

    public final String getName() {
        return this.name;
    }
    public final String getTag() {
        return this.tag;
    }
    public final boolean isAscending() {
        return this.isAscending;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once; otherwise every field, including the mutable selected
        // flag, must match, and a null string equals only another null.
        if (this != other) {
            if ((other instanceof SortSelection)) {
                if ((this.getId() == ((SortSelection) other).getId()) && Intrinsics.areEqual(this.getText(), ((SortSelection) other).getText()) && Intrinsics.areEqual(this.getCompany_name(), ((SortSelection) other).getCompany_name()) && Intrinsics.areEqual(this.name, ((SortSelection) other).name) && Intrinsics.areEqual(this.tag, ((SortSelection) other).tag) && this.isAscending == ((SortSelection) other).isAscending && this.getSelected() == ((SortSelection) other).getSelected()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String getCompany_name() {
        return this.companyName;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean getSelected() {
        return this.selected;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order as equals, counting null strings
        // and false flags as 0, so equal objects hash equally; calling setSelected changes the
        // result.
        int result = this.getId() * 31;
        String object = this.getText();
        result = (result + (object != null ? object.hashCode() : 0)) * 31;
        object = this.getCompany_name();
        result = (result + (object != null ? object.hashCode() : 0)) * 31;
        object = this.name;
        result = (result + (object != null ? object.hashCode() : 0)) * 31;
        object = this.tag;
        result = (result + (object != null ? object.hashCode() : 0)) * 31;
        result = (result + (this.isAscending ? 1 : 0)) * 31;
        return result + (this.getSelected() ? 1 : 0);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        return "SortSelection(id=" + this.getId() + ", text=" + this.getText() +
                ", company_name=" + this.getCompany_name() + ", name=" +
                this.name + ", tag=" + this.tag + ", isAscending=" +
                this.isAscending + ", selected=" + this.getSelected() + ")";
    }

    /**
     * Booleans are written as 1 or 0, and the field order must stay identical to the reads in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeInt(this.getId());
        dest.writeString(this.getText());
        dest.writeString(this.getCompany_name());
        dest.writeString(this.name);
        dest.writeString(this.tag);
        dest.writeInt(this.isAscending ? 1 : 0);
        dest.writeInt(this.getSelected() ? 1 : 0);
    }

    public SortSelection(Parcel inParcel) {
        // Reads in writeToParcel order; any int other than 1 reads as false, and a null text, name
        // or tag makes the main constructor throw.
        this(inParcel.readInt(), inParcel.readString(), inParcel.readString(), inParcel.readString(),
            inParcel.readString(), 1 == inParcel.readInt(), 1 == inParcel.readInt());
    }

    
    
    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel goes through
     * createFromSource, which checks that the source is non-null before calling the Parcel
     * constructor.
     */
    public static final Creator<SortSelection> CREATOR = new Creator<SortSelection>() {
        public SortSelection[] newArrayOfSize(int size) {
            return new SortSelection[size];
        }

        public SortSelection createFromSource(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            return new SortSelection(source);
        }

        @Override
        public SortSelection createFromParcel(Parcel parcel) {
            return createFromSource(parcel);
        }

        @Override
        public SortSelection[] newArray(int size) {
            return newArrayOfSize(size);
        }

    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
