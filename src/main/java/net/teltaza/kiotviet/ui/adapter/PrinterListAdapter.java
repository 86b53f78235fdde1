/*
 * Shows the device's printers, one row per Printer. Each row gets its name, its kind and address,
 * and a check box set from the selection map. The holder wires its three controls once, and each
 * passes the current binding position to the listener. The adapter never changes selection itself:
 * the listener is told of a check and must update the map and redraw.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.Printer;
import net.teltaza.kiotviet.touch.R;

import java.util.List;

import unnamed.OnPrinterItemListener;

/**
 * The receipt printers of the device: each row shows the printer's name, connection and address, is checked when the
 * selection holds it, and tells the listener of a tap on the row, on its check box or on its delete control.
 */
public class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.Holder> {

    public List<Printer> items;
    /** The checked printers, by id. */
    public LongSparseArray<Printer> selection;
    public boolean multiSelect;
    private final Context context;
    private final OnPrinterItemListener listener;

    public PrinterListAdapter(Context context, List<Printer> items, OnPrinterItemListener listener,
                              LongSparseArray<Printer> selection) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selection = selection;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_printer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Printer printer = items.get(position);
        holder.name.setText(printer.getName());
        // The printer type is an index into the printer_kinds string array, so it must lie within
        // that array's range.
        holder.address.setText(context.getResources().getStringArray(R.array.printer_kinds)[printer.getType()]
                + " · " + printer.getAddress());
        // Set again on every bind from the map, so a recycled row shows the state of its current
        // printer.
        holder.select.setChecked(selection != null && selection.get(printer.getId()) != null);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final CheckBox select;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_printer_name);
            address = itemView.findViewById(R.id.tv_printer_address);
            select = itemView.findViewById(R.id.cb_select);
            // Listeners are set once per holder and read the position at event time.
            itemView.setOnClickListener(v -> listener.onItemClick(itemView, getBindingAdapterPosition()));
            // By the time the click listener runs, the box has already toggled, so isChecked is
            // its new state.
            select.setOnClickListener(v -> listener.onItemChecked(itemView, getBindingAdapterPosition(), select.isChecked()));
            itemView.findViewById(R.id.tv_delete).setOnClickListener(v -> listener.onItemDelete(itemView, getBindingAdapterPosition()));
        }
    }
}
