/*
 * Jackson payload pairing PhoneNumber with IsAndroid, which starts true; the empty constructor
 * leaves the phone number null.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class AndroidCheckOtp {
    @JsonProperty("IsAndroid")
    var isAndroid: Boolean = true

    @JsonProperty("PhoneNumber")
    var phoneNumber: String? = null

    constructor(phoneNumber: String?) {
        this.phoneNumber = phoneNumber
    }

    constructor()
}
