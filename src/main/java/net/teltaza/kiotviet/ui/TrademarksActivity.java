/*
 * Fills a pick list with trademarks fetched once from the server and kept in memory. The base
 * class's search calls find, which filters this list. The add action posts the name typed in the
 * search box, appends the trademark the server returns and refreshes the list. The chosen item's
 * id and name go back through putResult.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.DataResponse;
import net.teltaza.kiotviet.io.model.TradeMark;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientFactory;

/**
 * Picks a trademark from the server's, or adds the one typed in the search box; returns "arg_trademark_id" and
 * "arg_trademark_name".
 */
public class TrademarksActivity extends PickListActivity<TradeMark> {

    /**
     * The list starts empty, so find returns nothing until the server answers.
     */
    List<TradeMark> trademarks = new ArrayList<>();
    AppApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        api.getTrademarks()
                .enqueue(new Callback<AppResponse<TradeMark>>() {
                    @Override
                    public void onResponse(Call<AppResponse<TradeMark>> call, Response<AppResponse<TradeMark>> response) {
                        // A null body keeps the current list, but refresh runs either way.
                        if (response.body() != null) trademarks = response.body().getData();
                        refresh();
                    }

                    @Override
                    public void onFailure(Call<AppResponse<TradeMark>> call, Throwable t) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_add, 0, R.string.action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String name = mEtSearch.getText().toString().trim();
        // Any other item, or "add" with a blank box, is left to the base class.
        if (item.getItemId() != R.id.action_add || name.isEmpty()) return super.onOptionsItemSelected(item);
        api.addTrademark(Map.of("Name", name)).enqueue(new Callback<DataResponse<TradeMark>>() {
            @Override
            public void onResponse(Call<DataResponse<TradeMark>> call, Response<DataResponse<TradeMark>> response) {
                if (response.body() == null || response.body().getData() == null) return;
                // The list is copied into a new ArrayList before adding, so the list that came
                // from the response is not changed in place.
                trademarks = new ArrayList<>(trademarks);
                trademarks.add(response.body().getData());
                refresh();
            }

            @Override
            public void onFailure(Call<DataResponse<TradeMark>> call, Throwable t) {
            }
        });
        // The item is consumed whether or not the request later succeeds.
        return true;
    }

    @Override
    int getTitleRes() {
        return R.string.title_trademarks;
    }

    @Override
    List<TradeMark> find(String text) {
        List<TradeMark> found = new ArrayList<>();
        for (TradeMark trademark : trademarks) {
            // Both sides are lowercased, so "Abc" matches "xABCd"; empty text matches every
            // trademark.
            if (trademark.getName().toLowerCase().contains(text.toLowerCase())) found.add(trademark);
        }
        return found;
    }

    @Override
    String getLabel(TradeMark item) {
        return item.getName();
    }

    @Override
    void putResult(Intent result, TradeMark item) {
        result.putExtra("arg_trademark_id", item.getId());
        result.putExtra("arg_trademark_name", item.getName());
    }
}
