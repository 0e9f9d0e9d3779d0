/*
 * Describes one picked media file by its path, with a selection flag and index number that can
 * change after construction and a video length and equirectangular flag that cannot; equality and
 * hash cover all five fields.
 */
package jp.evralin.dandoliworks.view.common.media.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class ImageItem {
    @NotNull
    private final String path;
    private boolean selected;
    /**
     * Nullable, so an item can exist with no index number, and setIndexNo can clear it back to
     * null.
     */
    @Nullable
    private Integer indexNo;
    @Nullable
    private String videoLength;
    private boolean equirectangular;

    @NotNull
    public final String getPath() {
        return this.path;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * The same flag as isSelected, for the Kotlin callers that read it as the property selected.
     */
    public final boolean getSelected() {
        return this.selected;
    }

    @Nullable
    public final Integer getIndexNo() {
        return this.indexNo;
    }

    @Nullable
    public final String getVideoLength() {
        return this.videoLength;
    }

    public final boolean getEquirectangular() {
        return this.equirectangular;
    }

    public final void setIndexNo(@Nullable Integer indexNo) {
        this.indexNo = indexNo;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only path is null-checked; indexNo and videoLength may be null.
     */
    public ImageItem(@NotNull String path, boolean selected, @Nullable Integer indexNo, @Nullable String videoLength, boolean equirectangular) {
        Intrinsics.checkParameterIsNotNull(path, "path");

        this.path = path;
        this.selected = selected;
        this.indexNo = indexNo;
        this.videoLength = videoLength;
        this.equirectangular = equirectangular;
    }


    /**
     * Because selected and indexNo take part here and in hashCode and can be changed by their
     * setters, an item stored as a HashMap key or in a HashSet must not be changed while stored,
     * or lookups for it miss.
     */
    public boolean equals(@Nullable Object other) {
        if(this != other) {
            if(other instanceof ImageItem) {
                ImageItem item = (ImageItem)other;
                if(!Intrinsics.areEqual(this.path, item.path) || this.selected != item.selected || !Intrinsics.areEqual(this.indexNo, item.indexNo) || !Intrinsics.areEqual(this.videoLength, item.videoLength) || this.equirectangular != item.equirectangular) {
                    return false;
                }

                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds each field in turn as result = (result + field) * 31, booleans counting as 1 or 0 and
     * the last field added without a final multiply; so two items differing only in selected
     * differ by 31^3 = 29791 in the result.
     */
    public int hashCode() {
        String pathValue = this.path;
        int result = (pathValue != null?pathValue.hashCode():0) * 31;
        int selectedValue = this.selected?1:0;
        result = (result + selectedValue) * 31;
        Integer indexValue = this.indexNo;
        result = (result + (indexValue != null?indexValue.hashCode():0)) * 31;
        String lengthValue = this.videoLength;
        result = (result + (lengthValue != null?lengthValue.hashCode():0)) * 31;
        int equirectangularValue = this.equirectangular?1:0;
        return result + equirectangularValue;
    }

    @NotNull
    public String toString() {
        return "Image(path=" + this.path + ", selected=" + this.selected + ", indexNo=" + this.indexNo + ", " +
                "videoLength=" + this.videoLength + ", isEquirectanglar=" + this.equirectangular + ")";
    }
}
