package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The payments already made on an order (order_id, the local order): method and amount of each. */
public class CustomerHavePayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_surcharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_have_pay);
        findViewById(R.id.bt_save).setVisibility(android.view.View.GONE);
        List<String> rows = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = realm.where(OrderOnline.class).equalTo("id", getIntent().getLongExtra("order_id", 0)).findFirst();
            if (order != null) {
                for (PaymentOnline payment : order.getPayments()) {
                    if (payment.getAmount() == 0) continue;
                    rows.add(payment.getMethod() + ": " + Util.formatMoney(payment.getAmount()));
                }
            }
        }
        ListView listView = findViewById(R.id.lv_surcharges);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
