/*
 * Holds a partner's own id with its company's id and name.
 */
package jp.evralin.dandoliworks.domain.models

data class Partner(
    val partner_id: Int,
    val company_id: Int,
    val company_name: String
)
