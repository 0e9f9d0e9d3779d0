/*
 * Keeps temporary document and photo lists, a recent-selection map, a list display type and a
 * category sort value in the private SharedPreferences file that
 * TokenPreferences.Companion.getPreferences opens. Lists and the map are written as Gson JSON
 * strings and read back through this package's TypeToken subclasses; the list type and sort are
 * plain string and int entries. All work lives in Companion, and the outer static methods forward
 * to it. Every write ends in apply(), which updates memory at once and writes to disk in the
 * background, so a following read sees the change.
 */
package jp.evralin.dandoliworks.domain.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.models.SitePhoto;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends TokenPreferences but uses only its Companion; nothing here is instance state.
 */
public final class SitePhotoPreferences extends TokenPreferences {
    public static final Companion Companion = new Companion(null);

    // Static forms of the Companion's methods, as Kotlin callers call them
    public static List<SiteDocument> getTemporaryDocumentList(Context context) {
        return Companion.getTemporaryDocumentList(context);
    }

    public static void saveTemporaryDocumentList(Context context, List<SiteDocument> tempList) {
        Companion.saveTemporaryDocumentList(context, tempList);
    }

    public static void removeTemporaryDocumentsByFile(Context context, String fileName) {
        Companion.removeTemporaryDocumentsByFile(context, fileName);
    }

    public static void clearTemporaryDocumentList(Context context) {
        Companion.clearTemporaryDocumentList(context);
    }

    public static List<SitePhoto> getTemporaryThumbnails(Context context) {
        return Companion.getTemporaryThumbnails(context);
    }

    public static void clearTemporaryThumbnails(Context context) {
        Companion.clearTemporaryThumbnails(context);
    }

    public static String getSitePhotoListType(Context context) {
        return Companion.getSitePhotoListType(context);
    }

    public static void saveSitePhotoListType(Context context, String listType) {
        Companion.saveSitePhotoListType(context, listType);
    }

    public static final class Companion {
        /**
         * Preference keys: TEMP_DOCUMENT_LIST and TEMP_THUMB_LIST hold JSON arrays,
         * RECENT_SELECTION_LIST holds a JSON object, and SITE_PHOTO_CATEGORY_SORT holds an int.
         */
        private final String TEMP_THUMB_LIST = "temporary_thumbnails_list";
        private final String SITE_PHOTO_CATEGORY_SORT = "site_photo_category_sort";
        private final String TEMP_DOCUMENT_LIST = "temporary_document_list_key";
        private final String RECENT_SELECTION_LIST = "siteReportPhotoCategoryRecentSelection";

