/*
 * Wraps one OrderUpload under the JSON key OrderUpload as a nested object.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class OrderUploadWidgetVersion {
    @JsonProperty("OrderUpload")
    var orderUpload: OrderUpload? = null
}
