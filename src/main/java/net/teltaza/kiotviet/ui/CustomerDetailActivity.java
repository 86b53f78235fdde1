package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientFactory;

/**
 * A customer ("agr_customer_id", the app-wide spelling) in three tabs, the one of "arg_tab_index" first: info, debt
 * and reward points. The customer is fetched from the server and stored, so the debt and points are the current ones;
 * on leaving the screen gives back "arg_customer_id" for the caller to read the customer again.
 */
public class CustomerDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.ll_info)
    View mLlInfo;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_contact_number)
    TextView mTvContactNumber;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_debt)
    TextView mTvDebt;
    @BindView(R.id.tv_point)
    TextView mTvPoint;

    Realm realm;
    long customerId;
    Call<Customer> customerCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_customer_detail);
        realm = Realm.getDefaultInstance();
        customerId = getIntent().getLongExtra("agr_customer_id", 0);
        for (int title : new int[]{R.string.tab_customer_info, R.string.tab_customer_debt, R.string.tab_customer_point}) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int tab = getIntent().getIntExtra("arg_tab_index", 0);
        mTabLayout.selectTab(mTabLayout.getTabAt(tab));
        showTab(tab);
        showCustomer();
        customerCall = ApiClientFactory.createRetrofit(this, false).create(AppApi.class).getCustomerDetail(customerId);
        customerCall.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                if (response.isSuccessful() && response.body() != null && !isFinishing()) {
                    realm.executeTransaction(r -> r.copyToRealmOrUpdate(response.body()));
                    showCustomer();
                }
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
                // the stored customer stays shown
            }
        });
    }

    void showTab(int position) {
        mLlInfo.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        mTvDebt.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        mTvPoint.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    void showCustomer() {
        Customer customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
        if (customer == null) return;
        mTvName.setText(customer.getName(this));
        mTvContactNumber.setText(customer.getContactNumber());
        mTvAddress.setText(customer.getAddress());
        mTvDebt.setText(getString(R.string.label_customer_debt, Util.formatMoney(customer.getDebt())));
        mTvPoint.setText(getString(R.string.label_customer_point, Util.formatQuantity(customer.getRewardPoint())));
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("arg_customer_id", customerId));
        super.finish();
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
        customerCall.cancel();
        realm.close();
        super.onDestroy();
    }
}
