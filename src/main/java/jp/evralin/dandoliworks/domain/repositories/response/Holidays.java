/*
 * Groups one HolidayLabel per weekday plus one for public holidays, and any of these may be null.
 * Equality and hashing delegate to HolidayLabel, so two instances match when every day's label
 * text matches.
 */
package jp.evralin.dandoliworks.domain.repositories.response;

import kotlin.jvm.internal.Intrinsics;

public final class Holidays {
    /**
     * Fields run from Sunday to Saturday and then public_holiday. That is the order equals,
     * hashCode and toString follow, although the getters are declared in a different order.
     */
    private HolidayLabel sunday;
    private HolidayLabel monday;
    private HolidayLabel tuesday;
    private HolidayLabel wednesday;
    private HolidayLabel thursday;
    private HolidayLabel friday;
    private HolidayLabel saturday;
    private HolidayLabel public_holiday;

    public final HolidayLabel getThursday() {
        return this.thursday;
    }

    public final HolidayLabel getPublic_holiday() {
        return this.public_holiday;
    }

    public final HolidayLabel getMonday() {
        return this.monday;
    }

    public final HolidayLabel getTuesday() {
        return this.tuesday;
    }

    public final HolidayLabel getWednesday() {
        return this.wednesday;
    }

    public final HolidayLabel getFriday() {
        return this.friday;
    }

    public final HolidayLabel getSaturday() {
        return this.saturday;
    }

    public final HolidayLabel getSunday() {
        return this.sunday;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj instanceof Holidays) {
            Holidays other = (Holidays) obj;
            // areEqual calls HolidayLabel.equals, so days compare by label text, and a null day
            // matches only a null day.
            if(Intrinsics.areEqual(this.sunday, other.sunday) && Intrinsics.areEqual(this.monday, other.monday) && Intrinsics.areEqual(this.tuesday, other.tuesday) && Intrinsics.areEqual(this.wednesday, other.wednesday) && Intrinsics.areEqual(this.thursday, other.thursday) && Intrinsics.areEqual(this.friday, other.friday) && Intrinsics.areEqual(this.saturday, other.saturday) && Intrinsics.areEqual(this.public_holiday, other.public_holiday)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The fold starts at sunday and multiplies by 31 after every day except public_holiday;
        // e.g. only saturday set with label hash 5 gives 5*31 = 155, and only public_holiday set
        // with hash 5 gives 5.
        int hash = (this.sunday != null ? this.sunday.hashCode() : 0) * 31;
        hash = (hash + (this.monday != null ? this.monday.hashCode() : 0)) * 31;
        hash = (hash + (this.tuesday != null ? this.tuesday.hashCode() : 0)) * 31;
        hash = (hash + (this.wednesday != null ? this.wednesday.hashCode() : 0)) * 31;
        hash = (hash + (this.thursday != null ? this.thursday.hashCode() : 0)) * 31;
        hash = (hash + (this.friday != null ? this.friday.hashCode() : 0)) * 31;
        hash = (hash + (this.saturday != null ? this.saturday.hashCode() : 0)) * 31;
        return hash + (this.public_holiday != null ? this.public_holiday.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Each day prints through HolidayLabel.toString, e.g. "sunday=HolidayLabel(label=...)", or
        // as "sunday=null" when absent.
        return "Holidays(sunday=" + this.sunday + ", monday=" + this.monday + ", tuesday=" + this.tuesday + ", wednesday=" + this.wednesday + ", thursday=" + this.thursday + ", friday=" + this.friday + ", saturday=" + this.saturday + ", public_holiday=" + this.public_holiday + ")";
    }
}
