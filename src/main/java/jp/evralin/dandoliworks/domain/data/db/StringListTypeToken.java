/*
 * Gson type token fixing ArrayList<String> as the target type for decoding.
 */
package jp.evralin.dandoliworks.domain.data.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// データベースの取り扱い用のクラス。
public final class StringListTypeToken extends TypeToken<ArrayList<String>> {
    StringListTypeToken() {}
}
