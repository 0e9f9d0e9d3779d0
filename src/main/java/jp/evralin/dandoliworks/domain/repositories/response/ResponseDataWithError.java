/*
 * Envelope shaped like ResponseData with an added errors field. Here data and errors are typed
 * Object and no member uses T, so callers must cast what the getters return.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseDataWithError<T> {
    /**
     * These fields carry no SerializedName annotations, so any JSON mapping relies on the Java
     * field names matching the keys exactly.
     */
    private boolean result;
    private Object config;
    private Object data;
    private String message;
    private Object errors;

    public final Object getData() {
        return this.data;
    }

    public final Object getErrors() {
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
        if(obj instanceof ResponseDataWithError) {
            ResponseDataWithError other = (ResponseDataWithError) obj;
            // All five fields must match, including config, which has no getter.
            if(this.result == other.result && Intrinsics.areEqual(this.config, other.config) && Intrinsics.areEqual(this.data, other.data) && Intrinsics.areEqual(this.message, other.message) && Intrinsics.areEqual(this.errors, other.errors)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. result false with only message set, whose hash is h, gives h*31, because errors
        // adds 0 at the end.
        int hash = (this.result ? 1 : 0) * 31;
        hash = (hash + (this.config != null ? this.config.hashCode() : 0)) * 31;
        hash = (hash + (this.data != null ? this.data.hashCode() : 0)) * 31;
        hash = (hash + (this.message != null ? this.message.hashCode() : 0)) * 31;
        return hash + (this.errors != null ? this.errors.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints all five fields, with data and errors through their own toString.
        return "ResponseDataWithError(result=" + this.result + ", config=" + this.config + ", data=" + this.data + ", message=" + this.message + ", errors=" + this.errors + ")";
    }
}
