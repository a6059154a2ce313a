/*
 * Singleton registry of activities, which finishProgram finishes together and then forgets.
 */
package com.fenvonix.muzu.technician.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity，退出程序时全部关闭
 *
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    /**
     * Holds strong references; entries are removed only by finishProgram.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        mActivities.add(activity);
    }

    public void finishProgram() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // Cleared after the loop, because clearing while iterating would break the for-each.
        mActivities.clear();
    }
}
