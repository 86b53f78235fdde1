package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.TradeMark;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientFactory;

/**
 * Picks a trademark from the server's; returns "arg_trademark_id" and "arg_trademark_name".
 */
public class TrademarksActivity extends PickListActivity<TradeMark> {

    List<TradeMark> trademarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClientFactory.createRetrofit(this, false).create(AppApi.class).getTrademarks()
                .enqueue(new Callback<AppResponse<TradeMark>>() {
                    @Override
                    public void onResponse(Call<AppResponse<TradeMark>> call, Response<AppResponse<TradeMark>> response) {
                        if (response.body() != null) trademarks = response.body().getData();
                        refresh();
                    }

                    @Override
                    public void onFailure(Call<AppResponse<TradeMark>> call, Throwable t) {
                    }
                });
    }

    @Override
    int getTitleRes() {
        return R.string.title_trademarks;
    }

    @Override
    List<TradeMark> find(String text) {
        List<TradeMark> found = new ArrayList<>();
        for (TradeMark trademark : trademarks) {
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
