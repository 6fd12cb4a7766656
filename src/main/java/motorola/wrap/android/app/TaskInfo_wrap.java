/*
 * Static accessors read a display id and a user id from a TaskInfo passed in; the private
 * constructor and both accessors throw a RuntimeException.
 */
package motorola.wrap.android.app;

import android.app.TaskInfo;

public class TaskInfo_wrap {
    private TaskInfo_wrap() {
        throw new RuntimeException("Stub!");
    }

    public static int getDisplayId(TaskInfo obj) {
        throw new RuntimeException("Stub!");
    }

    public static int getUserId(TaskInfo obj) {
        throw new RuntimeException("Stub!");
    }
}
