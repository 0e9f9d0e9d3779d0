/*
 * Maps each form field to the key the server uses for it, and it is used both to tag picker
 * requests and to route error messages.
 */
package jp.evralin.dandoliworks.view.sites.info

enum class SiteField(val key: String) {
    NAME("name"),
    TYPE("type_id"),
    STATUS("site_status"),
    OFFICE("office_id"),
    NUM("contract_num"),
    DATE("contract_date"),
    START("construction_date"),
    END("complete_date"),
    CODE("site_code"),
    TKS("tks_construction_type"),
    ORIGINAL("site_original_value")
}
