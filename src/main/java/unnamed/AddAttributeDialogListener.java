/*
 * Handles both buttons of the attribute chooser's add dialog, reading the name from the edit field
 * in the dialog's custom view. A save posts the trimmed name through the activity's api. On
 * success, it writes the returned attribute to the activity's Realm, re-queries every stored
 * attribute into activity.attributes, and redraws the adapter.
 */
package unnamed;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.ProductAttributesActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The attribute chooser's add dialog: Cancel clears the name; Save sends the new attribute's name to the server, which gives it an id; it is
 * stored and the list shows it.
 */
public final class AddAttributeDialogListener implements MaterialDialog.SingleButtonCallback {

    private final ProductAttributesActivity activity;

    public AddAttributeDialogListener(ProductAttributesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        EditText name = dialog.getCustomView().findViewById(R.id.edt_add_attr);
        // Any button other than the positive one only clears the field, so the dialog opens empty
        // the next time.
        if (which != DialogAction.POSITIVE) {
            name.setText("");
            return;
        }
        Attribute attribute = new Attribute();
        attribute.setName(name.getText().toString().trim());
        // The field is cleared before the server replies, so the typed name is gone even if the
        // save fails.
        name.setText("");
        activity.api.addProductAttributes(attribute).enqueue(new BaseApiCallback<Attribute>(activity, activity.retrofit) {
            @Override
            public void onSuccess(Attribute added, Call<Attribute> call, Response<Attribute> response) {
                // insertOrUpdate in a transaction: an attribute whose id is already stored is
                // replaced, not added twice.
                activity.realm.beginTransaction();
                activity.realm.insertOrUpdate(added);
                activity.realm.commitTransaction();
                activity.attributes = activity.realm.where(Attribute.class).findAll();
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
