/*
 * Holds two things: static Realm queries that choose the products, and an adapter that shows
 * whatever list setItems gets. findProducts serves a list and findByCode serves a scan; both start
 * from sellable, which keeps only products that are active and allowed for sale. In single mode a
 * tap sends the product to the listener. In multi-select mode a tap toggles the product's id in
 * selectedIds and redraws that row. Switching the mode in either direction clears the selection.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import unnamed.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The product rows of the sale screen and the product search. A tap adds the product; in multi-select mode a tap
 * checks or unchecks it instead.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {

    public interface Listener {
        void onProductClick(Product product);
    }

    public List<Product> items = new ArrayList<>();
    /**
     * Keeps ids in the order they were checked; setItems does not clear it, so checks outlast a
     * new list.
     */
    public final Set<Long> selectedIds = new LinkedHashSet<>();
    public boolean multiSelect;
    /** Told of a long press on a product, when set. */
    public Listener longClickListener;
    private final Listener listener;

    /**
     * The active, sellable products whose name, code or barcode holds the text, in the category (0: all), in the order
     * the settings chose.
     */
    public static RealmResults<Product> findProducts(Realm realm, String text, long categoryId) {
        RealmQuery<Product> query = sellable(realm);
        // A category id of 0 leaves every category in.
        if (categoryId != 0) query.equalTo("categoryId", categoryId);
        // An empty text adds no filter; text must not be null.
        if (!text.isEmpty()) {
            // The group makes the three alternatives one condition, joined to the sellable and
            // category filters.
            query.beginGroup()
                    .contains("name", text, Case.INSENSITIVE).or()
                    .contains("code", text, Case.INSENSITIVE).or()
                    .contains("barcode", text, Case.INSENSITIVE)
                    .endGroup();
        }
        // the settings' product sort: 0 by name, 1 by code
        return query.sort(SessionManager.getSettings(realm).getSortProductBy() == 1 ? "code" : "name", Sort.ASCENDING).findAll();
    }

    /** The active, sellable product whose code or barcode a scan read, or null. */
    public static Product findByCode(Realm realm, String code) {
        // Exact matches ignoring case, with code or barcode joined inside one group; the first
        // match is returned.
        return sellable(realm).beginGroup()
                .equalTo("code", code, Case.INSENSITIVE).or()
                .equalTo("barcode", code, Case.INSENSITIVE)
                .endGroup()
                .findFirst();
    }

    private static RealmQuery<Product> sellable(Realm realm) {
        // The shared base of both queries.
        return realm.where(Product.class).equalTo("isActive", true).equalTo("allowsSale", true);
    }

    public ProductAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<Product> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The selection is emptied on every mode change, so checks never carry from one mode to the
     * other.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Product product = items.get(position);
        // The full name is shown when present, else the plain name.
        holder.name.setText(product.getFullName() != null ? product.getFullName() : product.getName());
        holder.code.setText(product.getCode());
        holder.price.setText(Util.formatMoney(product.getBasePrice()));
        holder.select.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        holder.select.setChecked(selectedIds.contains(product.getId()));
        // With no long-click listener, the handler is cleared, so a recycled row never keeps one
        // from an earlier bind.
        holder.itemView.setOnLongClickListener(longClickListener == null ? null : v -> {
            longClickListener.onProductClick(product);
            return true;
        });
        // The product is captured at bind time, so the tap acts on the product the row was bound
        // with.
        holder.itemView.setOnClickListener(v -> {
            if (!multiSelect) {
                listener.onProductClick(product);
            } else if (!selectedIds.remove(product.getId())) {
                selectedIds.add(product.getId());
                notifyItemChanged(holder.getAdapterPosition());
            } else {
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView price;
        final CheckBox select;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            code = view.findViewById(R.id.tv_product_code);
            price = view.findViewById(R.id.tv_product_price);
            select = view.findViewById(R.id.cb_select);
        }
    }
}
