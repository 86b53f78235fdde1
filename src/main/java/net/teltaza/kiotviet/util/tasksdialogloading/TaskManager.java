package net.teltaza.kiotviet.util.tasksdialogloading;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The tasks of a long job (the branch data sync), in order, each with its state; the job reports the list as it works
 * through it, and the task popup lists it.
 */
public class TaskManager {

    public final ArrayList<Task> tasks = new ArrayList<>();

    public TaskManager(String... titles) {
        for (String title : titles) tasks.add(new Task(title, Task.State.WAITING));
    }

    /** The task at this index runs, those before it are done; an index past the last marks every task done. */
    public void start(int index) {
        for (int i = 0; i < tasks.size(); i++) {
            Task.State state = i < index ? Task.State.DONE : i == index ? Task.State.RUNNING : Task.State.WAITING;
            tasks.set(i, new Task(tasks.get(i).title, state));
        }
    }

    /** The running task failed. */
    public void fail() {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).state == Task.State.RUNNING) tasks.set(i, new Task(tasks.get(i).title, Task.State.FAILED));
        }
    }

    /** One task and its state at the time it was reported. */
    public static class Task implements Serializable {

        public enum State { WAITING, RUNNING, DONE, FAILED }

        public final String title;
        public final State state;

        public Task(String title, State state) {
            this.title = title;
            this.state = state;
        }
    }
}
