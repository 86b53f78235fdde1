/*
 * Lets the user pick a pickup address for the session's branch and hands the choice back to the
 * screen that launched it. onCreate binds the views, counts the branch's own address if there is a
 * branch, and starts an asynchronous request for the branch's pickup addresses while a loading
 * dialog is shown. Tapping a row sends the address back, together with the running count, in the
 * launching intent and closes the screen. The add action opens AddPickupAddressActivity, and an
 * address it returns is forwarded in the same way, while a result under request code 2020 replaces
 * the first row in place.
 */
package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import io.realm.Realm;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.PickupAddressAdapter;
import net.teltaza.kiotviet.util.Util;

import unnamed.ApiClientFactory;
import unnamed.ItemClickListener;
import unnamed.PickupAddressesCallback;
import unnamed.SearchTextWatcher;
import unnamed.SessionManager;
import unnamed.ViewVisibilityHelper;

/**
 * Passes itself to the adapter as the ItemClickListener, so row taps come back through
 * onItemClick.
 */
public class SelectPickupAddressActivity extends BaseActivity implements ItemClickListener {
    public Toolbar mToolbar;
    public EditText edtToolSearch;
    public TextView tvCount;
    public RecyclerView rvItems;

    public Realm realm;
    public AppApi apiService;
    public PickupAddressAdapter adapter;
    public ProgressDialog progressDialog;

    public PickupAddress defaultPickupAddress;

    /**
     * Read from the launching intent in onCreate; stays -1 when that extra is absent.
     */
    public long pickupAddressId;
    /**
     * Starts at 0, rises to 1 when the session has a branch, and goes up by one more when an
     * address is added; it travels back as arg_total_pickup_address.
     */
    public long totalPickupAddress;
    public ArrayList<PickupAddress> addresses, filteredAddresses;

    /**
     * Blocks a second add screen from opening before the first returns; cleared in
     * onActivityResult and onResume.
     */
    public boolean isAddingAddress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pickup_address);
        // Binding must come before the toolbar setup below, since mToolbar and the other view
        // fields are null until then.
        ButterKnife.bind(this, getWindow().getDecorView());

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_select_pickup_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_clear_white_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        realm = Realm.getDefaultInstance();
        apiService = ApiClientFactory.createRetrofit(this, false)
                .create(AppApi.class);

        // With the branch address counted, tvCount shows the count formatted by Util.formatNumber,
        // for example 1.
        pickupAddressId = getIntent().getLongExtra("arg_pickup_address_id", -1L);
        addresses = new ArrayList<>();
        filteredAddresses = new ArrayList<>();
        Branch branch = SessionManager.getBranch(this, realm);

        // With no branch there is no default address, the count stays 0 and tvCount keeps its
        // layout text.
        if (branch != null) {
            defaultPickupAddress = new PickupAddress(branch);
            defaultPickupAddress.setCheck(true);
            defaultPickupAddress.setDefault(true);
            totalPickupAddress++;
            tvCount.setText(getString(R.string.total_pickup_address, Util.formatNumber(totalPickupAddress)));
        }

        rvItems.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the addresses list, while onItemClick reads from filteredAddresses.
        adapter = new PickupAddressAdapter(this, addresses, this, false);
        rvItems.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the addresses are loading.
        progressDialog.setCancelable(false);

        edtToolSearch.addTextChangedListener(new SearchTextWatcher(this));

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.show();

            // The branch id comes from SessionManager, and the response is handled asynchronously
            // by PickupAddressesCallback, which is given this activity.
            apiService.getPickupAddresses(SessionManager.getBranchId(this))
                    .enqueue(new PickupAddressesCallback(this, this));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The launching intent is reused as the result, so its extras go back together with the
        // chosen address and the count. The position indexes the list shown, which a search narrows.
        Intent intent = getIntent();
        intent.putExtra("arg_total_pickup_address", totalPickupAddress);
        intent.putExtra("arg_pickup_address_json", ViewVisibilityHelper.toJson(filteredAddresses.get(position)));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_pickup_address, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // A second tap while the add screen is pending is ignored.
            if (isAddingAddress) {
                return false;
            }
            isAddingAddress = true;

            Intent intent = new Intent(SelectPickupAddressActivity.this, AddPickupAddressActivity.class);
            // 2019 is the request code onActivityResult matches for a newly added address.
            startActivityForResult(intent, 2019);
        }

        // Returns false for every item, including the add action.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, so a cancelled add screen does not leave the add action
        // blocked.
        isAddingAddress = false;
        if (requestCode == 2019
                && resultCode == RESULT_OK && data != null) {
            // The new address is counted before it is returned, for example 1 becomes 2, and it is
            // forwarded without being added to the lists.
            totalPickupAddress++;
            String json = data.getStringExtra("arg_pickup_address_json");
            Intent intent = getIntent();
            intent.putExtra("arg_pickup_address_json", json);
            intent.putExtra("arg_total_pickup_address", totalPickupAddress);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 2020
                && resultCode == RESULT_OK && data != null) {
            String json = data.getStringExtra("arg_pickup_address_json");
            PickupAddress address = ViewVisibilityHelper.fromJson(json);
            // Requires each list to hold at least one item, since set(0, ...) on an empty list
            // throws IndexOutOfBoundsException.
            addresses.set(0, address);
            filteredAddresses.set(0, address);
            adapter.items.set(0, address);
            adapter.notifyItemChanged(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also cleared on resume, since this screen resumes whenever a launched screen closes.
        isAddingAddress = false;
    }
}
