package unnamed;

import net.teltaza.kiotviet.io.model.PrintingTemplate;

import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

/**
 * The printing templates stored from the server's getPrintingTemplate, by kind (2 invoices, 3 returns, 4 payment
 * receipts).
 */
public final class PrintingTemplateHelper {

    private PrintingTemplateHelper() {
    }

    public static List<PrintingTemplate> getTemplates(Realm realm, int kind) {
        return realm.where(PrintingTemplate.class).equalTo("type", kind).sort("id", Sort.ASCENDING).findAll();
    }
}
