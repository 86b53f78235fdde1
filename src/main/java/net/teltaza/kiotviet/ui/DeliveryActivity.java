package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import io.realm.Realm;
import unnamed.ViewVisibilityHelper;

/**
 * The delivery of a document: whether it is delivered (its UsingCod), the receiver, address, weight, fee and partner,
 * and whether the partner collects the amount (the delivery's UsingPriceCod). "arg_invoice_id" is the local id of an
 * invoice, or of the order being edited when "arg_type" is 1; "arg_return_amount" is what a return gives back, which
 * the exchange invoice's collected amount is less; "arg_is_confirm_status" asks to confirm the delivery.
 */
public class DeliveryActivity extends BaseActivity {

    static final int REQUEST_PICKUP_ADDRESS = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.cb_delivery)
    CheckBox mCbDelivery;
    @BindView(R.id.et_receiver)
    EditText mEtReceiver;
    @BindView(R.id.et_contact_number)
    EditText mEtContactNumber;
    @BindView(R.id.et_address)
    EditText mEtAddress;
    @BindView(R.id.et_weight)
    EditText mEtWeight;
    @BindView(R.id.et_fee)
    EditText mEtFee;
    @BindView(R.id.et_partner)
    EditText mEtPartner;
    @BindView(R.id.cb_cod)
    CheckBox mCbCod;
    @BindView(R.id.tv_cod_amount)
    TextView mTvCodAmount;
    @BindView(R.id.tv_pickup_address)
    TextView mTvPickupAddress;

    Realm realm;
    Invoice invoice;
    OrderOnline order;
    /** The pickup address chosen, as the delivery keeps it (JSON of a PickupAddress); null for the branch's own. */
    String pickupAddressJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        setTitle(intent.getBooleanExtra("arg_is_confirm_status", false) ? R.string.title_confirm_delivery
                : R.string.title_delivery);
        realm = Realm.getDefaultInstance();
        long id = intent.getLongExtra("arg_invoice_id", 0);
        DeliveryDetail delivery;
        long customerId;
        boolean delivered;
        if (intent.getIntExtra("arg_type", 0) == 1) {
            order = realm.where(OrderOnline.class).equalTo("id", id).findFirst();
            if (order == null) {
                finish();
                return;
            }
            delivery = order.getDeliveryDetail();
            customerId = order.getCustomerId();
            delivered = order.getUsingCod() == 1;
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", id).findFirst();
            if (invoice == null) {
                finish();
                return;
            }
            delivery = invoice.getDeliveryDetail();
            customerId = invoice.getCustomerId();
            delivered = invoice.isUsingCod();
        }
        mCbDelivery.setChecked(delivered);
        if (delivery != null) {
            mEtReceiver.setText(delivery.getReceiver());
            mEtContactNumber.setText(delivery.getContactNumber());
            mEtAddress.setText(delivery.getAddress());
            if (delivery.getWeight() > 0) mEtWeight.setText(InvoiceItemActivity.plain(delivery.getWeight()));
            if (delivery.getPrice() > 0) mEtFee.setText(InvoiceItemActivity.plain(delivery.getPrice()));
            mEtPartner.setText(delivery.getPartnerName());
            mCbCod.setChecked(delivery.getUsingPriceCod() == 1);
            pickupAddressJson = delivery.getBranchTakingAddressJson();
        } else {
            // a new delivery goes to the customer
            Customer customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
            if (customer != null && customerId != 0) {
                mEtReceiver.setText(customer.getName());
                mEtContactNumber.setText(customer.getContactNumber());
                mEtAddress.setText(customer.getAddress());
            }
        }
        showCodAmount();
        showPickupAddress();
    }

    void showPickupAddress() {
        mTvPickupAddress.setText(getString(R.string.label_pickup_address, pickupAddressJson == null
                ? getString(R.string.title_select_pickup_address) : ViewVisibilityHelper.fromJson(pickupAddressJson).getFormatAddress()));
    }

    @OnClick(R.id.tv_pickup_address)
    void onPickupAddressClick() {
        Intent intent = new Intent(this, SelectPickupAddressActivity.class);
        if (pickupAddressJson != null) intent.putExtra("arg_pickup_address_id", ViewVisibilityHelper.fromJson(pickupAddressJson).getId());
        startActivityForResult(intent, REQUEST_PICKUP_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICKUP_ADDRESS && resultCode == RESULT_OK && data != null) {
            pickupAddressJson = data.getStringExtra("arg_pickup_address_json");
            showPickupAddress();
        }
    }

    /** What the partner collects: the document's amount, less what a return gives back. */
    @OnCheckedChanged(R.id.cb_cod)
    void showCodAmount() {
        double amount = (order != null ? order.getSubTotal() : invoice.getSubTotal())
                - getIntent().getDoubleExtra("arg_return_amount", 0);
        mTvCodAmount.setText(mCbCod.isChecked() ? getString(R.string.label_cod_amount, Util.formatMoney(Math.max(0, amount))) : "");
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        boolean delivered = mCbDelivery.isChecked();
        if (delivered) {
            for (EditText required : new EditText[]{mEtReceiver, mEtContactNumber, mEtAddress}) {
                if (TextUtils.isEmpty(required.getText().toString().trim())) {
                    required.setError(getString(R.string.error_field_required));
                    return;
                }
            }
        }
        realm.beginTransaction();
        DeliveryDetail delivery = order != null ? order.getDeliveryDetail() : invoice.getDeliveryDetail();
        if (delivered && delivery == null) {
            delivery = realm.createObject(DeliveryDetail.class, Util.nextId(realm, DeliveryDetail.class, "id"));
            if (order != null) order.setDeliveryDetail(delivery);
            else invoice.setDeliveryDetail(delivery);
        }
        if (delivery != null) {
            delivery.setReceiver(mEtReceiver.getText().toString().trim());
            delivery.setContactNumber(mEtContactNumber.getText().toString().trim());
            delivery.setAddress(mEtAddress.getText().toString().trim());
            delivery.setWeight(Math.max(0, InvoiceItemActivity.parse(mEtWeight)));
            delivery.setPrice(Math.max(0, InvoiceItemActivity.parse(mEtFee)));
            delivery.setPartnerName(mEtPartner.getText().toString().trim());
            delivery.setUsingPriceCod(mCbCod.isChecked() ? 1 : 0);
            delivery.setBranchTakingAddressJson(pickupAddressJson);
        }
        if (order != null) order.setUsingCod(delivered ? 1 : 0);
        else invoice.setUsingCod(delivered ? 1 : 0);
        realm.commitTransaction();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
