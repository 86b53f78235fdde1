/*
 * Binds a list of ProductAttribute items to rows with the attribute's name, a value field and a
 * remove icon. Taps on the name and on the remove icon go to listener with the row's position.
 * Each edit of the value goes to changeListener, which is handed the field and stores nothing in
 * the item itself. Binding a row also checks it and may clear allValid, so the flag reflects only
 * the rows bound so far.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.ProductAttribute;
import net.teltaza.kiotviet.touch.R;

import java.util.List;

import unnamed.ItemListener;

/**
 * The attribute rows of the product form: the attribute (a tap chooses it), its value and a remove icon. A same-type
 * copy keeps the attributes and changes only their values.
 */
public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.Holder> {

    public final List<ProductAttribute> items;
    /** Cleared while a row with no attribute or no value is bound. */
    public boolean allValid = true;
    private final Context context;
    private final ItemListener listener;
    private final ItemListener changeListener;
    private final boolean isSameTypeCopy;

    public AttributeAdapter(Context context, List<ProductAttribute> items, ItemListener listener,
                            ItemListener changeListener, boolean isSameTypeCopy) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.changeListener = changeListener;
        this.isSameTypeCopy = isSameTypeCopy;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_product_attribute, parent, false));
        holder.name.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.remove.setOnClickListener(v -> listener.onItemChildClick(v, holder.getAdapterPosition()));
        holder.value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set during a bind and edits on rows no longer in the adapter are not
                // reported.
                if (!holder.binding && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    changeListener.onItemSelected(holder.value, holder.getAdapterPosition(), true);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProductAttribute item = items.get(position);
        holder.binding = true;
        holder.name.setText(item.getName());
        holder.value.setText(item.getValue());
        holder.binding = false;
        // In a same-type copy, the attribute can be neither chosen again nor removed, so only its
        // value can change.
        holder.name.setEnabled(!isSameTypeCopy);
        holder.remove.setVisibility(isSameTypeCopy ? View.GONE : View.VISIBLE);
        // A row is valid when an attribute has been chosen (id not 0) and it has a non-empty
        // value.
        boolean valid = item.getAttributeId() != 0 && !TextUtils.isEmpty(item.getValue());
        // This adapter never sets allValid back to true, so rechecking means resetting it before
        // the rows are bound again.
        if (!valid) allValid = false;
        // Invalid rows always clear allValid, but they show the error text only when isShowKey is
        // set.
        holder.value.setError(!valid && item.isShowKey() ? context.getString(R.string.err_input_product_attr) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final EditText value;
        final View remove;
        boolean binding;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_attr_name);
            value = view.findViewById(R.id.edt_attr_value);
            remove = view.findViewById(R.id.iv_remove_attr);
        }
    }
}
