/*
 * Gson TypeToken subclass carrying the FamilyList type for reflective deserialization.
 */
package jp.evralin.dandoliworks.view.schedules

import com.google.gson.reflect.TypeToken
import jp.evralin.dandoliworks.domain.models.FamilyList

class FamilyListTypeToken : TypeToken<FamilyList>()
