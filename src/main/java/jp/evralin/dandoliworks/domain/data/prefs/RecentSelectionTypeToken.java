/*
 * Carries Map<Integer, List<? extends Integer>> for Gson, so stored selections return with Integer
 * keys and elements.
 */
package jp.evralin.dandoliworks.domain.data.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public final class RecentSelectionTypeToken extends TypeToken<Map<Integer, List<? extends Integer>>> {
    RecentSelectionTypeToken() {
    }
}
