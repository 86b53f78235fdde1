package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

/**
 * The delivery tab of a document's detail: who receives it, where, by which partner and at what price.
 */
public class InvoiceDetailDeliveryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_detail_delivery, container, false);
        InvoiceInterface invoice = InvoiceDetailInfoFragment.shownDocument(this);
        DeliveryDetail delivery = invoice == null ? null : invoice.getDeliveryDetail();
        if (delivery == null) return view;
        ((TextView) view.findViewById(R.id.tv_receiver)).setText(delivery.getReceiver());
        ((TextView) view.findViewById(R.id.tv_contact_number)).setText(delivery.getContactNumber());
        ((TextView) view.findViewById(R.id.tv_address)).setText(delivery.getAddress());
        ((TextView) view.findViewById(R.id.tv_partner)).setText(delivery.getPartnerName());
        ((TextView) view.findViewById(R.id.tv_delivery_price)).setText(Util.formatMoney(delivery.getPrice()));
        return view;
    }
}
