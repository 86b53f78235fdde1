/*
 * Realm-stored administrative area that Jackson reads from PascalCase JSON keys, omitting null
 * fields when writing it back out. Each area records its level and its parent's id, and the
 * companion constants give the stored field names used in Realm queries.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

@JsonInclude(JsonInclude.Include.NON_NULL)
open class AdministrativeArea : RealmObject() {
    @JsonProperty("CountryId")
    var countryId: Long? = null

    @JsonProperty("FullName")
    var fullName: String? = null

    /** Unique within its level: a district and a ward may have the same id. */
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Level")
    var level: Int = 0

    @JsonProperty("ModifiedDate")
    var modifiedDate: String? = null

    @JsonProperty("Name")
    var name: String? = null

    /**
     * Ignored by Jackson, so it stays null after deserialization until code sets it.
     */
    @JsonIgnore
    var nameUnsign: String? = null

    @JsonProperty("ParentId")
    var parentId: Long = 0

    @JsonProperty("Status")
    var status: Boolean? = null

    companion object {

        // Stored field names, used in queries
        const val ID = "id"
        const val LEVEL = "level"
        const val NAME = "name"
        const val NAME_UNSIGN = "nameUnsign"
        const val PARENT_ID = "parentId"
    }
}
