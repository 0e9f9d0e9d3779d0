/*
 * Holds an immutable name, path and image string for one gallery entry, with value equality over
 * all three fields; ThumbnailAdapter shows the name and image and reports the name and path on a
 * tap.
 */
package jp.evralin.dandoliworks.view.common.media.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class GalleryItem {
    @NotNull
    private final String name;
    @NotNull
    private final String path;
    @NotNull
    private final String image;

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getPath() {
        return this.path;
    }

    @NotNull
    public final String getImage() {
        return this.image;
    }

    /**
     * Each argument is checked for null on entry, so a constructed item never holds a null field.
     */
    public GalleryItem(@NotNull String name, @NotNull String path, @NotNull String image) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(image, "image");

        this.name = name;
        this.path = path;
        this.image = image;
    }

    /**
     * Identity is checked first; any other type, including null, is unequal.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof GalleryItem) {
                GalleryItem item = (GalleryItem)other;
                if (Intrinsics.areEqual(this.name, item.name) && Intrinsics.areEqual(this.path, item.path) && Intrinsics.areEqual(this.image, item.image)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the hashes as (name * 31 + path) * 31 + image, over the same three fields equals
     * compares, so equal items always hash alike.
     */
    public int hashCode() {
        String nameValue = this.name;
        int imageHash = 0;
        int result = ((nameValue != null?nameValue.hashCode():0) * 31 + (this.path != null?this.path.hashCode():0)) * 31;
        if(this.image != null) {
            imageHash = this.image.hashCode();
        }

        return result + imageHash;
    }

    @NotNull
    public String toString() {
        // The text starts with "Gallery" rather than the class name.
        return "Gallery(name=" + this.name + ", path=" + this.path + ", image=" + this.image + ")";
    }
}
