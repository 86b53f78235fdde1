package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a filter spinner (a type or a time range): each row shows its title, the picked row is highlighted in
 * the dropdown, and a tap on a dropdown row hands its position to the callback and closes the dropdown.
 */
public class FilterSpinnerAdapter extends BaseAdapter {

    /** Told the position of the row the user picked. */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final Activity activity;
    private final int rowLayout;
    private final int titleId;
    private final List<String> titles;
    private final List<?> extras;
    private final OnItemSelectListener listener;
    private final boolean highlightSelected;
    /** The highlighted row. */
    public int selectedPosition;

    public FilterSpinnerAdapter(Activity activity, int rowLayout, int titleId, List<String> titles, List<?> extras,
                                OnItemSelectListener listener, int selectedPosition, boolean highlightSelected) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        this.titleId = titleId;
        this.titles = titles;
        this.extras = extras;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.highlightSelected = highlightSelected;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        TextView title = view.findViewById(titleId);
        title.setText(titles.get(position));
        title.setTypeface(null, Typeface.NORMAL);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, null, parent);
        TextView title = view.findViewById(titleId);
        if (position < extras.size()) title.append(" " + extras.get(position));
        if (highlightSelected && position == selectedPosition) title.setTypeface(null, Typeface.BOLD);
        view.setOnClickListener(v -> {
            listener.onItemSelected(position);
            // the dropdown's own row click closes it
            if (parent instanceof AdapterView) ((AdapterView<?>) parent).performItemClick(v, position, position);
        });
        return view;
    }
}