        /**
         * Drops each stored document whose media orig_src equals fileName and writes the shorter
         * list back; does nothing when no list is stored.
         */
        public final void removeTemporaryDocumentsByFile(Context context, String fileName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fileName, "fileName");
            List<SiteDocument> documents = getTemporaryDocumentList(context);
            if (documents != null) {
                List<SiteDocument> matches = new ArrayList<>();
                // Matches are gathered first and removed afterwards, because removing from
                // documents while iterating over it would throw ConcurrentModificationException.
                for (SiteDocument doc : documents) {
                    if (Intrinsics.areEqual(doc.getMedia().getOrig_src(), fileName)) {
                        matches.add(doc);
                    }
                }
                List<Unit> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matches, 10));
                for (SiteDocument doc : matches) {
                    // Removes the first element equal to doc, and each match gets its own pass.
                    // Example: two matches among five documents give two saves, the last storing
                    // three entries.
                    documents.remove(doc);
                    // Removes the key and then, through a separate editor, stores the list again;
                    // the later apply() is the one whose value stays.
                    TokenPreferences.Companion.getPreferences(context).edit().remove(this.TEMP_DOCUMENT_LIST).apply();
                    SitePhotoPreferences.Companion.saveTemporaryDocumentList(context, documents);
                    results.add(Unit.INSTANCE);
                }
            }
        }

        /**
         * Overwrites the whole list. An empty list is stored as "[]", which reads back as an empty
         * list rather than null.
         */
        public final void saveTemporaryDocumentList(Context context, List<SiteDocument> tempList) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(tempList, "tempList");
            SharedPreferences.Editor editor = TokenPreferences.Companion.getPreferences(context).edit();
            editor.putString(this.TEMP_DOCUMENT_LIST, new Gson().toJson(tempList));
            editor.apply();
        }

        /**
         * Returns null when the key was never written or was cleared, because Gson yields null for
         * the empty default. Otherwise Gson builds a mutable list, which
         * removeTemporaryDocumentsByFile relies on.
         */
        public final List<SiteDocument> getTemporaryDocumentList(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            String json = TokenPreferences.Companion.getPreferences(context).getString(this.TEMP_DOCUMENT_LIST, "");
            return (List) new Gson().fromJson(json, new DocumentListTypeToken().getType());
        }

        /**
         * Follows the same null-when-absent rule as the lists. JSON object keys are strings, so
         * the Integer keys are parsed back through RecentSelectionTypeToken.
         */
        public final Map<Integer, List<Integer>> getRecentSelection(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            String json = TokenPreferences.Companion.getPreferences(context).getString(this.RECENT_SELECTION_LIST, "");
            return (Map) new Gson().fromJson(json, new RecentSelectionTypeToken().getType());
        }

        /**
         * Replaces the whole map; there is no per-key update.
         */
        public final void saveRecentSelection(Context context, Map<Integer, List<Integer>> map) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(map, "map");
            SharedPreferences.Editor editor = TokenPreferences.Companion.getPreferences(context).edit();
            editor.putString(this.RECENT_SELECTION_LIST, new Gson().toJson(map));
            editor.apply();
        }

        public final List<SitePhoto> getTemporaryThumbnails(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            String json = TokenPreferences.Companion.getPreferences(context).getString(this.TEMP_THUMB_LIST, "");
            return (List) new Gson().fromJson(json, new PhotoListTypeToken().getType());
        }

        /**
         * Removes the key, so getTemporaryThumbnails returns null afterwards, not an empty list.
         */
        public final void clearTemporaryThumbnails(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            TokenPreferences.Companion.getPreferences(context).edit().remove(this.TEMP_THUMB_LIST).apply();
        }

        /**
         * Afterwards getTemporaryDocumentList returns null and removeTemporaryDocumentsByFile does
         * nothing.
         */
        public final void clearTemporaryDocumentList(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            TokenPreferences.Companion.getPreferences(context).edit().remove(this.TEMP_DOCUMENT_LIST).apply();
        }

        public final String getSitePhotoListType(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Uses a literal key rather than a Companion field, and falls back to "grid" when
            // nothing was saved.
            return TokenPreferences.Companion.getPreferences(context).getString("site_photo_list_type_key", "grid");
        }

        public final void saveSitePhotoListType(Context context, String listType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(listType, "listType");
            SharedPreferences.Editor editor = TokenPreferences.Companion.getPreferences(context).edit();
            editor.putString("site_photo_list_type_key", listType);
            editor.apply();
        }

        /**
         * getSitePhotoCategorySort returns the caller's default until this is first called.
         */
        public final void saveSitePhotoCategorySort(Context context, int sort) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            SharedPreferences.Editor editor = TokenPreferences.Companion.getPreferences(context).edit();
            editor.putInt(this.SITE_PHOTO_CATEGORY_SORT, sort);
            editor.apply();
        }

        public final int getSitePhotoCategorySort(Context context, int defaultValue) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return TokenPreferences.Companion.getPreferences(context).getInt(this.SITE_PHOTO_CATEGORY_SORT, defaultValue);
        }

        private Companion() {
        }

        /**
         * Public constructor used for the single Companion field; the marker argument is ignored
         * and the call goes on to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
