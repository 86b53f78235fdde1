/*
 * Exercises Realm's generated proxies for the app's models against the default Realm, which
 * ShopTestCase deletes before each test. It checks that managed objects come back as
 * RealmObjectProxy, that writes need a transaction, that primary keys are enforced, that upserts
 * replace rows, and that copyFromRealm detaches. Each test opens the Realm in try-with-resources,
 * so the Realm is closed even when an assertion fails.
 */
package net.teltaza.kiotviet.io.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.teltaza.kiotviet.ShopTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

/** The five models with a generated Realm proxy are stored, read, updated and copied out through it. */
public class RealmProxiesTest extends ShopTestCase {

    /**
     * Builds an unmanaged Attribute through the proxy accessors; it reaches the store only when it
     * is inserted or copied inside a transaction.
     */
    static Attribute attribute(long id, String name) {
        Attribute attribute = new Attribute();
        attribute.realmSet$id(id);
        attribute.realmSet$name(name);
        return attribute;
    }

    @Test
    public void storedAttributesAreReadAndSelectedThroughTheirProxies() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.insert(Arrays.asList(attribute(1, "Màu"), attribute(2, "Size")));
            realm.commitTransaction();

            RealmResults<Attribute> attributes = realm.where(Attribute.class).findAll();
            Attribute size = attributes.get(1);
            assertTrue(size instanceof RealmObjectProxy);
            assertEquals("Size", size.getName());
            // A managed object rejects a write outside a transaction with IllegalStateException;
            // the same call succeeds once a transaction is open.
            assertThrows(IllegalStateException.class, () -> size.setSelected(true));
            realm.beginTransaction();
            size.setSelected(true);
            realm.commitTransaction();

            Attribute again = realm.where(Attribute.class).equalTo("id", 2L).findFirst();
            // The two are equal because both proxies point at the same row, and the earlier write
            // is seen through the second one.
            assertEquals(size, again);
            assertTrue(again.realmGet$selected());
            assertFalse(attributes.get(0).realmGet$selected());

            realm.beginTransaction();
            // A managed object's primary key cannot be changed, and a second insert with key 2
            // breaks the key constraint; the transaction stays open after both exceptions and is
            // committed afterwards.
            assertThrows(RealmException.class, () -> again.realmSet$id(3));
            assertThrows(RealmPrimaryKeyConstraintException.class, () -> realm.insert(attribute(2, "Size")));
            realm.delete(Attribute.class);
            realm.commitTransaction();
            // Deleting the rows invalidates the proxies still held, and the live results fetched
            // earlier shrink to 0 without a new query.
            assertFalse(again.isValid());
            assertEquals(0, attributes.size());
        }
    }

    @Test
    public void theBranchSyncStoresEachCustomersGroupsThroughTheirProxies() {
        // signIn runs the branch sync, which fills the customer group tables read below.
        signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            List<CustomerGroupDetail> details = realm.where(CustomerGroupDetail.class).equalTo("customerId", 2L)
                    .sort("id", Sort.ASCENDING).findAll();
            // Customer 2 has two detail rows, and sorting by id fixes their order: the first row's
            // group has a discount ratio of exactly 5, and the second row's group id is 2.
            assertEquals(2, details.size());
            assertTrue(details.get(0) instanceof RealmObjectProxy);
            CustomerGroup wholesale = realm.where(CustomerGroup.class).equalTo("id", details.get(0).getGroupId())
                    .findFirst();
            assertEquals(5, wholesale.getDiscountRatio(), 0);
            assertEquals(2, details.get(1).getGroupId());
        }
    }

    @Test
    public void eachVoucherStoredTwiceByItsKeyKeepsOneUpdatedRow() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            // Both passes use localId 10, so the second pass updates the row the first one wrote,
            // and each model ends with one row holding campaign 2; the three models are written by
            // insertOrUpdate on one object, insertOrUpdate on a list, and copyToRealmOrUpdate.
            for (long campaign : new long[] {1, 2}) {
                VoucherUser user = new VoucherUser();
                user.setLocalId(10);
                user.setVoucherCampaignId(campaign);
                realm.insertOrUpdate(user);
                VoucherCustomerGroup group = new VoucherCustomerGroup();
                group.setLocalId(10);
                group.setVoucherCampaignId(campaign);
                realm.insertOrUpdate(Arrays.asList(group));
                VoucherBranch branch = new VoucherBranch();
                branch.setLocalId(10);
                // The second pass's null name replaces the first pass's name, so an update writes
                // null fields rather than skipping them.
                branch.setBranchName(campaign == 1 ? "Chi nhánh 1" : null);
                branch.setVoucherCampaignId(campaign);
                realm.copyToRealmOrUpdate(branch);
            }
            realm.commitTransaction();

            assertEquals(2, realm.where(VoucherUser.class).findFirst().getVoucherCampaignId());
            assertEquals(1, realm.where(VoucherUser.class).count());
            assertEquals(2, realm.where(VoucherCustomerGroup.class).findFirst().getVoucherCampaignId());
            assertEquals(1, realm.where(VoucherCustomerGroup.class).count());
            VoucherBranch branch = realm.where(VoucherBranch.class).findFirst();
            assertEquals(2, branch.getVoucherCampaignId());
            assertNull(branch.getBranchName());
            assertEquals(1, realm.where(VoucherBranch.class).count());
        }
    }

    @Test
    public void copyFromRealmGivesADetachedCopy() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            Attribute stored = realm.copyToRealm(attribute(4, "Chất liệu"));
            realm.commitTransaction();

            // The copy is unmanaged: writing to it needs no transaction and leaves the stored name
            // unchanged.
            Attribute copy = realm.copyFromRealm(stored);
            assertFalse(copy.isManaged());
            copy.realmSet$name("Vải");
            assertEquals("Chất liệu", realm.where(Attribute.class).findFirst().getName());
            assertEquals(4, copy.getId());
        }
    }
}
