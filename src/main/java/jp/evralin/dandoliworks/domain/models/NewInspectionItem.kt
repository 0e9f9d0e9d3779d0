/*
 * Holds a comment and a list of items; both are nullable and mutable.
 */
package jp.evralin.dandoliworks.domain.models

data class NewInspectionItem(var comment: String?, var site_inspection_items: List<NewItem>?)
