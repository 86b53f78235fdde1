/*
 * Jackson model with lowercase JSON keys content and url, both defaulting to empty strings.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class Advertisement {
    @JsonProperty("content")
    var content: String = ""

    @JsonProperty("url")
    var url: String = ""
}
