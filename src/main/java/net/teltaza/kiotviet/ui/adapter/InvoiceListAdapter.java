/*
 * Turns a list of documents into rows for a RecyclerView with a sticky-header layout manager.
 * buildRows walks the list in the given order and inserts a header row each time a document's day,
 * the first ten characters of its date, differs from the previous document's. Documents of one day
 * therefore get a single header only if they arrive next to each other. isStickyHeader decides
 * both the view type and which rows stay pinned. The dialog constructor fills items instead, and
 * items then replaces rows completely, with no headers.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.StickyHeadersLinearLayoutManager;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.InvoiceItemListener;

/**
 * The history's documents (invoices, orders, returns, payment receipts), newest first, under a header row for each day.
 */
public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.Holder>
        implements StickyHeadersLinearLayoutManager.StickyHeaders {

    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to pick the header or
     * the document layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** A day's header (invoice null) or a document. */
    public static class Row {
        public String header;
        public InvoiceInterface invoice;

        Row(String header, InvoiceInterface invoice) {
            this.header = header;
            this.invoice = invoice;
        }
    }

    private final Context context;
    private final InvoiceItemListener listener;
    /**
     * Replaced by a new list on each buildRows; it is read only while items is null.
     */
    public List<Row> rows = new ArrayList<>();
    /** The documents the rows were built from. */
    public List<InvoiceInterface> source;
    /** Rows built from a search's results rather than from the whole list. */
    public boolean filtered;
    /** The list dialog's documents, one row each without day headers (InvoiceListDialogFragment), or null. */
    public List<InvoiceInterface> items;

    /**
     * Builds the dated rows at once; items stays null, so rows drive the count and the binding.
     */
    public InvoiceListAdapter(Context context, Realm realm, List<InvoiceInterface> invoices, InvoiceItemListener listener) {
        this.context = context;
        this.listener = listener;
        setData(invoices);
    }

    /** A flat list of orders (listType 1) or invoices, as the list dialog pages them in. */
    public InvoiceListAdapter(Context context, List<InvoiceInterface> invoices, InvoiceItemListener listener, int listType) {
        this.context = context;
        this.listener = listener;
        // With items set and rows left empty, every position reads from items and no header row
        // exists; source stays null.
        this.items = invoices;
    }

    /**
     * Keeps the list as source, rebuilds rows and redraws everything; items is left alone, so on a
     * dialog adapter the rebuilt rows are not shown.
     */
    public void setData(List<InvoiceInterface> invoices) {
        source = invoices;
        buildRows(invoices);
        notifyDataSetChanged();
    }

    /**
     * Neither changes source nor redraws, so a caller using it directly must notify. Example: days
     * A, A, B, A give header A, two documents, header B, one document, then header A again.
     */
    public void buildRows(List<InvoiceInterface> invoices) {
        rows = new ArrayList<>();
        String day = null;
        for (InvoiceInterface invoice : invoices) {
            String date = dateOf(invoice);
            // A null date, or one shorter than ten characters, counts as the empty day, so such
            // documents gather under an empty header.
            String rowDay = date != null && date.length() >= 10 ? date.substring(0, 10) : "";
            // day starts null, so the first document gets a header even when its day is empty.
            if (!rowDay.equals(day)) {
                rows.add(new Row(rowDay, null));
                day = rowDay;
            }
            rows.add(new Row(null, invoice));
        }
    }

    /** The document's date as the server writes it: the return date of a return, else the purchase date. */
    public static String dateOf(InvoiceInterface invoice) {
        // A return with a return date uses it; an invoice without a purchase date falls back to
        // its created date; anything else gives its purchase date, which may be null.
        if (invoice instanceof ReturnOnline && ((ReturnOnline) invoice).getReturnDate() != null) {
            return ((ReturnOnline) invoice).getReturnDate();
        }
        if (invoice.getPurchaseDate() == null && invoice instanceof InvoiceOnline) return ((InvoiceOnline) invoice).getCreatedDate();
        return invoice.getPurchaseDate();
    }

    /**
     * Returns null for any other type; the bind then shows the default customer name.
     */
    public static String customerOf(InvoiceInterface invoice) {
        if (invoice instanceof InvoiceOnline) return ((InvoiceOnline) invoice).getCustomerName();
        if (invoice instanceof OrderOnline) return ((OrderOnline) invoice).getCustomerName();
        if (invoice instanceof ReturnOnline) return ((ReturnOnline) invoice).getCustomerName();
        if (invoice instanceof PaymentReceiptOnline) return ((PaymentReceiptOnline) invoice).getCustomerName();
        return null;
    }

    @Override
    public boolean isStickyHeader(int position) {
        // In flat mode no position is a header; the items check comes first, so rows is not read
        // there.
        return items == null && rows.get(position).invoice == null;
    }

    @Override
    public int getItemViewType(int position) {
        return isStickyHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : rows.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_history_header : R.layout.item_history_invoice;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A flat item is wrapped in a temporary Row so both modes share the code below.
        Row row = items != null ? new Row(null, items.get(position)) : rows.get(position);
        if (row.invoice == null) {
            String day = row.header;
            // A ten-character day in year-month-day form is shown as characters 8–9, then 5–6,
            // then 0–3, giving day/month/year; any other length, such as the empty day, is shown
            // as it is.
            holder.header.setText(day.length() == 10 ? day.substring(8) + "/" + day.substring(5, 7) + "/" + day.substring(0, 4) : day);
            return;
        }
        InvoiceInterface invoice = row.invoice;
        String date = dateOf(invoice);
        String customer = customerOf(invoice);
        holder.code.setText(invoice.getCode());
        // Shows characters 11–15, the hour and minute when the time follows the day and a
        // separator; a shorter date shows nothing.
        holder.time.setText(date != null && date.length() >= 16 ? date.substring(11, 16) : "");
        holder.customer.setText(customer == null || customer.isEmpty() ? context.getString(R.string.customer_default_name) : customer);
        holder.total.setText(Util.formatMoney(invoice.getTotal()));
        // The position is read when the click happens, so it stays correct after rows move.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        // Returning false leaves the touch unconsumed, so the listener can hide the keyboard and
        // the click still fires.
        holder.itemView.setOnTouchListener((v, event) -> {
            listener.onItemHideKeyboard(v, holder.getAdapterPosition());
            return false;
        });
    }

    /**
     * One holder serves both layouts; views that a layout lacks come back null from findViewById,
     * and the bind never touches them for that type.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView code;
        final TextView time;
        final TextView customer;
        final TextView total;

        Holder(View view) {
            super(view);
            header = view.findViewById(R.id.tv_header);
            code = view.findViewById(R.id.tv_code);
            time = view.findViewById(R.id.tv_time);
            customer = view.findViewById(R.id.tv_customer);
            total = view.findViewById(R.id.tv_total);
        }
    }
}
