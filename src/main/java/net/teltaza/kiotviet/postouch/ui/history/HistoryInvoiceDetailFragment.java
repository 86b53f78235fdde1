package net.teltaza.kiotviet.postouch.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.InvoiceDetailInfoFragment;
import net.teltaza.kiotviet.ui.PrintBillActivity;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BillContentFormatter;
import unnamed.RealmProvider;

/**
 * The tablet history's detail of a document (arg_invoice_id, arg_invoice_type 1 invoice, 2 order, 3 return): the
 * server's copy, or the local one when arg_data_offline is set or the server has none, shown as the detail screen's
 * info tab, with its print button.
 */
public class HistoryInvoiceDetailFragment extends DialogFragment implements RealmProvider {

    /** A dialog this one opens, which takes the host screen's activity and permission results. */
    public static class ChildDialog extends DialogFragment {
        public void onHostActivityResult(int requestCode, Intent data) {
        }

        public void onHostPermissionsResult(int requestCode, int[] grantResults) {
        }
    }

    public ChildDialog childDialog;
    public InvoiceInterface invoice;
    private Realm realm;
    private long invoiceId;
    private int invoiceType;
    private Call<? extends InvoiceInterface> call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        invoiceId = requireArguments().getLong("arg_invoice_id");
        invoiceType = requireArguments().getInt("arg_invoice_type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_invoice_detail, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_print).setOnClickListener(v -> print());
        if (requireArguments().getBoolean("arg_data_offline", true)) {
            show(view, local());
        } else {
            AppApi api = ApiClientFactory.createRetrofit(requireContext(), false).create(AppApi.class);
            if (invoiceType == 2) {
                load(view, api.getOrderOnLineDetail(invoiceId));
            } else if (invoiceType == 3) {
                load(view, api.getReturnDetail(invoiceId));
            } else {
                load(view, api.getInvoiceOnLineDetail(invoiceId));
            }
        }
        return view;
    }

    private <T extends InvoiceInterface> void load(View view, Call<T> request) {
        call = request;
        request.enqueue(new BaseApiCallback<T>(requireContext()) {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                super.onResponse(c, response);
                if (isAdded()) show(view, response.isSuccessful() && response.body() != null ? response.body() : local());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                super.onFailure(c, t);
                if (isAdded() && !c.isCanceled()) show(view, local());
            }
        });
    }

    /** The document as this device keeps it. */
    private InvoiceInterface local() {
        if (invoiceType == 2) return realm.where(OrderOnline.class).equalTo("id", invoiceId).findFirst();
        if (invoiceType == 3) return realm.where(ReturnOnline.class).equalTo("id", invoiceId).findFirst();
        return realm.where(InvoiceOnline.class).equalTo("id", invoiceId).findFirst();
    }

    private void show(View view, InvoiceInterface document) {
        invoice = document;
        if (document == null) return;
        ((TextView) view.findViewById(R.id.tv_title)).setText(document.getCode());
        view.findViewById(R.id.btn_print).setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.detail_container, new InvoiceDetailInfoFragment()).commitNow();
    }

    /** The document's bill goes to the print screen. */
    private void print() {
        Intent intent = new Intent(requireContext(), PrintBillActivity.class);
        intent.putExtra("arg_print_type", invoiceType == 2 ? 1 : invoiceType == 3 ? 3 : 0);
        intent.putExtra("arg_from_history", true);
        intent.putExtra("arg_bill_content", BillContentFormatter.format(requireContext(), realm, invoice, null, null, null, false, null));
        intent.putExtra("arg_is_share_allow", invoiceType != 3);
        intent.putExtra("arg_print_invoice_code", invoice.getCode());
        startActivity(intent);
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onDestroy() {
        if (call != null) call.cancel();
        realm.close();
        super.onDestroy();
    }
}
