/*
 * AppResponse whose JSON "Results" field Jackson deserializes into a PickupAddress, null when
 * absent.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class AddPickupAddressResponse : AppResponse<Any>() {
    @JsonProperty("Results")
    var results: PickupAddress? = null
}
