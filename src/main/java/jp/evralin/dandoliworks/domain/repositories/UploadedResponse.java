/*
 * Gson-mapped holder for the uploaded file_src list of NewMedia, with value-based equals, hashCode
 * and toString.
 */
package jp.evralin.dandoliworks.domain.repositories;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewMedia;

public final class UploadedResponse {
    /**
     * Has no setter; Gson fills it by reflection from the JSON key file_src.
     */
    @SerializedName("file_src")
    private List<NewMedia> file_src;

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UploadedResponse) {
                UploadedResponse response = (UploadedResponse) o;
                // Intrinsics.areEqual treats two nulls as equal. Two responses with null lists
                // therefore compare equal, which matches hashCode returning 0 for them.
                if (Intrinsics.areEqual(file_src, response.file_src)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final List<NewMedia> getFile_src() {
        return file_src;
    }

    @Override
    public int hashCode() {
        List<NewMedia> file_src = this.file_src;
        return file_src != null ? file_src.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UploadedResponse(file_src=" + file_src + ")";
    }
}
