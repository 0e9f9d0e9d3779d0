/*
 * Paging block of a list reply, holding total, limit and page as ints read from JSON keys of the
 * same names. Only total has a getter.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import com.google.gson.annotations.SerializedName;

public final class ListResponseConfig {
    /**
     * A key missing from the JSON leaves its int at the default 0.
     */
    @SerializedName("total")
    private int total;
    @SerializedName("limit")
    private int limit;
    @SerializedName("page")
    private int page;

    public final int getTotal() {
        return this.total;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof ListResponseConfig) {
            ListResponseConfig other = (ListResponseConfig) obj;
            if(this.total == other.total && this.limit == other.limit && this.page == other.page) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. total 100, limit 20 and page 2 give (100*31+20)*31+2 = 96722.
        return (this.total * 31 + this.limit) * 31 + this.page;
    }

    @Override
    public String toString() {
        return "ListResponseConfig(total=" + this.total + ", limit=" + this.limit + ", page=" + this.page + ")";
    }
}
