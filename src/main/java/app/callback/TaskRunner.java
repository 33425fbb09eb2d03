/*
 * Declares a runner that accepts a Task producing an Object and returns an Object.
 */
package app.callback;

public interface TaskRunner {
    Object run(Task task);

    interface Task {
        Object execute();
    }
}
