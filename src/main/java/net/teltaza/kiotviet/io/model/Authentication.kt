package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The reply to a login: who signed in, for which retailer, and the token later calls carry.
 */
class Authentication {
    @JsonProperty("UserId")
    var userId: Long = 0

    @JsonProperty("RetailerId")
    var retailerId: Long = 0

    @JsonProperty("BearerToken")
    var bearerToken: String? = null
}
