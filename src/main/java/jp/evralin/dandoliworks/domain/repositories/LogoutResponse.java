/*
 * Gson fills result from the JSON key result. There is no getter, so the value shows only through
 * toString, equals and hashCode.
 */
package jp.evralin.dandoliworks.domain.repositories;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * ログアウトのレスポンスデータ
 *
 * @param result: 文字列
 */
public final class LogoutResponse {

  @SerializedName("result")
  private String result;

  public String toString() {
    return "LogoutResponse(result=" + result + ")";
  }

  @Override
  public int hashCode() {
    // A null result hashes to 0, matching the null-safe comparison in equals.
    String _tmp = result;
    return (_tmp != null ? _tmp.hashCode() : 0);
  }

  @Override
  public boolean equals(Object object) {
    if (this != object) {
      if (object instanceof LogoutResponse) {
        LogoutResponse util = (LogoutResponse) object;
        if (Intrinsics.areEqual(result, util.result))
          return true;
      }
      return false;
    }
    return true;
  }
}
