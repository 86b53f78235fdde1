package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.touch.R;

import java.util.List;

import butterknife.ButterKnife;
import io.realm.Case;
import io.realm.Sort;

/**
 * Searches the stored product attributes by name; the one tapped goes back as the attribute chooser returns it.
 */
public class ProductAttributeSearchActivity extends PickListActivity<Attribute> {

    Toolbar mToolbar;
    LinearLayout mLnWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    int getTitleRes() {
        return R.string.title_search_attribute;
    }

    @Override
    List<Attribute> find(String text) {
        return realm.where(Attribute.class).contains("name", text, Case.INSENSITIVE).sort("name", Sort.ASCENDING).findAll();
    }

    @Override
    String getLabel(Attribute item) {
        return item.getName();
    }

    @Override
    void putResult(Intent result, Attribute item) {
        result.putExtra("arg_selected_property", item.getId());
        result.putExtra("arg_selected_property_name", item.getName());
    }
}
