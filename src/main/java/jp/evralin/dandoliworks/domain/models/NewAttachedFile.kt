/*
 * Describes one attached file by two source strings and its size.
 */
package jp.evralin.dandoliworks.domain.models

data class NewAttachedFile(
    var orig_src: String,
    var size: Int,
    var src: String
)
