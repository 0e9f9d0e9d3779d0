package jp.evralin.dandoliworks.domain.models.abstracts;

/**
 * Selection is the only state with a setter here. Id, text and company name are read-only.
 */
public interface  ISelectableModel {
    boolean getSelected();
    int getId();
    String getText();
    void setSelected(boolean selected);
    String getCompany_name();
}
