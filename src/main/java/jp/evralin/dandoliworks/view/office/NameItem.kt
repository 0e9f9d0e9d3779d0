package jp.evralin.dandoliworks.view.office

/**
 * One row of the account screen's company and office lists: the office (null in the company
 * list), the company and the place of a crew.
 */
class NameItem(office: String?, name: String?, department: String?) {
    val officeName = office
    val companyName = name
    val placeName = department
}
