/*
 * Gson fills the configs field by reflection from a JSON body whose top-level key is configs; the
 * class has no constructor or setter for it.
 */
package jp.evralin.dandoliworks.domain.repositories;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * AppConfig専用
 * レスポンスデータの形式: JSONの一番上階層のキーは「configs」である。
 *
 * @param T 「configs」要素に含めているもの
 */
public final class AppConfigResponse<T> {

  @SerializedName("configs")
  private T configs;

  public final T getConfigs() {
    return configs;
  }

  public String toString() {
    return "AppConfigResponse(configs=" + configs + ")";
  }

  @Override
  public int hashCode() {
    // A null configs hashes to 0, matching equals, which treats two null values as equal.
    Object result = configs;
    return (result != null ? result.hashCode() : 0);
  }

  @Override
  public boolean equals(Object object) {
    if (this != object) {
      if (object instanceof AppConfigResponse) {
        // Uses the raw type, so two responses with equal configs count as equal whatever their
        // type arguments.
        AppConfigResponse util = (AppConfigResponse) object;
        if (Intrinsics.areEqual(configs, util.configs))
          return true;
      }
      return false;
    }
    return true;
  }
}
