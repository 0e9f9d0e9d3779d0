/*
 * Holds the two tokens parsed from a token-refresh reply, filled by Gson through the JSON keys on
 * its fields, with value-based equality and hashing.
 */
package jp.evralin.dandoliworks.domain.repositories;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class RefreshTokenResponse {

	@SerializedName("refresh_token")
	private String refresh_token;

	@SerializedName("id_token")
	private String id_token;

	@Override
	public String toString() {
		return "RefreshTokenResponse(id_token=" + this.id_token + ", refresh_token=" + this.refresh_token + ")";
	}

	@Override
	public int hashCode() {
		String id_token = this.id_token;
		// Combines as idHash * 31 + refreshHash, with null counting as 0, so two null tokens give
		// 0.
		int hashCode = (id_token != null ? id_token.hashCode() : 0) * 31;
		String refresh_token = this.refresh_token;
		return hashCode + (refresh_token != null ? refresh_token.hashCode() : 0);
	}

	@Override
	public boolean equals(Object it) {
		if (this != it) {
		if ((it instanceof RefreshTokenResponse)) {
			RefreshTokenResponse refreshTokenResponse = (RefreshTokenResponse) it;
			// areEqual is null-safe, so two objects with both tokens null compare equal.
			if (Intrinsics.areEqual(this.id_token, refreshTokenResponse.id_token) && Intrinsics.areEqual(this.refresh_token, refreshTokenResponse.refresh_token)) {
				return true;
			}}
			return false;
		}
			return true;
	}

	/**
	 * Gson uses this no-argument constructor; both fields stay null until parsing fills them.
	 */
	public RefreshTokenResponse() {
	}

	public final String getId_token() {
		return this.id_token;
	}

	public final String getRefresh_token() {
		return this.refresh_token;
	}
}
