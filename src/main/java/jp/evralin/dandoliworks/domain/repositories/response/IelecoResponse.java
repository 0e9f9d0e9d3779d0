/*
 * Gson wrapper for a reply whose "token" JSON object maps to an IelecoToken. Equality, hashing and
 * text all delegate to that token.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class IelecoResponse {
    @SerializedName("token")
    private IelecoToken token;

    public final IelecoToken getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof IelecoResponse) {
            IelecoResponse other = (IelecoResponse) obj;
            if(Intrinsics.areEqual(this.token, other.token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null token hashes to 0, which agrees with equals treating two null tokens as equal.
        return this.token != null ? this.token.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "IelecoResponse(token=" + this.token + ")";
    }
}
