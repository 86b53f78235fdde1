/*
 * Stores one customer-group row of a voucher campaign in Realm, under a local id that the JSON
 * never fills. Kotlin generates no accessors for the private fields. The public getters and
 * setters are therefore the only access, and each of them calls its open realmGet$/realmSet$
 * counterpart.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A customer group a voucher campaign is limited to.
 * Its Realm proxy overrides the realmGet$/realmSet$ accessors, which the getters and setters go through.
 */
open class VoucherCustomerGroup : RealmObject() {
    /**
     * Every parsed row starts at 0, and the primary key allows only one row per value, so each row
     * needs a distinct value before several can be stored.
     */
    @PrimaryKey
    @JsonIgnore
    private var localId: Long = 0

    /**
     * The server's id, kept separate from localId and not unique in Realm.
     */
    @JsonProperty("Id")
    private var id: Long = 0

    @JsonProperty("CustomerGroupId")
    private var customerGroupId: Long = 0

    @JsonProperty("VoucherCampaignId")
    private var voucherCampaignId: Long = 0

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

    open fun `realmGet$customerGroupId`(): Long = customerGroupId
    open fun `realmSet$customerGroupId`(value: Long) {
        customerGroupId = value
    }
    fun getCustomerGroupId(): Long = `realmGet$customerGroupId`()
    fun setCustomerGroupId(value: Long) = `realmSet$customerGroupId`(value)

    open fun `realmGet$voucherCampaignId`(): Long = voucherCampaignId
    open fun `realmSet$voucherCampaignId`(value: Long) {
        voucherCampaignId = value
    }
    fun getVoucherCampaignId(): Long = `realmGet$voucherCampaignId`()
    fun setVoucherCampaignId(value: Long) = `realmSet$voucherCampaignId`(value)
}
