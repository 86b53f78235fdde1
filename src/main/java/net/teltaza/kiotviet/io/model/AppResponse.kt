package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The server's list envelope. Error bodies are read into it too, with only ResponseStatus set.
 */
open class AppResponse<T> {
    @JsonProperty("Data")
    var data: List<T>? = null

    @JsonProperty("Total")
    var total: Long = 0

    @JsonProperty("ResponseStatus")
    var responseStatus: ResponseStatus? = null
}
