/*
 * Request body holding a user name and a password, both nullable, for JSON.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The login request body.
 */
class Login {
    @JsonProperty("UserName")
    var userName: String? = null

    @JsonProperty("Password")
    var password: String? = null
}
