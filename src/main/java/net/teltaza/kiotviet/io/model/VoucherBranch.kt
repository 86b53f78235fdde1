/*
 * Stores one branch row of a voucher campaign in Realm, as read from JSON, under a localId that
 * the JSON never sets. Because the fields are private, Kotlin generates no accessors for them. The
 * only way in is through the hand-written getX/setX methods, and each of them delegates to its
 * open realmGet$/realmSet$ pair instead of touching the field. A new field added the same way
 * keeps its reads and writes on that path.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A branch a voucher campaign is limited to.
 * Its Realm proxy overrides the realmGet$/realmSet$ accessors, which the getters and setters go through.
 */
open class VoucherBranch : RealmObject() {
    /**
     * Jackson ignores this key and it defaults to 0, so every row parsed from JSON shares key 0
     * until it is given a distinct value. Storing two such rows unchanged collides on the primary
     * key.
     */
    @PrimaryKey
    @JsonIgnore
    private var localId: Long = 0

    /**
     * The server's id, kept apart from localId; it is not a Realm key, so Realm does not require
     * it to be unique.
     */
    @JsonProperty("Id")
    private var id: Long = 0

    @JsonProperty("BranchId")
    private var branchId: Long = 0

    @JsonProperty("VoucherCampaignId")
    private var voucherCampaignId: Long = 0

    @JsonProperty("BranchName")
    private var branchName: String? = null

    open fun `realmGet$localId`(): Long = localId
    open fun `realmSet$localId`(value: Long) {
        localId = value
    }
    fun getLocalId(): Long = `realmGet$localId`()
    fun setLocalId(value: Long) = `realmSet$localId`(value)

    open fun `realmGet$id`(): Long = id
    open fun `realmSet$id`(value: Long) {
        id = value
    }
    fun getId(): Long = `realmGet$id`()
    fun setId(value: Long) = `realmSet$id`(value)

    open fun `realmGet$branchId`(): Long = branchId
    open fun `realmSet$branchId`(value: Long) {
        branchId = value
    }
    fun getBranchId(): Long = `realmGet$branchId`()
    fun setBranchId(value: Long) = `realmSet$branchId`(value)

    open fun `realmGet$voucherCampaignId`(): Long = voucherCampaignId
    open fun `realmSet$voucherCampaignId`(value: Long) {
        voucherCampaignId = value
    }
    fun getVoucherCampaignId(): Long = `realmGet$voucherCampaignId`()
    fun setVoucherCampaignId(value: Long) = `realmSet$voucherCampaignId`(value)

    open fun `realmGet$branchName`(): String? = branchName
    open fun `realmSet$branchName`(value: String?) {
        branchName = value
    }
    fun getBranchName(): String? = `realmGet$branchName`()
    fun setBranchName(value: String?) = `realmSet$branchName`(value)
}
