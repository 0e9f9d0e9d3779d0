/*
 * Document with optional description, original, source and thumbnail strings, plus size.
 */
package jp.evralin.dandoliworks.domain.models

data class NewDoc(
   val desc: String?,
   val orig_src: String,
   val size:Int,
   val src:String,
   val thumb_src:String
)
