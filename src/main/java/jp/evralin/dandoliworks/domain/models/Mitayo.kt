/*
 * Plain record of a user name, creation time and UserIcon for one Mitayo entry.
 */
package jp.evralin.dandoliworks.domain.models

data class Mitayo(
    val user_name: String,
    val created: String,
    val user_icon: UserIcon
)
