/*
 * Captures the Inspection type for Gson deserialisation through TypeToken.
 */
package jp.evralin.dandoliworks.view.inspection

import com.google.gson.reflect.TypeToken
import jp.evralin.dandoliworks.domain.models.Inspection

class InspectionTypeToken : TypeToken<Inspection>()
