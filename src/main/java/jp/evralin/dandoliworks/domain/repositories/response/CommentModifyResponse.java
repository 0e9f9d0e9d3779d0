/*
 * Value holder for a modified comment returned by the server. It exposes only some fields through
 * getters, while equality, hashing and text form cover all seven fields.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class CommentModifyResponse {
    private int id;
    private int type_key_id;
    private String comment;
    private int modified_crew_id;
    private String modified;
    private int modified_user_id;
    private String modified_user_name;

    public final int getModified_crew_id() {
        return this.modified_crew_id;
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getModified_user_name() {
        return this.modified_user_name;
    }

    public final String getModified() {
        return this.modified;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof CommentModifyResponse) {
            CommentModifyResponse other = (CommentModifyResponse) obj;
            // String fields compare with Intrinsics.areEqual, which counts two nulls as equal,
            // while int fields compare with ==.
            if(this.id == other.id && this.type_key_id == other.type_key_id && Intrinsics.areEqual(this.comment, other.comment) && this.modified_crew_id == other.modified_crew_id && Intrinsics.areEqual(this.modified, other.modified) && this.modified_user_id == other.modified_user_id && Intrinsics.areEqual(this.modified_user_name, other.modified_user_name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as hash*31 plus its value, and null strings add 0; e.g. id 2 and
        // type_key_id 3 give (2*31+3)*31 = 2015 before comment is added.
        int hash = (this.id * 31 + this.type_key_id) * 31;
        hash = ((hash + (this.comment != null ? this.comment.hashCode() : 0)) * 31 + this.modified_crew_id) * 31;
        hash = ((hash + (this.modified != null ? this.modified.hashCode() : 0)) * 31 + this.modified_user_id) * 31;
        return hash + (this.modified_user_name != null ? this.modified_user_name.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints all seven fields, including the ones that have no getter.
        return "CommentModifyResponse(id=" + this.id + ", type_key_id=" + this.type_key_id + ", comment=" + this.comment + ", modified_crew_id=" + this.modified_crew_id + ", modified=" + this.modified + ", modified_user_id=" + this.modified_user_id + ", modified_user_name=" + this.modified_user_name + ")";
    }
}
