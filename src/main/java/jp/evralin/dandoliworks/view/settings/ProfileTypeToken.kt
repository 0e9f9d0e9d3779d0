/*
 * Captures the generic NewProfile type so Gson can deserialize JSON into it.
 */
package jp.evralin.dandoliworks.view.settings

import com.google.gson.reflect.TypeToken
import jp.evralin.dandoliworks.domain.models.NewProfile

class ProfileTypeToken : TypeToken<NewProfile>()
