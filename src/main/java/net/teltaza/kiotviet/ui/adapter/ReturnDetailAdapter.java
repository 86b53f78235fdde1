/*
 * Lists the lines of a return from the public items list and forwards row taps, presses of + and
 * -, and typed quantities to a ProductEditListener by adapter position. The listener changes the
 * quantities, and the rows show the new values when they are bound again. Each LineHolder watches
 * its own quantity field. Its binding flag keeps the text that bind writes from being reported
 * back as user input.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.ProductEditListener;

/**
 * The lines of a return (CreateReturnActivity): the product, its price, the quantity returned with - and +, and for a
 * return of an invoice the quantity that may still be returned.
 */
public class ReturnDetailAdapter extends RecyclerView.Adapter<ReturnDetailAdapter.LineHolder> {

    public Return returnOrder;
    /**
     * Starts empty. Callers fill or replace it, and the row count is its size.
     */
    public List<ReturnDetail> items = new ArrayList<>();

    private final Context context;
    private final ProductEditListener listener;
    private final boolean isQuickReturn;

    public ReturnDetailAdapter(Context context, Return returnOrder, Realm realm, ProductEditListener listener,
                               boolean isQuickReturn) {
        this.context = context;
        this.returnOrder = returnOrder;
        this.listener = listener;
        this.isQuickReturn = isQuickReturn;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class LineHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView name;
        final TextView price;
        final TextView total;
        final TextView chip;
        final EditText quantity;
        /**
         * True only while bind writes the fields, so afterTextChanged ignores those writes.
         */
        boolean binding;

        LineHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            price = view.findViewById(R.id.tv_product_price);
            total = view.findViewById(R.id.tv_product_total);
            chip = view.findViewById(R.id.tv_batch_serial);
            quantity = view.findViewById(R.id.et_quantity);
            view.findViewById(R.id.iv_add_child).setVisibility(View.GONE);
            // Positions are read at click time, so they stay right after rows move.
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
            view.findViewById(R.id.btn_increase).setOnClickListener(v -> listener.onIncreaseQuantity(getAdapterPosition()));
            view.findViewById(R.id.btn_decrease).setOnClickListener(v -> listener.onDecreaseQuantity(getAdapterPosition()));
            quantity.addTextChangedListener(this);
        }

        void bind(ReturnDetail detail) {
            // A detail that reports itself invalid is skipped, and the row keeps what it showed
            // before.
            if (!detail.isValid()) return;
            binding = true;
            name.setText(detail.getProductName());
            price.setText(Util.formatMoney(detail.getSellPrice()));
            // The line total is quantity times sell price: 2 × 12,500 shows "25,000".
            total.setText(Util.formatMoney(detail.getQuantity() * detail.getSellPrice()));
            // The field is rewritten only when its text differs from the formatted quantity. For
            // example, when typing "12" makes the listener store 12, the rebind formats "12", sees
            // the same text and leaves the field and its cursor alone.
            if (!Util.formatQuantity(detail.getQuantity()).equals(quantity.getText().toString())) {
                quantity.setText(Util.formatQuantity(detail.getQuantity()));
            }
            // The chip is hidden for a quick return, but its text is still set.
            chip.setVisibility(isQuickReturn ? View.GONE : View.VISIBLE);
            chip.setText(context.getString(R.string.return_quantity_max, Util.formatQuantity(detail.getQuantityTemp())));
            binding = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips text written by bind and changes on a holder that no longer has a position.
            if (binding || getAdapterPosition() == RecyclerView.NO_POSITION) return;
            try {
                // Commas are removed as thousands separators, so "1,250.5" is sent as 1250.5.
                listener.onQuantityChanged(getAdapterPosition(), Double.parseDouble(s.toString().replace(",", "")));
            } catch (NumberFormatException e) {
                // an empty or unfinished number waits for the next key
            }
        }
    }
}
