/*
 * Fills in the pick list's hooks for categories: the search text matches names ignoring case,
 * sorted by name, with an all-categories row of id 0 put first when the text is empty; the picked
 * row's id and name go into the result.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;

import net.teltaza.kiotviet.io.model.Category;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Sort;

/**
 * Picks a product category, or all of them (id 0); returns "category_id" and "category_name".
 */
public class CategoriesActivity extends PickListActivity<Category> {

    @Override
    int getTitleRes() {
        return R.string.title_categories;
    }

    @Override
    List<Category> find(String text) {
        List<Category> categories = new ArrayList<>();
        // The all-categories row is built here rather than read from Realm, so it appears only
        // while no text is typed.
        if (text.isEmpty()) categories.add(new Category(0, getString(R.string.all_categories)));
        categories.addAll(realm.where(Category.class).contains("name", text, Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING).findAll());
        return categories;
    }

    @Override
    String getLabel(Category item) {
        return item.getName();
    }

    @Override
    void putResult(Intent result, Category item) {
        result.putExtra("category_id", item.getId());
        result.putExtra("category_name", item.getName());
    }
}
