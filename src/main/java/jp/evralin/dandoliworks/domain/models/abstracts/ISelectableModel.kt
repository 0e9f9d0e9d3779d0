/*
 * An item a list can offer for picking, with an id, a shown text, a company name and a selected
 * flag that can change; CrewSwitchViewModel builds its drawer crew list from these.
 */
package jp.evralin.dandoliworks.domain.models.abstracts

interface ISelectableModel {
    var selected: Boolean
    val id: Int
    val text: String
    val company_name: String?
}
