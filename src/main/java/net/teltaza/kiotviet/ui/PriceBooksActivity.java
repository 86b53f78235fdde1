package net.teltaza.kiotviet.ui;

import android.content.Intent;

import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Sort;

/**
 * Picks the price book of a sale, the current one ("arg_current_pb_id") checked, or the general one (id 0); returns
 * "arg_price_book_id".
 */
public class PriceBooksActivity extends PickListActivity<PriceBook> {

    @Override
    int getTitleRes() {
        return R.string.title_price_books;
    }

    @Override
    List<PriceBook> find(String text) {
        List<PriceBook> priceBooks = new ArrayList<>();
        if (text.isEmpty()) priceBooks.add(PriceBook.createDefault(this));
        priceBooks.addAll(realm.where(PriceBook.class)
                .equalTo("isDeleted", false)
                .notEqualTo("id", 0L)
                .contains("name", text, Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING).findAll());
        return priceBooks;
    }

    @Override
    String getLabel(PriceBook item) {
        return item.getName(this);
    }

    @Override
    boolean isCurrent(PriceBook item) {
        return item.getId() == getIntent().getLongExtra("arg_current_pb_id", -1);
    }

    @Override
    void putResult(Intent result, PriceBook item) {
        result.putExtra("arg_price_book_id", item.getId());
    }
}
