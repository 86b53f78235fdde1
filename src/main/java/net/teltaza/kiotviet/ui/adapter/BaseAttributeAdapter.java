/*
 * Generic adapter for a list of items, each shown as a label and a check box. Subclasses supply
 * the label and the checked state for each item. A tap on the row reports onItemClick and a tap on
 * the box reports onItemSelected, both with the row's current position. The adapter keeps no
 * checked state of its own; a rebind reads it back from isChecked.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.touch.R;

import java.util.List;

import unnamed.ItemListener;

/**
 * A list of items to check one of: a tap on the row is a tap on its check box, which reports the choice.
 */
public abstract class BaseAttributeAdapter<T> extends RecyclerView.Adapter<BaseAttributeAdapter.ViewHolder> {

    protected final List<T> items;
    protected final ItemListener listener;

    protected BaseAttributeAdapter(List<T> items, ItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    protected abstract String getLabel(T item);

    protected abstract boolean isChecked(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_attribute, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        holder.name.setText(getLabel(item));
        holder.selectView.setChecked(isChecked(item));
        // The listeners are reset at each bind, and they read the position at click time, so a
        // recycled holder reports the row it now shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        // The box has already toggled when its click listener runs, so isChecked gives the new
        // state.
        holder.selectView.setOnClickListener(v -> listener.onItemSelected(v, holder.getAdapterPosition(),
                holder.selectView.isChecked()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox selectView;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            selectView = view.findViewById(R.id.cb_select);
        }
    }
}
