/*
 * Login reply read by Gson, holding a user id, name, name_ja and a Token model. Only the token has
 * a getter, while all four fields count for equality, hashing and text.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import jp.evralin.dandoliworks.domain.models.Token;

public final class LoginResponse {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ja")
    private String name_ja;
    /**
     * The token's own equals and hashCode decide how this part compares and hashes.
     */
    @SerializedName("token")
    private Token token;

    public final Token getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof LoginResponse) {
            LoginResponse other = (LoginResponse) obj;
            if(this.id == other.id && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.name_ja, other.name_ja) && Intrinsics.areEqual(this.token, other.token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. id 7 with every other field null gives 7*31 = 217, then 6727, then 208537.
        int hash = this.id * 31;
        hash = (hash + (this.name != null ? this.name.hashCode() : 0)) * 31;
        hash = (hash + (this.name_ja != null ? this.name_ja.hashCode() : 0)) * 31;
        return hash + (this.token != null ? this.token.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LoginResponse(id=" + this.id + ", name=" + this.name + ", name_ja=" + this.name_ja + ", token=" + this.token + ")";
    }
}
