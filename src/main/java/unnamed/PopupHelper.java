package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;

import java.util.List;

/**
 * The branch data sync's task popup: a dialog over the screen that lists the sync's tasks, each with its state, as
 * the sync reports them. It shows while a task runs and closes once none runs (all done, or one failed).
 */
public class PopupHelper {

    private static final int[] STATES = {R.string.sync_task_waiting, R.string.sync_task_running,
            R.string.sync_task_done, R.string.sync_task_failed};

    private final Activity activity;
    public final LinearLayout taskList;
    public final AlertDialog dialog;

    public PopupHelper(Activity activity, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        this.activity = activity;
        taskList = new LinearLayout(activity);
        taskList.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);
        taskList.setPadding(padding * 2, padding, padding * 2, padding);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_sync_tasks)
                .setView(taskList)
                .setCancelable(cancelable)
                .setOnCancelListener(onCancelListener)
                .create();
    }

    public void onTasksChanged(List<TaskManager.Task> tasks) {
        taskList.removeAllViews();
        boolean running = false;
        for (TaskManager.Task task : tasks) {
            TextView row = new TextView(activity);
            String state = activity.getString(STATES[task.state.ordinal()]);
            row.setText(activity.getString(R.string.sync_task_state, task.title, state));
            taskList.addView(row);
            running |= task.state == TaskManager.Task.State.RUNNING;
        }
        if (running && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        } else if (!running && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
