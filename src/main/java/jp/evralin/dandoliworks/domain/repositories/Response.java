/*
 * Maps one JSON entry of the place-contract list, pairing a place with a subcontract place, and
 * converts it into the PrimeContractPlace domain model. Equality and hashing use all four fields.
 */
package jp.evralin.dandoliworks.domain.repositories;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import jp.evralin.dandoliworks.domain.models.PrimeContractPlace;

public final class Response {

	/**
	 * Each field is set by Gson from the JSON key named in its annotation; a missing key leaves
	 * the field null.
	 */
	@SerializedName("place_id")
	private String placeId;
	@SerializedName("place_name")
	private String placeName;
	@SerializedName("subcontract_place_id")
	private String subcontractPlaceId;
	@SerializedName("subcontract_place_name")
	private String subcontractPlaceName;

	public Response() {
	}

	@Override
	public String toString() {
		return "Response(placeId=" + this.placeId + ", placeName=" + this.placeName + ", subcontractPlaceId=" + this.subcontractPlaceId + ", subcontractPlaceName=" + this.subcontractPlaceName + ")";
	}

	@Override
	public int hashCode() {
		String placeId = this.placeId;
		// Folds the four hashes as ((placeId*31 + placeName)*31 + subcontractPlaceId)*31 +
		// subcontractPlaceName, with null counting as 0; if only placeName is set and hashes to 5,
		// the result is 5*31*31 = 4805.
		int hashCode = (placeId != null ? placeId.hashCode() : 0) * 31;
		String placeName = this.placeName;
		int hashCode_2 = (hashCode + (placeName != null ? placeName.hashCode() : 0)) * 31;
		String subcontractPlaceId = this.subcontractPlaceId;
		hashCode = (hashCode_2 + (subcontractPlaceId != null ? subcontractPlaceId.hashCode() : 0)) * 31;
		String subcontractPlaceName = this.subcontractPlaceName;
		return hashCode + (subcontractPlaceName != null ? subcontractPlaceName.hashCode() : 0);
	}

	@Override
	public boolean equals(Object it) {
		if (this != it) {
			if ((it instanceof Response)) {
				Response response = (Response) it;
				if (Intrinsics.areEqual(this.placeId, response.placeId) && Intrinsics.areEqual(this.placeName, response.placeName) && Intrinsics.areEqual(this.subcontractPlaceId, response.subcontractPlaceId) && Intrinsics.areEqual(this.subcontractPlaceName, response.subcontractPlaceName)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public final PrimeContractPlace translateToModel() {
		// Argument order must match the PrimeContractPlace constructor; the fields are passed as
		// they are, nulls included.
		return new PrimeContractPlace(this.placeId, this.placeName, this.subcontractPlaceId, this.subcontractPlaceName);
	}
}
