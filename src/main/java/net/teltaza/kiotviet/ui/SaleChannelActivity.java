package net.teltaza.kiotviet.ui;

import android.content.Intent;

import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Sort;

/**
 * Picks where a sale comes from, the current one ("arg_sale_channel_id") checked, or the default channel (id 0);
 * returns "arg_sale_channel_id".
 */
public class SaleChannelActivity extends PickListActivity<SaleChannel> {

    @Override
    int getTitleRes() {
        return R.string.title_sale_channels;
    }

    @Override
    List<SaleChannel> find(String text) {
        List<SaleChannel> channels = new ArrayList<>();
        if (text.isEmpty()) channels.add(SaleChannel.getDefaultSaleChannel(this));
        channels.addAll(realm.where(SaleChannel.class)
                .notEqualTo("id", 0L)
                .contains("name", text, Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING).findAll());
        return channels;
    }

    @Override
    String getLabel(SaleChannel item) {
        return item.getName(this);
    }

    @Override
    boolean isCurrent(SaleChannel item) {
        return item.getId() == getIntent().getLongExtra("arg_sale_channel_id", 0);
    }

    @Override
    void putResult(Intent result, SaleChannel item) {
        result.putExtra("arg_sale_channel_id", item.getId());
    }
}
