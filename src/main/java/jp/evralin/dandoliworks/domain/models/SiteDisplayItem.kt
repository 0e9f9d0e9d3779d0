/*
 * One display item, given by id, type and name, with a visible flag and a separate visible_gyousya
 * flag.
 */
package jp.evralin.dandoliworks.domain.models

data class SiteDisplayItem(
    val site_display_item_id:Int,    // 表示項目ID
    val site_item_type:Int,          // 表示項目のタイプ
    val name:String,                  // 表示項目名
    val visible:Boolean,             // 表示/非表示
    val visible_gyousya:Boolean      // 業者の表示/非表示
)
