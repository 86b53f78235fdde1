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

import net.teltaza.kiotviet.io.model.UnpaidInvoice;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import io.realm.Realm;
import io.realm.RealmResults;
import unnamed.DateUtil;

/**
 * The customer's unpaid invoices of the payment screen. Each redraw of the whole list (notifyDataSetChanged) puts the
 * amount the customer pays (moneyFromCustomer) on the invoices in their order, the oldest first, each up to its rest;
 * the amount of a row can then be edited, up to its rest and to what the other rows leave of the amount. The amounts
 * are written to UnpaidInvoice.moneyPay.
 */
public class InvoiceUnpaidAdapter extends RecyclerView.Adapter<InvoiceUnpaidAdapter.Holder> {

    public double moneyFromCustomer;
    public RealmResults<UnpaidInvoice> invoices;
    private final Context context;
    private final View.OnClickListener onItemClick;
    private final boolean readOnly;
    private final Realm realm;

    public InvoiceUnpaidAdapter(Context context, RealmResults<UnpaidInvoice> invoices, View.OnClickListener onItemClick,
                                boolean readOnly, Realm realm) {
        this.context = context;
        this.invoices = invoices;
        this.onItemClick = onItemClick;
        this.readOnly = readOnly;
        this.realm = realm;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                allocate();
            }
        });
    }

    /** Puts moneyFromCustomer on the invoices in their order, each up to its rest. */
    void allocate() {
        double rest = moneyFromCustomer;
        realm.beginTransaction();
        for (UnpaidInvoice invoice : invoices) {
            double pay = Math.max(0, Math.min(rest, invoice.getUnPaid()));
            invoice.setMoneyPay(pay);
            rest -= pay;
        }
        realm.commitTransaction();
    }

    /** Puts the typed amount on the row's invoice, up to its rest and to what the other invoices leave of the amount. */
    void onAmountTyped(Holder holder, Editable text) {
        UnpaidInvoice invoice = invoices.get(holder.getAdapterPosition());
        double typed;
        try {
            typed = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(Util.removeThousandSeparator(text.toString()));
        } catch (NumberFormatException e) {
            typed = invoice.getMoneyPay();
        }
        double others = invoices.sum("moneyPay").doubleValue() - invoice.getMoneyPay();
        double pay = Math.max(0, Math.min(typed, Math.min(invoice.getUnPaid(), moneyFromCustomer - others)));
        if (pay != invoice.getMoneyPay()) {
            realm.beginTransaction();
            invoice.setMoneyPay(pay);
            realm.commitTransaction();
        }
        String shown = Util.formatMoney(pay);
        if (!shown.equals(text.toString())) {
            holder.moneyPay.setText(shown);
            holder.moneyPay.setSelection(shown.length());
        }
    }

    @Override
    public int getItemCount() {
        return invoices == null || !invoices.isValid() ? 0 : invoices.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_invoice_unpaid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UnpaidInvoice invoice = invoices.get(position);
        holder.code.setText(invoice.getCode());
        holder.date.setText(DateUtil.formatDate(invoice.getPurchaseDate(), DateUtil.DATE_TIME_FORMAT));
        holder.unpaid.setText(context.getString(R.string.label_unpaid_rest, Util.formatMoney(invoice.getUnPaid())));
        holder.moneyPay.removeTextChangedListener(holder.watcher);
        holder.moneyPay.setText(Util.formatMoney(invoice.getMoneyPay()));
        holder.moneyPay.setEnabled(!readOnly);
        holder.moneyPay.addTextChangedListener(holder.watcher);
        holder.itemView.setOnClickListener(onItemClick);
    }

    public class Holder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView date;
        final TextView unpaid;
        final EditText moneyPay;
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onAmountTyped(Holder.this, s);
            }
        };

        Holder(View view) {
            super(view);
            code = view.findViewById(R.id.tv_invoice_code);
            date = view.findViewById(R.id.tv_invoice_date);
            unpaid = view.findViewById(R.id.tv_invoice_unpaid);
            moneyPay = view.findViewById(R.id.edt_money_pay);
        }
    }
}
