package net.teltaza.kiotviet.ui;

import android.content.Intent;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Sort;

/**
 * Picks the customer of a sale, the current one ("arg_customer_id") checked, or the walk-in customer (id 0), which a
 * customer's payment ("arg_screen_create_payment") can't take; returns "arg_customer_id".
 */
public class CustomersActivity extends PickListActivity<Customer> {

    @Override
    int getTitleRes() {
        return R.string.title_customers;
    }

    @Override
    List<Customer> find(String text) {
        List<Customer> customers = new ArrayList<>();
        if (text.isEmpty() && !getIntent().getBooleanExtra("arg_screen_create_payment", false)) {
            customers.add(new Customer());
        }
        customers.addAll(realm.where(Customer.class)
                .equalTo("isDeleted", false)
                .beginGroup()
                .contains("name", text, Case.INSENSITIVE).or()
                .contains("contactNumber", text, Case.INSENSITIVE)
                .endGroup()
                .sort("name", Sort.ASCENDING).findAll());
        return customers;
    }

    @Override
    String getLabel(Customer item) {
        return item.getContactNumber() == null ? item.getName(this) : item.getName(this) + " · " + item.getContactNumber();
    }

    @Override
    boolean isCurrent(Customer item) {
        return item.getId() == getIntent().getLongExtra("arg_customer_id", -1);
    }

    @Override
    void putResult(Intent result, Customer item) {
        result.putExtra("arg_customer_id", item.getId());
    }
}
