/*
 * Shows an order's detail lines and hands every edit to the OrderItemListener, which makes the
 * changes. Taps, the − and + buttons, the add-line button and typed quantities all reach it with
 * the adapter position read at event time. onBindViewHolder raises the holder's binding flag so
 * the quantity TextWatcher ignores text the bind itself writes. After the listener handles a typed
 * quantity, the watcher refreshes the row's price and amount from the detail. setData copies the
 * caller's list, so later changes to that list do not move positions.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.OrderItemListener;

/**
 * The lines of an order being edited: product, quantity (typed, or with − and +), price and amount, and the button that
 * adds another line of the product.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.Holder> {

    public OrderOnline order;
    /** The order's promotions may be changed (the order is being delivered). */
    public boolean editPromotion;
    /**
     * Read by position both when binding and when the typed-quantity callback arrives.
     */
    public List<OrderDetail> items = new ArrayList<>();

    private final Activity activity;
    private final OrderItemListener listener;

    public OrderDetailAdapter(Activity activity, OrderOnline order, Realm realm, OrderItemListener listener) {
        this.activity = activity;
        this.order = order;
        this.listener = listener;
    }

    /**
     * Copies the list, so adding or removing in the caller's list does not shift the adapter's
     * positions until setData runs again.
     */
    public void setData(List<OrderDetail> details) {
        items = new ArrayList<>(details);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_order_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OrderDetail detail = items.get(position);
        // Without this flag, setting the quantity text below would fire afterTextChanged and
        // report a change nobody typed.
        holder.binding = true;
        holder.name.setText(detail.getProductName());
        // The text is rewritten only when the formatted value differs, so a field the user is
        // typing in keeps its text and cursor when the row is bound again.
        if (!Util.formatQuantity(detail.getQuantity()).equals(holder.quantity.getText().toString())) {
            holder.quantity.setText(Util.formatQuantity(detail.getQuantity()));
        }
        holder.price.setText(Util.formatMoney(detail.getSellPrice()));
        // The amount is rounded to a whole unit: 2.5 × 1001 = 2502.5, which Math.round makes 2503.
        holder.amount.setText(Util.formatMoney(Math.round(detail.getQuantity() * detail.getSellPrice())));
        // Only master lines offer adding another line of the product.
        holder.addChild.setVisibility(detail.isMaster() ? View.VISIBLE : View.GONE);
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView name;
        final EditText quantity;
        final TextView price;
        final TextView amount;
        final View addChild;
        /**
         * True only for the span of onBindViewHolder.
         */
        boolean binding;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            quantity = view.findViewById(R.id.et_quantity);
            price = view.findViewById(R.id.tv_product_price);
            amount = view.findViewById(R.id.tv_product_amount);
            addChild = view.findViewById(R.id.iv_add_child);
            // Click handlers are set once per holder and read the position at click time, so they
            // survive recycling.
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
            view.findViewById(R.id.bt_increase).setOnClickListener(v -> listener.onIncreaseQuantity(getAdapterPosition()));
            view.findViewById(R.id.bt_decrease).setOnClickListener(v -> listener.onDecreaseQuantity(getAdapterPosition()));
            addChild.setOnClickListener(v -> listener.onAddChildProduct(getAdapterPosition()));
            // The holder is its own watcher, registered once and kept across rebinds.
            quantity.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /** A typed quantity: the line takes it, and the product's promotions go while they may be changed. */
        @Override
        public void afterTextChanged(Editable s) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a row, so there is no detail to
            // update.
            if (binding || position == RecyclerView.NO_POSITION) return;
            double typed;
            try {
                // Commas are dropped as thousand separators, so "1,500" parses as 1500.
                typed = Double.parseDouble(s.toString().replace(",", ""));
            } catch (NumberFormatException e) {
                // an empty or unfinished number waits for the next key
                return;
            }
            OrderDetail detail = items.get(position);
            listener.onQuantityChanged(position, typed);
            // Only a line without its own sale promotion (id 0) clears the product's promotions,
            // and only while they may be changed.
            if (editPromotion && detail.getSalePromotionId() == 0) listener.clearPromotionsForProduct(detail.getProductId());
            // The refresh reads the detail only while isValid still holds after the listener's
            // change.
            if (detail.isValid()) {
                price.setText(Util.formatMoney(detail.getSellPrice()));
                amount.setText(Util.formatMoney(Math.round(detail.getQuantity() * detail.getSellPrice())));
            }
        }
    }
}
