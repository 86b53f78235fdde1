package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.io.model.User;
import net.teltaza.kiotviet.postouch.ui.history.HistoryInvoiceDetailFragment;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceListAdapter;
import net.teltaza.kiotviet.util.Util;

import java.util.List;

import io.realm.Realm;
import unnamed.DateUtil;
import unnamed.RealmProvider;

/**
 * The info tab of a document's detail: its code, time, customer and seller, its lines, totals and payments. The
 * document is the one its screen (arg_invoice_id, arg_invoice_type) shows.
 */
public class InvoiceDetailInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_detail_info, container, false);
        InvoiceInterface invoice = shownDocument(this);
        if (invoice == null) return view;
        Realm realm = ((RealmProvider) (getParentFragment() != null ? getParentFragment() : requireActivity())).getRealm();
        String customer = InvoiceListAdapter.customerOf(invoice);
        long sellerId = invoice instanceof InvoiceOnline ? ((InvoiceOnline) invoice).getSoldById()
                : invoice instanceof OrderOnline ? ((OrderOnline) invoice).getSoldById() : 0;
        User seller = realm.where(User.class).equalTo("id", sellerId).findFirst();
        text(view, R.id.tv_code, invoice.getCode());
        text(view, R.id.tv_time, DateUtil.formatDate(InvoiceListAdapter.dateOf(invoice), DateUtil.DATE_TIME_FORMAT));
        text(view, R.id.tv_customer, customer == null || customer.isEmpty() ? getString(R.string.customer_default_name) : customer);
        text(view, R.id.tv_seller, seller == null ? "" : seller.getUserName());
        LinearLayout lines = view.findViewById(R.id.l_lines);
        List<PaymentOnline> payments = null;
        if (invoice instanceof InvoiceOnline) {
            for (InvoiceDetailOnline line : ((InvoiceOnline) invoice).getInvoiceDetails()) {
                addRow(lines, line.getProductName(), Util.formatQuantity(line.getQuantity()) + " x "
                        + Util.formatMoney(line.getPrice() - line.getDiscount()));
            }
            payments = ((InvoiceOnline) invoice).getPayments();
        } else if (invoice instanceof OrderOnline) {
            for (OrderDetailOnline line : ((OrderOnline) invoice).getOrderDetails()) {
                addRow(lines, line.getProductName(), Util.formatQuantity(line.getQuantity()) + " x "
                        + Util.formatMoney(line.getPrice() - line.getDiscount()));
            }
            payments = ((OrderOnline) invoice).getPayments();
        } else if (invoice instanceof ReturnOnline) {
            for (ReturnDetail line : ((ReturnOnline) invoice).getReturnDetails()) {
                addRow(lines, line.getProductName(), Util.formatQuantity(line.getQuantity()) + " x "
                        + Util.formatMoney(line.getSellPrice()));
            }
        }
        text(view, R.id.tv_sub_total, Util.formatMoney(invoice.getSubTotal()));
        text(view, R.id.tv_discount, Util.formatMoney(invoice.getDiscount()));
        text(view, R.id.tv_total, Util.formatMoney(invoice.getTotal()));
        LinearLayout paid = view.findViewById(R.id.l_payments);
        if (payments != null) {
            for (PaymentOnline payment : payments) addRow(paid, payment.getMethod(), Util.formatMoney(payment.getAmount()));
        }
        return view;
    }

    /** The document the fragment's screen (the phone's detail screen or the tablet's detail dialog) shows. */
    static InvoiceInterface shownDocument(Fragment fragment) {
        if (fragment.getParentFragment() instanceof HistoryInvoiceDetailFragment) {
            return ((HistoryInvoiceDetailFragment) fragment.getParentFragment()).invoice;
        }
        return ((InvoiceHistoryDetailActivity) fragment.requireActivity()).invoice;
    }

    private static void text(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private static void addRow(LinearLayout list, String label, String value) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.item_detail_row, list, false);
        ((TextView) row.findViewById(R.id.tv_label)).setText(label);
        ((TextView) row.findViewById(R.id.tv_value)).setText(value);
        list.addView(row);
    }
}
