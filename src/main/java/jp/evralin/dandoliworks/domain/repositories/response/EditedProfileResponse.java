/*
 * Gson-mapped reply to a profile edit, carrying a success flag, untyped config and data, a message
 * and a String-to-String errors map. config has no getter but still counts for equality and
 * hashing.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class EditedProfileResponse {
    /**
     * SerializedName ties each field to its JSON key, so renaming a Java field does not change
     * what Gson reads.
     */
    @SerializedName("result")
    private boolean result;
    @SerializedName("config")
    private Object config;
    @SerializedName("data")
    private Object data;
    @SerializedName("message")
    private String message;
    @SerializedName("errors")
    private Map<String, String> errors;

    public final Object getData() {
        return this.data;
    }

    public final Map<String, String> getErrors() {
        return this.errors;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean getResult() {
        return this.result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof EditedProfileResponse) {
            EditedProfileResponse other = (EditedProfileResponse) obj;
            // errors compares through Map equals, so two maps with the same entries match whatever
            // their order.
            if(this.result == other.result && Intrinsics.areEqual(this.config, other.config) && Intrinsics.areEqual(this.data, other.data) && Intrinsics.areEqual(this.message, other.message) && Intrinsics.areEqual(this.errors, other.errors)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // result contributes 1 or 0; e.g. true with every other field null gives 31, then 961,
        // 29791 and 923521 after the four later steps.
        int hash = (this.result ? 1 : 0) * 31;
        hash = (hash + (this.config != null ? this.config.hashCode() : 0)) * 31;
        hash = (hash + (this.data != null ? this.data.hashCode() : 0)) * 31;
        hash = (hash + (this.message != null ? this.message.hashCode() : 0)) * 31;
        return hash + (this.errors != null ? this.errors.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "EditedProfileResponse(result=" + this.result + ", config=" + this.config + ", data=" + this.data + ", message=" + this.message + ", errors=" + this.errors + ")";
    }
}
