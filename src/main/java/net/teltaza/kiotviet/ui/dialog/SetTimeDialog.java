/*
 * Builds an AlertDialog with a date picker and a 24-hour time picker, preset from the millis that
 * newInstance stores in the arguments. OK writes the picked date, hour and minute (seconds 0) into
 * that Calendar and passes its millis to the host activity's onTimeSet. The cancel button, back
 * and a touch outside each call the host's onCancel once. The host activity must implement
 * Listener, or each of these casts throws ClassCastException.
 */
package net.teltaza.kiotviet.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.teltaza.kiotviet.touch.R;

import java.util.Calendar;

/**
 * Picks a date and a time, starting from the one given; the activity that shows it, a Listener, gets the choice or the
 * cancel, and dismisses the dialog.
 */
public class SetTimeDialog extends DialogFragment {

    public interface Listener {
        void onTimeSet(long timeInMillis);

        void onCancel();
    }

    public static SetTimeDialog newInstance(long timeInMillis) {
        SetTimeDialog dialog = new SetTimeDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the value survives re-creation of the fragment.
        args.putLong("arg_time", timeInMillis);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.set with six values leaves the milliseconds unchanged. A start of 10:15:30.250
        // picked as 11:00 therefore returns 11:00:00.250.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(requireArguments().getLong("arg_time"));
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_set_time, null);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        // Calendar and DatePicker both count months from 0, so the month passes straight through.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_set_time)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                    ((Listener) requireActivity()).onTimeSet(calendar.getTimeInMillis());
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> ((Listener) requireActivity()).onCancel())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for back or a touch outside. The negative button calls the listener itself and does
        // not come through here.
        super.onCancel(dialog);
        ((Listener) requireActivity()).onCancel();
    }
}
