/*
 * Shows an invoice's lines in a RecyclerView, optionally after two header rows: the customer with
 * its delivery link, then the price book. The lines come sorted from InvoiceHelper, and setItems
 * replaces them and redraws everything. The header rows read the public customer and priceBookName
 * fields at bind time, so the caller sets those before a redraw. Every tap, plus or minus press
 * and typed quantity goes to the InvoiceDetailListener with the adapter position, which counts the
 * header rows; getItem maps such a position back to a line.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.InvoiceDetailListener;
import unnamed.InvoiceHelper;
import unnamed.InvoiceItemListener;

/**
 * The rows of the cart: the customer (row 0, with the delivery), the price book (row 1), then the invoice's lines
 * with their quantity, - and +, the batch or serial chip and the button that adds another line of the product.
 */
public class InvoiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gives both the number of header rows and the view type of a line row; types 0 and 1 are the
     * customer and price book headers.
     */
    static final int HEADERS = 2;

    public Handler handler = new Handler(Looper.getMainLooper());
    public Customer customer;
    public String priceBookName;
    public boolean promotionEditable;
    /** The invoice whose lines are shown (a return's exchange invoice is made after its adapter). */
    public Invoice invoice;

    private final Context context;
    private final InvoiceDetailListener listener;
    private final boolean readOnly;
    private final int headerCount;
    private List<InvoiceDetail> items = new ArrayList<>();

    /**
     * @param screen   the calling screen's kind (4: the cart)
     * @param readOnly lines without their quantity buttons
     * @param headers  with the customer and price book rows
     */
    public InvoiceDetailAdapter(Context context, Invoice invoice, Realm realm, InvoiceDetailListener listener,
                                int screen, boolean readOnly, boolean headers, Object filter, int invoiceType) {
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
        this.invoice = invoice;
        // The header count is either 2 or 0, and every position offset below depends on it.
        headerCount = headers ? HEADERS : 0;
        // A null invoice leaves the line list empty.
        if (invoice != null) items = InvoiceHelper.getSortedDetails(realm, invoice);
    }

    /** The lines of a return's exchange invoice, without the customer and price book rows when headers is false. */
    public InvoiceDetailAdapter(Context context, Invoice invoice, Realm realm, InvoiceItemListener listener,
                                int screen, boolean readOnly, boolean headers, Object filter, int invoiceType) {
        // Wraps the item listener in a DetailListener so both constructors share one body.
        this(context, invoice, realm, new InvoiceItemListener.DetailListener(listener), screen, readOnly, headers,
                filter, invoiceType);
    }

    public void updateItems(List<InvoiceDetail> items) {
        setItems(items);
    }

    public InvoiceDetail getItem(int position) {
        // Header positions and positions past the end give null. With headers, position 2 gives
        // the line at index 0.
        int index = position - headerCount;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setItems(List<InvoiceDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        setItems(new ArrayList<>());
    }

    /** Redraws the row of a line after its quantity changed. */
    public void syncDetail(InvoiceDetail detail) {
        // A detail not in the list changes nothing. With headers, the line at index 3 redraws row
        // 5.
        int index = items.indexOf(detail);
        if (index >= 0) notifyItemChanged(index + headerCount);
    }

    @Override
    public int getItemCount() {
        return headerCount + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With headers, positions 0, 1, 2 and 5 give types 0, 1, 2 and 2. Without headers, every
        // row is type 2, so the header layouts are never inflated.
        return headerCount == 0 ? HEADERS : Math.min(position, HEADERS);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_invoice_customer, parent, false);
            view.setOnClickListener(v -> listener.showCustomerPopup());
            view.findViewById(R.id.tv_delivery).setOnClickListener(v -> listener.openDelivery());
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_invoice_price_book, parent, false);
            view.setOnClickListener(v -> listener.openPriceBooks());
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new LineHolder(inflater.inflate(R.layout.item_invoice_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (headerCount > 0 && position == 0) {
            // The default name is shown for a null customer, a Realm object that is no longer
            // valid, or a customer whose id is 0.
            boolean hasCustomer = customer != null && customer.isValid() && customer.getId() != 0;
            ((TextView) holder.itemView.findViewById(R.id.tv_customer_name)).setText(hasCustomer
                    ? customer.getName(context) : context.getString(R.string.customer_default_name));
        } else if (headerCount > 0 && position == 1) {
            ((TextView) holder.itemView.findViewById(R.id.tv_price_book)).setText(priceBookName);
        } else {
            ((LineHolder) holder).bind(getItem(position));
        }
    }

    class LineHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView name;
        final TextView price;
        final TextView total;
        final TextView chip;
        final EditText quantity;
        boolean binding;

        LineHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            price = view.findViewById(R.id.tv_product_price);
            total = view.findViewById(R.id.tv_product_total);
            chip = view.findViewById(R.id.tv_batch_serial);
            quantity = view.findViewById(R.id.et_quantity);
            // The positions reach the listener as adapter positions, read at click time, which
            // include the header rows.
            view.setOnClickListener(v -> listener.openInvoiceItem(v, getAdapterPosition()));
            view.findViewById(R.id.btn_increase).setOnClickListener(v -> listener.onIncreaseQuantity(getAdapterPosition()));
            view.findViewById(R.id.btn_decrease).setOnClickListener(v -> listener.onDecreaseQuantity(getAdapterPosition()));
            view.findViewById(R.id.iv_add_child).setOnClickListener(v -> listener.onAddProductChild(getAdapterPosition()));
            chip.setOnClickListener(v -> listener.onBatchOrSerialClick(getAdapterPosition()));
            quantity.addTextChangedListener(this);
        }

        void bind(InvoiceDetail detail) {
            // For a null or no longer valid detail, the row keeps whatever it showed before.
            if (detail == null || !detail.isValid()) return;
            binding = true;
            name.setText(detail.getProductFullName() != null ? detail.getProductFullName() : detail.getProductName());
            // The unit price shown is the price minus the discount, and the total is the quantity
            // times that: price 100, discount 10 and quantity 3 show 90 and 270.
            price.setText(Util.formatMoney(detail.getPrice() - detail.getDiscount()));
            total.setText(Util.formatMoney(detail.getQuantity() * (detail.getPrice() - detail.getDiscount())));
            String typed = quantity.getText().toString();
            // The text is replaced only when it differs from the formatted quantity, so a row
            // being redrawn while the user types a matching value keeps that text.
            if (!Util.formatQuantity(detail.getQuantity()).equals(typed)) {
                quantity.setText(Util.formatQuantity(detail.getQuantity()));
            }
            // The chip appears only for batch-expiry or serial/IMEI products. It shows the chosen
            // serials, or a prompt fitting the product's kind.
            boolean chipShown = detail.isBatchExpireControl() || detail.isProductSerialImei();
            chip.setVisibility(chipShown ? View.VISIBLE : View.GONE);
            chip.setText(TextUtils.isEmpty(detail.getSerialNumbers()) ? context.getString(detail.isProductSerialImei()
                    ? R.string.invoice_choose_serial : R.string.invoice_choose_batch) : detail.getSerialNumbers());
            // Read-only rows lose the plus and minus buttons. The add-line button appears only on
            // master lines, and only when they are not read-only.
            int buttons = readOnly ? View.GONE : View.VISIBLE;
            itemView.findViewById(R.id.btn_increase).setVisibility(buttons);
            itemView.findViewById(R.id.btn_decrease).setVisibility(buttons);
            itemView.findViewById(R.id.iv_add_child).setVisibility(detail.isMaster() ? buttons : View.GONE);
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
            // Quantity text set during a bind is not reported back to the listener.
            if (binding || getAdapterPosition() == RecyclerView.NO_POSITION) return;
            try {
                // Commas are removed before parsing, so "1,500" is reported as 1500.
                listener.onQuantityChanged(getAdapterPosition(), Double.parseDouble(s.toString().replace(",", "")));
            } catch (NumberFormatException e) {
                // an empty or unfinished number waits for the next key
            }
        }
    }
}
