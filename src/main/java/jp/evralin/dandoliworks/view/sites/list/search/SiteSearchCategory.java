/*
 * Holds one row of the site search category list: a fixed id and label, plus a changeable label
 * for the value currently chosen in that category. That chosen label starts null when the
 * two-argument constructor is used. Equality and hashing cover all three fields, so the hash
 * changes whenever setSelectedValueLabel is called.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import java.util.Objects;

public final class SiteSearchCategory {
    private final int categoryId;
    private final String label;
    private String selectedValueLabel;

    public SiteSearchCategory(int categoryId, String label, String selectedValueLabel) {
        this.categoryId = categoryId;
        this.label = label;
        this.selectedValueLabel = selectedValueLabel;
    }

    public SiteSearchCategory(int categoryId, String label) {
        this(categoryId, label, null);
    }

    public final int getCategoryId() {
        return categoryId;
    }

    public final void setSelectedValueLabel(String selectedValueLabel) {
        this.selectedValueLabel = selectedValueLabel;
    }

    public final String getLabel() {
        return label;
    }

    public final String getSelectedValueLabel() {
        return selectedValueLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SiteSearchCategory) {
                SiteSearchCategory other = (SiteSearchCategory) o;
                if (categoryId == other.categoryId && Objects.equals(label, other.label)
                        && Objects.equals(selectedValueLabel, other.selectedValueLabel)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, with null counting as 0; for id 2 with both labels
        // null, 2*31 = 62, then (62 + 0)*31 = 1922, plus 0 gives 1922.
        int result = categoryId * 31;
        result = (result + (label != null ? label.hashCode() : 0)) * 31;
        return result + (selectedValueLabel != null ? selectedValueLabel.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SiteSearchCategory(id=" + categoryId + ", label=" + label + ", selectedValueLabel="
                + selectedValueLabel + ")";
    }
}
