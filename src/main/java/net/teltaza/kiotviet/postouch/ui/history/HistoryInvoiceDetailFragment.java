package net.teltaza.kiotviet.postouch.ui.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.InvoiceDetailInfoFragment;
import net.teltaza.kiotviet.ui.PrintBillActivity;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BillContentFormatter;
import unnamed.RealmProvider;
import unnamed.SessionManager;

/**
 * The tablet history's detail of a document (arg_invoice_id, arg_invoice_type 1 invoice, 2 order, 3 return): the
 * server's copy, or the local one when arg_data_offline is set or the server has none, shown as the detail screen's
 * info tab, with its print and (invoices and orders) share buttons. As on the phone's detail, a kind with several
 * templates lets the user pick one first, in the child dialog.
 */
public class HistoryInvoiceDetailFragment extends DialogFragment implements RealmProvider {

    /**
     * A dialog this one opens, which takes the host screen's activity and permission results: the template choice
     * before a print or a share (arg_share). The picked template's bill goes to the print screen, started through the
     * host screen, and the choice ends when that screen's result comes back.
     */
    public static class ChildDialog extends DialogFragment {
        static final int REQUEST_BILL = 1031;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            HistoryInvoiceDetailFragment detail = (HistoryInvoiceDetailFragment) requireParentFragment();
            boolean share = requireArguments().getBoolean("arg_share");
            RealmResults<PrintingTemplate> templates = detail.realm.where(PrintingTemplate.class)
                    .equalTo("type", BillContentFormatter.getTemplateType(detail.invoice)).findAll();
            List<String> names = new ArrayList<>();
            for (PrintingTemplate template : templates) names.add(template.getName());
            ListView list = new ListView(requireContext());
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener((parent, view, position, id) -> {
                BillContentFormatter.pickedTemplateId = templates.get(position).getId();
                requireActivity().startActivityForResult(detail.billIntent(share), REQUEST_BILL);
            });
            return new AlertDialog.Builder(requireContext()).setTitle(share ? R.string.share : R.string.print)
                    .setView(list).setNegativeButton(R.string.cancel, null).create();
        }

        public void onHostActivityResult(int requestCode, Intent data) {
            if (requestCode == REQUEST_BILL) dismiss();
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
        view.findViewById(R.id.btn_print).setOnClickListener(v -> bill(false));
        view.findViewById(R.id.btn_share).setOnClickListener(v -> bill(true));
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
        view.findViewById(R.id.btn_share).setVisibility(invoiceType == 1 || invoiceType == 2 ? View.VISIBLE : View.GONE);
        getChildFragmentManager().beginTransaction().replace(R.id.detail_container, new InvoiceDetailInfoFragment()).commitNow();
    }

    /**
     * The document's bill goes to the print screen, to print or to share, after the choice of several templates when
     * the settings ask for it.
     */
    private void bill(boolean share) {
        if (SessionManager.getSettings(realm).getChooseTemplateBeforePrint()
                && BillContentFormatter.hasMultipleTemplates(realm, invoice)) {
            Bundle args = new Bundle();
            args.putBoolean("arg_share", share);
            childDialog = new ChildDialog();
            childDialog.setArguments(args);
            childDialog.show(getChildFragmentManager(), "ChildDialog");
        } else {
            startActivity(billIntent(share));
        }
    }

    /** The print screen with the document's bill, which shares it at once when share, as the phone's detail does. */
    Intent billIntent(boolean share) {
        Intent intent = new Intent(requireContext(), PrintBillActivity.class);
        intent.putExtra("arg_from_history", true);
        intent.putExtra("arg_bill_content", BillContentFormatter.format(requireContext(), realm, invoice, null, null, null, false, null));
        intent.putExtra("arg_print_invoice_code", invoice.getCode());
        if (share) {
            intent.putExtra("arg_share_invoice_image", true);
            intent.putExtra("arg_is_print_preview_allow", SessionManager.getPrivilege(realm).isInvoice_RepeatPrint());
            intent.putExtra("arg_is_share_allow", true);
        } else {
            intent.putExtra("arg_print_type", invoiceType == 2 ? 1 : invoiceType == 3 ? 3 : 0);
            intent.putExtra("arg_is_share_allow", invoiceType != 3);
        }
        return intent;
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
