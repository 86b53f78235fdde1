/*
 * Shows each ProductUnit of a shared list as a row of edit fields and writes what the user types
 * back into that unit. Error flags are set per field, and changeListener is told of each change. A
 * holder's binding flag and the adapter-wide formReady flag keep text set by code, during a bind
 * or while the form is filled, from being taken as typing. Taps on the remove and scan icons go to
 * listener with the row's position, and focusUnit needs the RecyclerView captured on attach.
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

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.ProductUnit;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.List;

import unnamed.ItemListener;

/**
 * The further units of the product form: name, conversion value, price, code and barcode, with icons to remove the
 * unit and to scan its code or barcode. What is typed goes to the unit, with its error flags.
 */
public class AddProductUnitAdapter extends RecyclerView.Adapter<AddProductUnitAdapter.UnitHolder> {

    /** Until the form is filled, text set in the rows is not taken as typed. */
    public boolean formReady;
    private final Context context;
    private final List<ProductUnit> units;
    private final ItemListener listener;
    private final ItemListener changeListener;
    private final boolean useBarcode;
    /**
     * Set when the adapter is attached; focusUnit does nothing until then.
     */
    private RecyclerView recyclerView;

    public AddProductUnitAdapter(Context context, List<ProductUnit> units, ItemListener listener,
                                 ItemListener changeListener, boolean formReady, boolean useBarcode) {
        this.context = context;
        this.units = units;
        this.listener = listener;
        this.changeListener = changeListener;
        this.formReady = formReady;
        this.useBarcode = useBarcode;
    }

    /** Puts the cursor in the unit's name. */
    public void focusUnit(int position) {
        if (recyclerView == null || position < 0) return;
        recyclerView.scrollToPosition(position);
        // This is null when the row is not laid out yet right after scrolling, and then focus does
        // not move.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof UnitHolder) ((UnitHolder) holder).name.requestFocus();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public UnitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UnitHolder holder = new UnitHolder(LayoutInflater.from(context).inflate(R.layout.item_product_unit, parent, false));
        // One click listener serves all three icons; the receiver tells them apart by the view
        // passed in.
        View.OnClickListener icon = v -> listener.onItemChildClick(v, holder.getAdapterPosition());
        holder.itemView.findViewById(R.id.iv_remove_unit).setOnClickListener(icon);
        holder.itemView.findViewById(R.id.iv_scan_code).setOnClickListener(icon);
        holder.itemView.findViewById(R.id.iv_scan_barcode).setOnClickListener(icon);
        // Only the barcode line is hidden. Its field still has a watcher, but it gets no typing
        // while hidden.
        holder.itemView.findViewById(R.id.ln_unit_barcode).setVisibility(useBarcode ? View.VISIBLE : View.GONE);
        for (EditText field : new EditText[]{holder.name, holder.conversion, holder.price, holder.code, holder.barcode}) {
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The position is read at typing time, because a recycled holder may now show
                    // another unit.
                    int position = holder.getAdapterPosition();
                    if (holder.binding || !formReady || position == RecyclerView.NO_POSITION) return;
                    onUnitTyped(units.get(position), field, s.toString().trim());
                    changeListener.onItemSelected(field, position, true);
                }
            });
        }
        return holder;
    }

    /**
     * The branches choose by field id, and any field not matched earlier counts as the barcode.
     */
    void onUnitTyped(ProductUnit unit, EditText field, String text) {
        if (field.getId() == R.id.edt_unit_name) {
            unit.setUnit(text);
            unit.setErrorTyping(TextUtils.isEmpty(text));
        } else if (field.getId() == R.id.edt_unit_conversion) {
            double value = parse(text);
            // Math.max stores negatives as 0 but passes NaN through, so unreadable text stores
            // NaN. The flag is set for NaN, zero or negative values: "-2" stores 0 and is flagged,
            // "3" stores 3 and is not.
            unit.setConversionValue(Math.max(value, 0));
            unit.setErrorConversion(!(value > 0));
        } else if (field.getId() == R.id.edt_unit_price) {
            double value = parse(text);
            // Zero is a valid price; NaN, negatives and values above the fixed ceiling are
            // flagged. "-5" stores 0 and is flagged.
            unit.setBasePrice(Math.max(value, 0));
            unit.setErrorPrice(!(value >= 0) || value > 9.99999995904E11);
        } else if (field.getId() == R.id.edt_unit_code) {
            unit.setCode(text);
        } else {
            unit.setBarcode(text);
        }
        // Only the name, conversion and price fields can show an error, and all three use the same
        // message. The code and barcode fields have any error cleared.
        field.setError(field.getId() == R.id.edt_unit_name && unit.isErrorTyping()
                || field.getId() == R.id.edt_unit_conversion && unit.isErrorConversion()
                || field.getId() == R.id.edt_unit_price && unit.isErrorPrice()
                ? context.getString(R.string.err_input_price_invoice_detail) : null);
    }

    /** The typed number, or NaN when it is none. */
    static double parse(String text) {
        try {
            return Double.parseDouble(Util.removeThousandSeparator(text));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public void onBindViewHolder(UnitHolder holder, int position) {
        ProductUnit unit = units.get(position);
        // While binding is true, the watchers ignore these setText calls, so redrawing never
        // rewrites the unit.
        holder.binding = true;
        holder.name.setText(unit.getUnit());
        // A conversion of zero or less is shown as empty.
        holder.conversion.setText(unit.getConversionValue() > 0 ? Util.formatNumber(unit.getConversionValue()) : "");
        // A flagged price is shown as empty rather than as its stored value.
        holder.price.setText(unit.isErrorPrice() ? "" : Util.formatPrice(unit.getBasePrice()));
        holder.code.setText(unit.getCode());
        holder.barcode.setText(unit.getBarcode());
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public static class UnitHolder extends RecyclerView.ViewHolder {
        final EditText name;
        final EditText conversion;
        final EditText price;
        final EditText code;
        final EditText barcode;
        boolean binding;

        UnitHolder(View view) {
            super(view);
            name = view.findViewById(R.id.edt_unit_name);
            conversion = view.findViewById(R.id.edt_unit_conversion);
            price = view.findViewById(R.id.edt_unit_price);
            code = view.findViewById(R.id.edt_unit_code);
            barcode = view.findViewById(R.id.edt_unit_barcode);
        }

        /**
         * Setting the text fires the watcher like typing, so once the form is ready the scanned
         * code is also stored in the unit.
         */
        public void onScanCode(String code) {
            this.code.setText(code);
        }

        public void onScanBarcode(String barcode) {
            this.barcode.setText(barcode);
        }
    }
}
