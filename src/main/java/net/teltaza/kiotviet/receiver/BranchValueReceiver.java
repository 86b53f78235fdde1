package net.teltaza.kiotviet.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;

import java.util.List;

/**
 * Hands the branch data sync's progress (GetBranchValueService2) to the screen that started it, on the thread of the
 * Handler it was made with.
 */
public class BranchValueReceiver extends ResultReceiver {

    public Callback callback;

    public BranchValueReceiver(Handler handler) {
        super(handler);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback == null) return;
        switch (resultCode) {
            case GetBranchValueService2.STATUS_START:
                callback.onStart();
                break;
            case GetBranchValueService2.STATUS_SHOW:
                callback.onShow();
                break;
            case GetBranchValueService2.STATUS_SESSION_ERROR:
                callback.onError();
                break;
            case GetBranchValueService2.STATUS_DISMISS:
                callback.onDismiss();
                break;
            case GetBranchValueService2.STATUS_TASKS:
                callback.onTasksChanged((List<TaskManager.Task>) resultData.getSerializable("arg_tasks"));
                break;
            default:
                callback.onResult(resultCode, resultData);
        }
    }

    public interface Callback {
        void onStart();

        void onShow();

        /**
         * @param status GetBranchValueService2.STATUS_RELOADED when all data was stored ("CB_ERROR" 0), or
         *               STATUS_FINISHED when the sync failed ("CB_ERROR" 1)
         */
        void onResult(int status, Bundle data);

        /** The session is no longer valid. */
        void onError();

        /** The sync's tasks, each with its state, as the sync works through them; screens without a popup skip them. */
        default void onTasksChanged(List<TaskManager.Task> tasks) {
        }

        void onDismiss();
    }
}
