/*
 * Form for a new branch pickup address, with three cascading spinners for province, district and
 * ward. onCreate opens a Realm, loads the bundled area list into it if it is empty, and fills the
 * province spinner; picking in one spinner refills the next one through Cascade. Each spinner's
 * position 0 is a "pick" hint, so position p maps to entry p - 1 of the matching list. onDone
 * checks the address and phone, posts the address, and returns the server's result to the caller
 * as JSON.
 */
package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AddPickupAddressResponse;
import net.teltaza.kiotviet.io.model.AdministrativeArea;
import net.teltaza.kiotviet.io.model.BranchTakingAddress;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.StringUtil;
import unnamed.ViewVisibilityHelper;

/**
 * Adds a pickup address to the branch: the address, its province, district and ward (from the stored administrative
 * areas) and a phone. The server keeps it; the new address goes back as "arg_pickup_address_json".
 */
public class AddPickupAddressActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_address)
    EditText mEtAddress;
    @BindView(R.id.sp_province)
    Spinner mSpProvince;
    @BindView(R.id.sp_district)
    Spinner mSpDistrict;
    @BindView(R.id.sp_ward)
    Spinner mSpWard;
    @BindView(R.id.et_contact_number)
    EditText mEtContactNumber;

    /**
     * Opened in onCreate and closed in onDestroy; fill and storeAreas read and write through it.
     */
    Realm realm;
    ProgressDialog progressDialog;
    /** The areas each spinner offers; the first entry of each spinner is "none". */
    List<AdministrativeArea> provinces, districts, wards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pickup_address);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_add_pickup_address);
        realm = Realm.getDefaultInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        storeAreas();
        // The province level has parent 0 in this query.
        provinces = fill(mSpProvince, 1, 0);
        // Listeners are set before the initial fills below; a later pick refills the child spinner
        // and replaces its list field.
        mSpProvince.setOnItemSelectedListener(new Cascade(() -> districts = fill(mSpDistrict, 2, selectedId(mSpProvince, provinces))));
        mSpDistrict.setOnItemSelectedListener(new Cascade(() -> wards = fill(mSpWard, 3, selectedId(mSpDistrict, districts))));
        // Gives the district and ward spinners their hint entry and non-null lists before anything
        // is picked; -1 is the parent id that selectedId reports when nothing is picked.
        districts = fill(mSpDistrict, 2, -1);
        wards = fill(mSpWard, 3, -1);
    }

    /** The provinces, districts and wards ship with the app; they are stored the first time the form needs them. */
    void storeAreas() {
        // The area table is filled only when it is empty, so the asset is parsed at most once per
        // store.
        if (realm.where(AdministrativeArea.class).count() > 0) return;
        try (InputStream in = getAssets().open("administrative_areas.json")) {
            List<AdministrativeArea> areas = Arrays.asList(new ObjectMapper().readValue(in, AdministrativeArea[].class));
            // Each area also gets nameUnsign, computed from its name, before it is inserted.
            for (AdministrativeArea area : areas) area.setNameUnsign(StringUtil.unsign(area.getName()));
            realm.executeTransaction(r -> r.insert(areas));
        } catch (IOException e) {
            // An unreadable or missing asset is rethrown unchecked, so onCreate fails instead of
            // showing empty spinners.
            throw new IllegalStateException(e);
        }
    }

    /** Offers the areas of a level under a parent (none under no parent) and returns them. */
    List<AdministrativeArea> fill(Spinner spinner, int level, long parentId) {
        // The results are copied into a plain list so that a spinner position can index them
        // directly.
        List<AdministrativeArea> areas = new ArrayList<>(realm.where(AdministrativeArea.class)
                .equalTo(AdministrativeArea.LEVEL, level)
                .equalTo(AdministrativeArea.PARENT_ID, parentId)
                .findAll());
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.hint_pick_area));
        for (AdministrativeArea area : areas) names.add(area.getName());
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        return areas;
    }

    static AdministrativeArea selected(Spinner spinner, List<AdministrativeArea> areas) {
        int position = spinner.getSelectedItemPosition();
        // Position 0, the hint, and -1 (nothing selected) both give null. For example, position 3
        // gives areas.get(2).
        return position > 0 ? areas.get(position - 1) : null;
    }

    static long selectedId(Spinner spinner, List<AdministrativeArea> areas) {
        AdministrativeArea area = selected(spinner, areas);
        return area == null ? -1 : area.getId();
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        // Fields are checked in order, address and then contact number; the first empty one,
        // counting whitespace-only as empty, gets the error and stops the save.
        for (EditText required : new EditText[]{mEtAddress, mEtContactNumber}) {
            if (TextUtils.isEmpty(required.getText().toString().trim())) {
                required.setError(getString(R.string.error_field_required));
                return;
            }
        }
        AdministrativeArea province = selected(mSpProvince, provinces);
        AdministrativeArea district = selected(mSpDistrict, districts);
        AdministrativeArea ward = selected(mSpWard, wards);
        BranchTakingAddress body = new BranchTakingAddress();
        body.setAddress(mEtAddress.getText().toString().trim());
        body.setContactNumber(mEtContactNumber.getText().toString().trim());
        // A district or ward that wasn't picked is sent as id 0 with a null name.
        body.setLocationId(district == null ? 0 : district.getId());
        body.setWardId(ward == null ? 0 : ward.getId());
        body.setWardName(ward == null ? null : ward.getName());
        // The location name joins the province and the district, for example province P and
        // district D give "P - D".
        body.setLocationName(district == null ? null : province.getName() + " - " + district.getName());
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.show();
        // The progress dialog is dismissed in onFinish.
        AppApi api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        api.createPickupAddress(body).enqueue(new BaseApiCallback<AddPickupAddressResponse>(this) {
            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(AddPickupAddressResponse reply, Call<AddPickupAddressResponse> call,
                                  Response<AddPickupAddressResponse> response) {
                PickupAddress address = reply.getResults();
                // The caller receives the created address as JSON under "arg_pickup_address_json"
                // along with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra("arg_pickup_address_json", ViewVisibilityHelper.toJson(address)));
                finish();
            }

            @Override
            public void onSessionExpired() {
                Toast.makeText(context, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError() {
                Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
            }
        });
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
        // Closes the Realm that was opened in onCreate.
        realm.close();
        super.onDestroy();
    }

    /** Refills the next spinner when one is picked. */
    static class Cascade implements AdapterView.OnItemSelectedListener {
        private final Runnable refill;

        Cascade(Runnable refill) {
            this.refill = refill;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refill.run();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
