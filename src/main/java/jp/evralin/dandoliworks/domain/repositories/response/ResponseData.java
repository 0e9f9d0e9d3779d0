/*
 * Generic envelope for single-object replies, holding a success flag, untyped config, a payload of
 * type T and a message, each tied by SerializedName to the JSON key of the same name. config has
 * no getter but counts for equality and hashing.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class ResponseData<T> {
    @SerializedName("result")
    private boolean result;
    @SerializedName("config")
    private Object config;
    /**
     * As with the list envelope, Gson resolves T only when the caller passes the parameterized
     * type; otherwise the payload arrives as generic maps.
     */
    @SerializedName("data")
    private T data;
    @SerializedName("message")
    private String message;

    public final T getData() {
        return this.data;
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
        // The raw-type check matches a ResponseData of any T, so only the field contents decide
        // equality.
        if(obj instanceof ResponseData) {
            ResponseData other = (ResponseData) obj;
            if(this.result == other.result && Intrinsics.areEqual(this.config, other.config) && Intrinsics.areEqual(this.data, other.data) && Intrinsics.areEqual(this.message, other.message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. result false, data hash 4 and the rest null give ((0+0)*31+4)*31 = 124.
        int hash = (this.result ? 1 : 0) * 31;
        hash = (hash + (this.config != null ? this.config.hashCode() : 0)) * 31;
        hash = (hash + (this.data != null ? this.data.hashCode() : 0)) * 31;
        return hash + (this.message != null ? this.message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ResponseData(result=" + this.result + ", config=" + this.config + ", data=" + this.data + ", message=" + this.message + ")";
    }
}
