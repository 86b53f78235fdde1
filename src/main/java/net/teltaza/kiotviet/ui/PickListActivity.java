package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * A searchable list of the local store's items; a tap returns the picked one to the caller.
 */
public abstract class PickListActivity<T> extends BaseActivity {

    Realm realm;
    EditText mEtSearch;
    List<T> items = new ArrayList<>();

    abstract int getTitleRes();

    /** The items whose label contains the text (all of them for an empty text). */
    abstract List<T> find(String text);

    abstract String getLabel(T item);

    /** The result extras that name the picked item. */
    abstract void putResult(Intent result, T item);

    /** The item the caller has now (named by its extras), shown checked. */
    boolean isCurrent(T item) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getTitleRes());
        realm = Realm.getDefaultInstance();
        mEtSearch = findViewById(R.id.edt_tool_search);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = findViewById(R.id.lv_items);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            putResult(result, items.get(position));
            setResult(RESULT_OK, result);
            finish();
        });
        refresh();
    }

    void refresh() {
        items = find(mEtSearch.getText().toString().trim());
        List<String> labels = new ArrayList<>();
        for (T item : items) labels.add(getLabel(item));
        ListView list = findViewById(R.id.lv_items);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < items.size(); i++) list.setItemChecked(i, isCurrent(items.get(i)));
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
