/*
 * Generic envelope for list replies, holding a success flag, a ListResponseConfig with paging
 * figures, a payload of type T and a message, all read by Gson through SerializedName keys.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class ListResponseData<T> {
    @SerializedName("result")
    private boolean result;
    @SerializedName("config")
    private ListResponseConfig config;
    /**
     * Gson can fill T with the right class only when the caller supplies the full parameterized
     * type, such as through a TypeToken; otherwise nested objects come back as generic maps.
     */
    @SerializedName("data")
    private T data;
    @SerializedName("message")
    private String message;

    public final ListResponseConfig getConfig() {
        return this.config;
    }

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
        // instanceof on the raw type matches any ListResponseData whatever its T, so instances
        // compare by content alone.
        if(obj instanceof ListResponseData) {
            ListResponseData other = (ListResponseData) obj;
            if(this.result == other.result && Intrinsics.areEqual(this.config, other.config) && Intrinsics.areEqual(this.data, other.data) && Intrinsics.areEqual(this.message, other.message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. result true with every other field null gives 31, then 961, then 29791.
        int hash = (this.result ? 1 : 0) * 31;
        hash = (hash + (this.config != null ? this.config.hashCode() : 0)) * 31;
        hash = (hash + (this.data != null ? this.data.hashCode() : 0)) * 31;
        return hash + (this.message != null ? this.message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ListResponseData(result=" + this.result + ", config=" + this.config + ", data=" + this.data + ", message=" + this.message + ")";
    }
}
