/*
 * Carries the full List<SiteDocument> type, so Gson rebuilds stored JSON as SiteDocument elements,
 * not generic maps.
 */
package jp.evralin.dandoliworks.domain.data.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.SiteDocument;

public final class DocumentListTypeToken extends TypeToken<List<SiteDocument>> {
    DocumentListTypeToken() {
    }
}
