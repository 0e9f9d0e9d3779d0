/*
 * Reads and writes the access, refresh and Ieleco tokens in one private SharedPreferences file.
 * SitePhotoPreferences opens the same file through getPreferences, so all keys share it. All logic
 * sits in Companion, and the outer static methods forward to it, except clear(), which edits the
 * file directly.
 */
package jp.evralin.dandoliworks.domain.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract with no abstract members; it acts as a base type and as the holder of Companion.
 */
public abstract class TokenPreferences {
    public static final Companion Companion = new Companion(null);

    // Static forms of the Companion's methods, as Kotlin callers call them
    public static SharedPreferences getPreferences(Context context) {
        return Companion.getPreferences(context);
    }

    public static String getAccessToken(Context context) {
        return Companion.getAccessToken(context);
    }

    public static String getRefreshToken(Context context) {
        return Companion.getRefreshToken(context);
    }

    public static void saveTokens(Context context, String accessToken, String refreshToken) {
        Companion.saveTokens(context, accessToken, refreshToken);
    }

    public static void saveIelecoToken(Context context, String token) {
        Companion.saveIelecoToken(context, token);
    }

    /**
     * Sign-out: both tokens are replaced by the given ones, and a null removes the stored token.
     */
    public static void clear(Context context, String accessToken, String refreshToken) {
        Companion.getPreferences(context).edit()
                .putString("jp.evralin.dandoliworks.ACCESS_TOKEN_KEY", accessToken)
                .putString("jp.evralin.dandoliworks.REFRESH_TOKEN_KEY", refreshToken)
                .apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SharedPreferences getPreferences(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Mode 0 is Context.MODE_PRIVATE. Android returns one cached instance per file name,
            // so repeated calls here share the same object.
            SharedPreferences sharedPreferences = context.getSharedPreferences("jp.evralin.dandoliworks.SHARED_PREF_NAME", 0);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere…ME, Context.MODE_PRIVATE)");
            return sharedPreferences;
        }

        public final String getAccessToken(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Null means no token was saved or it was removed.
            return getPreferences(context).getString("jp.evralin.dandoliworks.ACCESS_TOKEN_KEY", null);
        }

        public final String getRefreshToken(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return getPreferences(context).getString("jp.evralin.dandoliworks.REFRESH_TOKEN_KEY", null);
        }

        public final void saveTokens(Context context, String accessToken, String refreshToken) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString("jp.evralin.dandoliworks.ACCESS_TOKEN_KEY", accessToken);
            // A null refresh token leaves the stored one in place, whereas a null access token
            // removes it, since putString with null acts as remove.
            if (refreshToken != null) {
                editor.putString("jp.evralin.dandoliworks.REFRESH_TOKEN_KEY", refreshToken);
            }
            editor.apply();
        }

        public final void saveIelecoToken(Context context, String token) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            SharedPreferences.Editor editor = getPreferences(context).edit();
            // A null token removes the stored value.
            editor.putString("jp.evralin.dandoliworks.IELECO_TOKEN_KEY", token);
            editor.apply();
        }
    }
}
