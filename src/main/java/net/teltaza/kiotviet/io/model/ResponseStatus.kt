/*
 * Holds an error code and a message as text read from JSON; either one stays null when the key is
 * absent.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class ResponseStatus {
    @JsonProperty("ErrorCode")
    var errorCode: String? = null

    @JsonProperty("Message")
    var message: String? = null
}
