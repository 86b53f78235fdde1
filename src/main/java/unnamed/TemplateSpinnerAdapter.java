package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.teltaza.kiotviet.io.model.PrintingTemplate;

/**
 * The printing templates of a template spinner, by name: the chosen one is bold in the dropdown, and a tap on a
 * dropdown row makes it the chosen one, hands it to the callback and closes the dropdown.
 */
public class TemplateSpinnerAdapter extends ArrayAdapter<PrintingTemplate> {

    /** Told the template the user picked. */
    public interface OnTemplateSelectListener {
        void onTemplateSelected(PrintingTemplate template);
    }

    private int selectedId;
    private final OnTemplateSelectListener listener;

    public TemplateSpinnerAdapter(int selectedId, Context context, OnTemplateSelectListener listener) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, null, parent);
        PrintingTemplate template = getItem(position);
        view.setText(template.getName());
        view.setTypeface(null, template.getId() == selectedId ? Typeface.BOLD : Typeface.NORMAL);
        view.setOnClickListener(v -> {
            selectedId = template.getId();
            listener.onTemplateSelected(template);
            // the dropdown's own row click closes it
            if (parent instanceof AdapterView) ((AdapterView<?>) parent).performItemClick(v, position, position);
        });
        return view;
    }
}
