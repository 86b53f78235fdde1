package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The signed-in user and what that user may do.
 */
class CurrentSession {
    @JsonProperty("User")
    var user: User? = null

    @JsonProperty("Privilege")
    var privilege: Privilege? = null
}
