/*
 * Builds two radio groups from string arrays and preselects the choices from selectedType and
 * selectedStatus, which the host sets before showing the dialog. It hides the invoice and order
 * choices the arguments deny. Apply reports the checked positions to the host activity, which must
 * implement Listener, and then closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import net.teltaza.kiotviet.touch.R;

/**
 * The phone history's filter: a document type (0 all, 1 invoices, 2 orders, 3 returns, 4 payment receipts) and a
 * status (0 all, 1 online, 2 offline), handed to the host screen, a Listener.
 */
public class FilterFragment extends DialogFragment {

    public interface Listener {
        void onFilterSelected(int type, int status);

        void onFilterCleared();
    }

    public int selectedType;
    public int selectedStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        // Both flags come from the fragment's arguments; requireArguments throws if none were set.
        boolean canViewInvoices = requireArguments().getBoolean("arg_can_view_invoices");
        boolean canViewOrders = requireArguments().getBoolean("arg_can_view_orders");
        RadioGroup types = view.findViewById(R.id.rg_type);
        RadioGroup statuses = view.findViewById(R.id.rg_status);
        addChoices(types, getResources().getStringArray(R.array.filter_history_invoice), selectedType);
        addChoices(statuses, getResources().getStringArray(R.array.filter_history_status), selectedStatus);
        // Children 1 and 2 are hidden but still counted, so positions keep matching the arrays.
        types.getChildAt(1).setVisibility(canViewInvoices ? View.VISIBLE : View.GONE);
        types.getChildAt(2).setVisibility(canViewOrders ? View.VISIBLE : View.GONE);
        // The cast fails unless the hosting activity implements Listener.
        Listener listener = (Listener) requireActivity();
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The checked button's index in its group is the value reported, so the order of the
            // string array defines the codes.
            selectedType = types.indexOfChild(types.findViewById(types.getCheckedRadioButtonId()));
            selectedStatus = statuses.indexOfChild(statuses.findViewById(statuses.getCheckedRadioButtonId()));
            listener.onFilterSelected(selectedType, selectedStatus);
            dismiss();
        });
        view.findViewById(R.id.btn_clear).setOnClickListener(v -> {
            // every document of every status again
            selectedType = 0;
            selectedStatus = 0;
            // The host first gets the reset filter, then the clear notice.
            listener.onFilterSelected(selectedType, selectedStatus);
            listener.onFilterCleared();
            dismiss();
        });
        return view;
    }

    /**
     * A checked index outside the array leaves no button checked.
     */
    private static void addChoices(RadioGroup group, String[] labels, int checked) {
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(group.getContext());
            // generateViewId gives each button a unique id, which is what check and
            // getCheckedRadioButtonId work with.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            // The button is added before check because RadioGroup finds the view to check by its
            // id among its children.
            group.addView(button);
            if (i == checked) group.check(button.getId());
        }
    }
}
