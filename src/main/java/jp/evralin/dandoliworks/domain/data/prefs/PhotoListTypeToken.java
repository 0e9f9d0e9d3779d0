/*
 * Carries List<SitePhoto> for Gson, so stored thumbnail JSON comes back as SitePhoto objects.
 */
package jp.evralin.dandoliworks.domain.data.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.SitePhoto;

public final class PhotoListTypeToken extends TypeToken<List<SitePhoto>> {
    PhotoListTypeToken() {
    }
}
