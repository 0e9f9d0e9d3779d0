/*
 * Gson fills these fields from the SerializedName keys. Only id_token is declared non-null, and
 * the other three fields may be null.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class Token (

        @SerializedName("id_token")
        val id_token: String,

        @SerializedName("refresh_token")
        val refresh_token: String?,

        @SerializedName("token_type")
        val token_type: String?,

        @SerializedName("expires_in")
        val expires_in: Int?
)
