/*
 * Item with a nullable boxed id, a name and a selected flag. Only id and name have getters, yet
 * selected still takes part in equality, hashing and text.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

/**
 * Idと名前、選択のある個体
 */
public final class IdNameSelect {
    /**
     * Integer rather than int, so a missing id stays null; areEqual compares the values, not the
     * boxes.
     */
    private Integer id;
    private String name;
    private boolean selected;

    public final String getName() {
        return this.name;
    }

    public final Integer getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof IdNameSelect) {
            IdNameSelect other = (IdNameSelect) obj;
            if(Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.name, other.name) && this.selected == other.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = (this.id != null ? this.id.hashCode() : 0) * 31;
        hash = (hash + (this.name != null ? this.name.hashCode() : 0)) * 31;
        // selected adds 1 or 0 last, with no further multiply; e.g. id 1, name null and selected
        // true give (1*31+0)*31+1 = 962.
        return hash + (this.selected ? 1 : 0);
    }

    @Override
    public String toString() {
        return "IdNameSelect(id=" + this.id + ", name=" + this.name + ", selected=" + this.selected + ")";
    }
}
