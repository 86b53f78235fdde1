/*
 * Shows each PickupAddress as a row with its formatted address and a radio button. The choice
 * lives in the models' isCheck flag, so changing it means updating the models and redrawing. Taps
 * and long presses go to the listener with the position read at event time.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;

import java.util.List;

import unnamed.ItemClickListener;

/** The pickup addresses, the chosen one checked; a tap or a long press goes to the listener. */
public class PickupAddressAdapter extends RecyclerView.Adapter<PickupAddressAdapter.Holder> {

    /**
     * The caller's list is used as given; a change to it needs a notify from the caller.
     */
    public List<PickupAddress> items;
    private final LayoutInflater inflater;
    private final ItemClickListener listener;

    /** @param editable whether rows offer editing; no screen asks for it */
    public PickupAddressAdapter(Context context, List<PickupAddress> items, ItemClickListener listener, boolean editable) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_pickup_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PickupAddress address = items.get(position);
        holder.tvAddress.setText(address.getFormatAddress());
        // Set on every bind, so a recycled row never keeps the check of the address it showed
        // before.
        holder.rbCheck.setChecked(address.isCheck());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(v, holder.getAdapterPosition());
            // Consuming the long press stops a click from following it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton rbCheck;
        final TextView tvAddress;

        Holder(View view) {
            super(view);
            rbCheck = view.findViewById(R.id.rb_check);
            tvAddress = view.findViewById(R.id.tv_address);
        }
    }
}
