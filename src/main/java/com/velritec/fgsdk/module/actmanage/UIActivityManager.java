/*
 * Keeps a most-recent-first list of activities. put removes any earlier entry for the activity
 * before adding it at the front, so each activity appears once. getHead returns the front entry,
 * or null when the list is empty.
 */
package com.velritec.fgsdk.module.actmanage;

import android.app.Activity;

import java.util.LinkedList;

/**
 * SDK所在的activity；最近放入的为head
 */
public class UIActivityManager {

    private static final LinkedList<Activity> activities = new LinkedList<>();

    public static synchronized void put(Activity activity) {
        activities.remove(activity);
        activities.addFirst(activity);
    }

    public static synchronized Activity getHead() {
        return activities.peekFirst();
    }
}
