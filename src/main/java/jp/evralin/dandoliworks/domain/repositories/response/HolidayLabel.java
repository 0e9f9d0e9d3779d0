/*
 * Holds one label string and defines equality, hashing and text on it alone, so two labels with
 * the same text, or both null, are equal.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class HolidayLabel {
    private String label;

    public final String getLabel() {
        return this.label;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof HolidayLabel) {
            HolidayLabel other = (HolidayLabel) obj;
            if(Intrinsics.areEqual(this.label, other.label)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null label hashes to 0, which agrees with equals treating two nulls as equal.
        return this.label != null ? this.label.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "HolidayLabel(label=" + this.label + ")";
    }
}
