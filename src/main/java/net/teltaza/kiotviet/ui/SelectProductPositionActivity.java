/*
 * Lists the locally stored product positions by name as a multiple-choice list, refreshes them
 * from the server, and can create a new one on the server from the typed name. The Realm instance
 * opened in onCreate backs the list, and it is closed in onDestroy. Both network callbacks check
 * isClosed before writing to it. The check marks are carried across every redraw as ids rather
 * than row indexes, because show rebuilds the whole adapter each time.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.ProductPosition;
import net.teltaza.kiotviet.io.model.ProductPositionCreator;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientFactory;

/**
 * Checks the shelves a product is placed on: the server's shelves are stored and listed, and the name typed above them
 * adds one; "arg_selected_ids" comes in and goes back with the checked ones.
 */
public class SelectProductPositionActivity extends BaseActivity {

    Realm realm;
    ListView mLvItems;
    /**
     * Realm results stay live, so they gain new rows when a transaction commits. Row i of the
     * ListView matches positions.get(i) only after show has rebuilt the adapter from this list.
     */
    RealmResults<ProductPosition> positions;
    AppApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_positions);
        ((EditText) findViewById(R.id.edt_tool_search)).setHint(R.string.hint_position);
        realm = Realm.getDefaultInstance();
        positions = realm.where(ProductPosition.class).sort("name", Sort.ASCENDING).findAll();
        mLvItems = findViewById(R.id.lv_items);
        mLvItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The extra is null when the caller passed no ids; an empty array then means no row starts
        // checked.
        long[] selected = getIntent().getLongArrayExtra("arg_selected_ids");
        show(selected != null ? selected : new long[0]);
        api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        api.getProductPositions()
                .enqueue(new Callback<AppResponse<ProductPosition>>() {
                    @Override
                    public void onResponse(Call<AppResponse<ProductPosition>> call, Response<AppResponse<ProductPosition>> response) {
                        // A null body comes with an HTTP error. A closed Realm means the activity
                        // is gone, and writing to it would throw.
                        if (response.body() == null || realm.isClosed()) return;
                        // The checks are read before the write. The commit can insert rows into
                        // the sorted results and shift every index, so reading afterwards could
                        // map the checked rows to the wrong ids.
                        long[] checked = checkedIds();
                        realm.beginTransaction();
                        realm.insertOrUpdate(response.body().getData());
                        realm.commitTransaction();
                        show(checked);
                    }

                    // On failure the stored list stays on screen as it was.
                    @Override
                    public void onFailure(Call<AppResponse<ProductPosition>> call, Throwable t) {
                    }
                });
    }

    /**
     * Rebuilds the adapter from all positions, then checks each row whose id is in checked; ids
     * with no matching row are ignored. For example, rows with ids [7, 3, 9] and checked {9} check
     * only row 2.
     */
    void show(long[] checked) {
        List<String> names = new ArrayList<>();
        for (ProductPosition position : positions) names.add(position.getName());
        mLvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < positions.size(); i++) {
            for (long id : checked) {
                if (positions.get(i).getId() == id) mLvItems.setItemChecked(i, true);
            }
        }
    }

    /**
     * Maps checked row indexes back to ids through positions. This is valid only while the adapter
     * still shows the list in the order of the last show call.
     */
    long[] checkedIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < mLvItems.getCount(); i++) {
            if (mLvItems.isItemChecked(i)) ids.add(positions.get(i).getId());
        }
        return Util.toLongArray(ids);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_add, 0, R.string.action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.action_done, 0, R.string.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addPosition(((EditText) findViewById(R.id.edt_tool_search)).getText().toString().trim());
            return true;
        }
        // Only "done" sets a result. Any other item, such as home or up, finishes with the default
        // cancelled result, while "add" has already returned above.
        if (item.getItemId() == R.id.action_done) {
            setResult(RESULT_OK, new Intent().putExtra("arg_selected_ids", checkedIds()));
        }
        finish();
        return true;
    }

    /** The server adds the shelf; it is stored and checked. */
    void addPosition(String name) {
        // A name that is empty after trimming is never sent.
        if (name.isEmpty()) return;
        ProductPositionCreator creator = new ProductPositionCreator();
        creator.setName(name);
        api.addPositions(creator).enqueue(new Callback<ProductPosition>() {
            @Override
            public void onResponse(Call<ProductPosition> call, Response<ProductPosition> response) {
                if (response.body() == null || realm.isClosed()) return;
                // The new shelf's id is added to the current checks, so its row appears checked
                // once it is stored.
                List<Long> checked = new ArrayList<>();
                for (long id : checkedIds()) checked.add(id);
                checked.add(response.body().getId());
                realm.beginTransaction();
                realm.insertOrUpdate(response.body());
                realm.commitTransaction();
                ((EditText) findViewById(R.id.edt_tool_search)).setText("");
                show(Util.toLongArray(checked));
            }

            @Override
            public void onFailure(Call<ProductPosition> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // After this, pending callbacks see isClosed and return without touching the Realm.
        realm.close();
        super.onDestroy();
    }
}
