// Stand-in for the date-range picker library com.borax12.materialdaterangepicker (not served by the registries):
// a dialog with the platform's two date pickers, a start and an end date, that hands both to onDateSet.
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * newInstance stores the start and end dates, and the dialog copies them into its pickers only
 * when it is built, so setStartTitle and setEndTitle must be called before it is shown. OK reads
 * both pickers back. Cancel goes through onCancel to the cancel listener, and with dismissOnPause
 * set the dialog closes whenever the screen pauses.
 */
public class DatePickerDialog extends DialogFragment {

    /** Told the picked range; months count from 0, as Calendar's do. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callback;
    private DialogInterface.OnCancelListener onCancelListener;
    private final int[] start = new int[3];
    private final int[] end = new int[3];
    private String startTitle = "From";
    private String endTitle = "To";
    private boolean dismissOnPause;
    public DatePicker startPicker;
    public DatePicker endPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int month, int day) {
        return newInstance(callback, year, month, day, year, month, day);
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int month, int day,
                                               int yearEnd, int monthEnd, int dayEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.start[0] = year;
        dialog.start[1] = month;
        dialog.start[2] = day;
        dialog.end[0] = yearEnd;
        dialog.end[1] = monthEnd;
        dialog.end[2] = dayEnd;
        return dialog;
    }

    public void setStartTitle(String title) {
        startTitle = title;
    }

    public void setEndTitle(String title) {
        endTitle = title;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void dismissOnPause(boolean dismiss) {
        dismissOnPause = dismiss;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        startPicker = addPicker(content, startTitle, start);
        endPicker = addPicker(content, endTitle, end);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onDateSet(this,
                        startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                        endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> onCancel(d))
                .create();
    }

    private DatePicker addPicker(LinearLayout content, String title, int[] date) {
        TextView label = new TextView(getActivity());
        label.setText(title);
        label.setPadding(32, 16, 32, 0);
        content.addView(label);
        DatePicker picker = new DatePicker(getActivity());
        picker.updateDate(date[0], date[1], date[2]);
        content.addView(picker);
        return picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
