/*
 * Holds the string read from the "ieleco_token" JSON key. The Java field name differs from that
 * key, so the SerializedName annotation is what lets Gson fill the field.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class IelecoToken {
    @SerializedName("ieleco_token")
    private String ielecoToken;

    public final String getIelecoToken() {
        return this.ielecoToken;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof IelecoToken) {
            IelecoToken other = (IelecoToken) obj;
            if(Intrinsics.areEqual(this.ielecoToken, other.ielecoToken)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hash is the token string's own hash, or 0 when the key was absent and the field stayed
        // null.
        return this.ielecoToken != null ? this.ielecoToken.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "IelecoToken(ielecoToken=" + this.ielecoToken + ")";
    }
}
