/*
 * Converts string lists to JSON text and back with Gson so they fit a TEXT column.
 */
package jp.evralin.dandoliworks.domain.data.db;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

// String型の配列をデータベースで取り扱うために変換するコンバータ
public final class StringListConverter {

    /**
     * Throws on a null list; a list of a and b becomes ["a","b"].
     */
    public final String toJson2(ArrayList<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        String json = new Gson().toJson(list);
        Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(list)");
        return json;
    }

    /**
     * The type token keeps the element type, so Gson builds an ArrayList of strings; input that
     * parses to null, such as empty text, throws.
     */
    public final ArrayList<String> fromJson2(String string) {
        Intrinsics.checkParameterIsNotNull(string, "string");
        Type listType = new StringListTypeToken().getType();
        Object fromJson = new Gson().fromJson(string, listType);
        Intrinsics.checkExpressionValueIsNotNull(fromJson, "Gson().fromJson(string, listType)");
        return (ArrayList<String>) fromJson;
    }

}
