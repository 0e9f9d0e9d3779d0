/*
 * Holds a single name string, with equality, hashing and text defined on that name alone; two
 * nulls count as equal.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class Navigate {
    private String name;

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof Navigate) {
            Navigate other = (Navigate) obj;
            if(Intrinsics.areEqual(this.name, other.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which agrees with equals.
        return this.name != null ? this.name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Navigate(name=" + this.name + ")";
    }
}
