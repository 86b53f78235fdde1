package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The server's envelope of one object.
 */
class DataResponse<T> {
    @JsonProperty("Data")
    var data: T? = null
}
