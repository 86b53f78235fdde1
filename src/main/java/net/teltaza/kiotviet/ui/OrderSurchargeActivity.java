/*
 * Edits the surcharges of a locally stored order. onCreate loads the order, then fetches the
 * branch's surcharges asynchronously; show lists the active ones and ticks those the order already
 * has. save turns the ticked rows into InvoiceOrderSurcharge lines, reusing existing ones, prices
 * them and replaces the order's list in one Realm transaction.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.Surcharge;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.SessionManager;

/**
 * The surcharges of an order being edited (arg_order_id, the local order): the branch's surcharges are ticked on or
 * off; a ratio surcharge is priced from the amount after discount (arg_total_after_discount). Save puts them on the
 * order and gives RESULT_OK.
 */
public class OrderSurchargeActivity extends BaseActivity {

    private Realm realm;
    private OrderOnline order;
    /**
     * The base for ratio surcharges.
     */
    private double totalAfterDiscount;
    /**
     * Only active surcharges, in list order, so index i is row i of the list view.
     */
    private final List<Surcharge> surcharges = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_surcharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_surcharge);
        realm = Realm.getDefaultInstance();
        // A missing extra looks up 0; with no match, save refuses.
        order = realm.where(OrderOnline.class).equalTo("id", getIntent().getLongExtra("arg_order_id", 0)).findFirst();
        totalAfterDiscount = getIntent().getDoubleExtra("arg_total_after_discount", 0);
        listView = findViewById(R.id.lv_surcharges);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.bt_save).setOnClickListener(v -> save());
        AppApi api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        api.getListSurcharge(SessionManager.getBranchId(this)).enqueue(new BaseApiCallback<AppResponse<Surcharge>>(this) {
            @Override
            public void onSuccess(AppResponse<Surcharge> body, Call<AppResponse<Surcharge>> call,
                                 Response<AppResponse<Surcharge>> response) {
                show(body.getData());
            }

            @Override
            public void onNetworkError() {
                Util.showNoNetwork(OrderSurchargeActivity.this);
            }
        });
    }

    /** The active surcharges, those already on the order ticked. */
    void show(List<Surcharge> data) {
        List<String> labels = new ArrayList<>();
        for (Surcharge surcharge : data) {
            if (!surcharge.isActive()) continue;
            surcharges.add(surcharge);
            // A ratio surcharge shows its percent and any other shows its fixed money value.
            labels.add(surcharge.getName() + " (" + (surcharge.getValueRatio() > 0
                    ? Util.formatPercent(surcharge.getValueRatio()) + "%" : Util.formatMoney(surcharge.getValue())) + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < surcharges.size(); i++) {
            // Ticked when the order already holds a line with this surcharge's id.
            listView.setItemChecked(i, find(surcharges.get(i).getId()) != null);
        }
    }

    InvoiceOrderSurcharge find(long surchargeId) {
        for (InvoiceOrderSurcharge line : order.getInvoiceOrderSurcharges()) {
            if (line.getSurchargeId() == surchargeId) return line;
        }
        return null;
    }

    void save() {
        if (order == null) {
            Toast.makeText(this, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
            return;
        }
        List<InvoiceOrderSurcharge> lines = new ArrayList<>();
        // New line ids count up from the current time, so three new lines get t, t+1 and t+2.
        long id = System.currentTimeMillis();
        for (int i = 0; i < surcharges.size(); i++) {
            if (!listView.isItemChecked(i)) continue;
            Surcharge surcharge = surcharges.get(i);
            // An existing line is kept as it is, along with its stored values.
            InvoiceOrderSurcharge line = find(surcharge.getId());
            if (line == null) {
                line = new InvoiceOrderSurcharge();
                line.setId(id++);
                line.setSurchargeId(surcharge.getId());
                line.setSurchargeName(surcharge.getName());
                line.setSurValueRatio(surcharge.getValueRatio());
            }
            lines.add(line);
        }
        realm.beginTransaction();
        for (InvoiceOrderSurcharge line : lines) {
            // Example: a 10 percent surcharge on 200000 after discount is 20000; a fixed one keeps
            // its line's value when positive, otherwise it takes the surcharge's value, which is
            // what a new line gets.
            line.setSurValue(line.getSurValueRatio() > 0 ? totalAfterDiscount * line.getSurValueRatio() / 100
                    : line.getSurValue() > 0 ? line.getSurValue() : valueOf(line.getSurchargeId()));
        }
        // Clearing and re-adding drops the unticked surcharges from the order.
        order.getInvoiceOrderSurcharges().clear();
        order.getInvoiceOrderSurcharges().addAll(lines);
        realm.commitTransaction();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    double valueOf(long surchargeId) {
        // An id not in the list is worth 0.
        for (Surcharge surcharge : surcharges) if (surcharge.getId() == surchargeId) return surcharge.getValue();
        return 0;
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
