package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import androidx.appcompat.app.AlertDialog;

import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.Retailer;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Makes the text of a bill for the receipt printer: the branch's print template of the document's kind (as
 * AppApi.getPrintingTemplate gives them) with its {Field} marks filled in, or the plain template R.string.bill_template.
 */
public final class BillContentFormatter {

    /** The kinds of print templates. */
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_INVOICE = 2;
    public static final int TYPE_RETURN = 3;
    public static final int TYPE_PAYMENT = 4;
    public static final int TYPE_DELIVERY = 10;

    /** The printer's characters a line. */
    private static final int WIDTH = 32;

    /** The template the user picked for the bill being made, 0 for none; the print screen clears it. */
    public static int pickedTemplateId;

    /** Told of the template that the user picked. */
    public interface TemplateCallback {
        void onTemplateSelected(PrintingTemplate template);
    }

    private BillContentFormatter() {
    }

    /**
     * Lets the user pick one of the kind's templates, which then prints the bill of that kind; onCancel runs on the
     * dialog's cancel button. When the settings do not ask for the choice before printing, no dialog shows (null).
     */
    public static MaterialDialog showTemplateDialog(Activity activity, Realm realm, int type, String title,
                                                    TemplateCallback onPicked, MaterialDialog.SingleButtonCallback onCancel) {
        // without the settings' choice before printing, the template they chose prints
        if (!SessionManager.getSettings(realm).getChooseTemplateBeforePrint()) {
            onPicked.onTemplateSelected(null);
            return null;
        }
        RealmResults<PrintingTemplate> templates = realm.where(PrintingTemplate.class).equalTo("type", type).findAll();
        List<String> names = new ArrayList<>();
        for (PrintingTemplate template : templates) names.add(template.getName());
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(title).customView(list, false)
                .negativeText(R.string.cancel).onNegative(onCancel).show();
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            pickedTemplateId = templates.get(position).getId();
            onPicked.onTemplateSelected(templates.get(position));
        });
        return dialog;
    }

    public static MaterialDialog showTemplateDialog(Activity activity, Realm realm, InvoiceInterface invoice, String title,
                                                    TemplateCallback onPicked, MaterialDialog.SingleButtonCallback onCancel) {
        return showTemplateDialog(activity, realm, getTemplateType(invoice), title, onPicked, onCancel);
    }

    /** Lets the user pick the delivery template (or, without a delivery, the document's) that prints the document. */
    public static MaterialDialog showDeliveryTemplateDialog(Activity activity, Realm realm, InvoiceInterface invoice,
                                                            TemplateCallback onPicked, MaterialDialog.SingleButtonCallback onCancel,
                                                            boolean hasDelivery) {
        return showTemplateDialog(activity, realm, hasDelivery ? TYPE_DELIVERY : getTemplateType(invoice),
                activity.getString(R.string.title_print_delivery), onPicked, onCancel);
    }

    /** The kind of template that prints the document. */
    public static int getTemplateType(InvoiceInterface invoice) {
        return invoice instanceof OrderOnline ? TYPE_ORDER : invoice instanceof ReturnOnline ? TYPE_RETURN
                : invoice instanceof PaymentReceiptOnline ? TYPE_PAYMENT : TYPE_INVOICE;
    }

    /** More than one template of the kind is stored, so the user picks one. */
    public static boolean hasMultipleTemplatesForType(Realm realm, int type) {
        return realm.where(PrintingTemplate.class).equalTo("type", type).count() > 1;
    }

    public static boolean hasMultipleTemplates(Realm realm, InvoiceInterface invoice) {
        return hasMultipleTemplatesForType(realm, getTemplateType(invoice));
    }

    /**
     * The bill of an invoice, order or return, or its delivery note when printDelivery.
     *
     * @param order  the order the document is made from (or the order itself), whose code the bill names
     * @param qrcode the mini-app's payment code, which the plain printer leaves out
     */
    public static String format(Context context, Realm realm, InvoiceInterface invoice, Object unusedDetails,
                                OrderOnline order, Object unusedReturn, boolean printDelivery, Object qrcode) {
        if (invoice == null) return null;
        int type = printDelivery ? TYPE_DELIVERY : getTemplateType(invoice);
        Map<String, String> fields = header(context, realm, type, invoice.getCode(), invoice.getPurchaseDate(),
                invoice.getCustomerId());
        StringBuilder lines = new StringBuilder();
        if (invoice instanceof InvoiceOnline) {
            for (InvoiceDetailOnline d : ((InvoiceOnline) invoice).getInvoiceDetails()) {
                line(lines, d.getProductName(), d.getQuantity(), d.getPrice() - d.getDiscount());
            }
        } else if (invoice instanceof OrderOnline) {
            OrderOnline o = (OrderOnline) invoice;
            for (OrderDetailOnline d : o.getOrderDetails()) {
                line(lines, d.getProductName(), d.getQuantity(), d.getPrice() - d.getDiscount());
            }
            // the order being edited has its lines in the working list
            if (o.getOrderDetails().isEmpty()) {
                for (OrderDetail d : o.getOrderDetailsTemp()) {
                    line(lines, d.getProductName(), d.getQuantity(), d.getPrice() - d.getDiscount());
                }
            }
        } else if (invoice instanceof ReturnOnline) {
            for (ReturnDetail d : ((ReturnOnline) invoice).getReturnDetails()) {
                line(lines, d.getProductName(), d.getQuantity(), d.getSellPrice());
            }
        }
        fields.put("Chi_Tiet", lines.toString());
        if (order != null && order != invoice && order.getCode() != null) {
            fields.put("Don_Dat_Hang", context.getString(R.string.bill_from_order, order.getCode()) + "\n");
        }
        StringBuilder totals = new StringBuilder();
        total(totals, context.getString(R.string.bill_sub_total), invoice.getSubTotal());
        if (invoice.getDiscount() != 0) total(totals, context.getString(R.string.bill_discount), invoice.getDiscount());
        if (invoice.getSurcharge() != 0) total(totals, context.getString(R.string.bill_surcharge), invoice.getSurcharge());
        total(totals, context.getString(R.string.bill_total), invoice.getTotal());
        fields.put("Tong", totals.toString());
        DeliveryDetail delivery = invoice.getDeliveryDetail();
        if (printDelivery && delivery != null) {
            fields.put("Giao_Hang", context.getString(R.string.bill_delivery, text(delivery.getReceiver()),
                    text(delivery.getContactNumber()), text(delivery.getAddress())) + "\n");
        }
        return fill(realm, type, context.getString(R.string.bill_template), fields);
    }

    /** The invoice can be printed: it is stored with its lines. */
    public static boolean hasContent(Realm realm, InvoiceOnline invoice) {
        return invoice != null && !invoice.getInvoiceDetails().isEmpty();
    }

    /** Lets the user pick the delivery template (or, without a delivery, the invoice's) that prints the invoice. */
    public static MaterialDialog showDeliveryPrint(Activity activity, Realm realm, InvoiceOnline invoice,
                                                   TemplateCallback onPicked, MaterialDialog.SingleButtonCallback onCancel,
                                                   boolean hasDelivery) {
        return showTemplateDialog(activity, realm, hasDelivery ? TYPE_DELIVERY : TYPE_INVOICE,
                activity.getString(R.string.title_print_delivery), onPicked, onCancel);
    }

    /** The receipt of a customer's payment. */
    public static String formatPaymentReceipt(Context context, Realm realm, PaymentReceiptOnline receipt) {
        if (receipt == null) return null;
        Map<String, String> fields = header(context, realm, TYPE_PAYMENT, receipt.getCode(), receipt.getTransDate(),
                receipt.getCustomerId());
        StringBuilder totals = new StringBuilder();
        total(totals, context.getString(R.string.bill_paid), receipt.getAmount());
        Customer customer = realm.where(Customer.class).equalTo("id", receipt.getCustomerId()).findFirst();
        if (customer != null) total(totals, context.getString(R.string.bill_debt), customer.getDebt());
        fields.put("Tong", totals.toString());
        return fill(realm, TYPE_PAYMENT, context.getString(R.string.bill_template), fields);
    }

    private static Map<String, String> header(Context context, Realm realm, int type, String code, String date,
                                              long customerId) {
        Map<String, String> fields = new LinkedHashMap<>();
        Retailer retailer = SessionManager.getRetailer(realm);
        Branch branch = SessionManager.getBranch(context, realm);
        fields.put("Ten_Cua_Hang", retailer == null ? "" : text(retailer.getName()));
        fields.put("Chi_Nhanh", branch == null ? "" : text(branch.getName()) + "\n" + text(branch.getAddress()));
        fields.put("Tieu_De", context.getString(type == TYPE_ORDER ? R.string.bill_title_order
                : type == TYPE_RETURN ? R.string.bill_title_return : type == TYPE_PAYMENT ? R.string.bill_title_payment
                : type == TYPE_DELIVERY ? R.string.bill_title_delivery : R.string.bill_title_invoice));
        fields.put("Ma_Chung_Tu", text(code));
        fields.put("Ngay", date == null ? "" : date.replace('T', ' ').replaceFirst("(:\\d\\d)(\\.\\d+)?$", "$1"));
        Customer customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
        fields.put("Khach_Hang", customer != null && customerId != 0 ? customer.getName(context)
                : context.getString(R.string.customer_default_name));
        fields.put("Chi_Tiet", "");
        fields.put("Don_Dat_Hang", "");
        fields.put("Giao_Hang", "");
        return fields;
    }

    /**
     * The picked template, else for an invoice or a return the one the settings chose, else the first stored one of the
     * kind, or the plain one, with each {Field} filled.
     */
    private static String fill(Realm realm, int type, String plain, Map<String, String> fields) {
        AppConfig config = SessionManager.getSettings(realm);
        int chosen = type == TYPE_INVOICE ? config.getDefaultInvoicePrintingTemplate()
                : type == TYPE_RETURN ? config.getDefaultReturnPrintingTemplate() : 0;
        PrintingTemplate template = null;
        for (int id : new int[]{pickedTemplateId, chosen}) {
            if (template == null) template = realm.where(PrintingTemplate.class).equalTo("type", type).equalTo("id", id).findFirst();
        }
        if (template == null) template = realm.where(PrintingTemplate.class).equalTo("type", type).findFirst();
        String content = template != null && template.getContent() != null ? template.getContent() : plain;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            content = content.replace("{" + field.getKey() + "}", field.getValue());
        }
        return content;
    }

    private static void line(StringBuilder out, String name, double quantity, double price) {
        out.append(text(name)).append('\n');
        String amount = Util.formatMoney(quantity * price);
        String each = "  " + Util.formatQuantity(quantity) + " x " + Util.formatMoney(price);
        out.append(each).append(pad(WIDTH - each.length() - amount.length())).append(amount).append('\n');
    }

    private static void total(StringBuilder out, String label, double value) {
        String amount = Util.formatMoney(value);
        out.append(label).append(pad(WIDTH - label.length() - amount.length())).append(amount).append('\n');
    }

    private static String pad(int n) {
        return " ".repeat(Math.max(1, n));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
