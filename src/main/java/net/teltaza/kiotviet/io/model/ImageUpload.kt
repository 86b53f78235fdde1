package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The reply to an image upload: the session the uploaded files are kept under.
 */
class ImageUpload {
    @JsonProperty("SessionUpload")
    var sessionUpload: String? = null
}
