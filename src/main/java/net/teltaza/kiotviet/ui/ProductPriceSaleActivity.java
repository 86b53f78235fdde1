package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.ListPriceBookDetail;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import unnamed.InvoiceHelper;

/**
 * A product's price in each price book: the stored prices of the product ("arg_product_id") or the ones chosen before
 * ("arg_product_list_price_book"); the typed ones go back under "arg_product_list_price_book".
 */
public class ProductPriceSaleActivity extends BaseActivity {

    Realm realm;
    RealmResults<PriceBook> priceBooks;
    final List<EditText> prices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_price_sale);
        findViewById(R.id.edt_tool_search).setVisibility(android.view.View.GONE);
        findViewById(R.id.lv_items).setVisibility(android.view.View.GONE);
        realm = Realm.getDefaultInstance();
        priceBooks = realm.where(PriceBook.class).equalTo("isDeleted", false).findAll();
        long productId = getIntent().getLongExtra("arg_product_id", 0);
        ArrayList<Parcelable> chosen = getIntent().getParcelableArrayListExtra("arg_product_list_price_book");
        LinearLayout wrap = findViewById(R.id.ln_wrap);
        for (PriceBook priceBook : priceBooks) {
            EditText price = new EditText(this);
            price.setHint(priceBook.getName(this));
            price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            PriceBookItem item = InvoiceHelper.findPriceBookItem(realm, priceBook.getId(), productId);
            if (item != null) price.setText(Util.formatPrice(item.getPrice()));
            for (Parcelable detail : chosen != null ? chosen : new ArrayList<Parcelable>()) {
                if (((ListPriceBookDetail) detail).getPriceBookId() == priceBook.getId()) {
                    price.setText(Util.formatPrice(((ListPriceBookDetail) detail).getPrice()));
                }
            }
            prices.add(price);
            wrap.addView(price);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_done, 0, R.string.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<Parcelable> details = new ArrayList<>();
            for (int i = 0; i < prices.size(); i++) {
                String text = Util.removeThousandSeparator(prices.get(i).getText().toString().trim());
                if (!text.isEmpty()) details.add(new ListPriceBookDetail(priceBooks.get(i).getId(), Double.parseDouble(text)));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("arg_product_list_price_book", details));
        }
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
