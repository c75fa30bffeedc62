/*
 * Keeps a static list of SDK activities so a payment flow can be closed at once: activities
 * register themselves, can be dropped by class, and exitAppaction finishes those still running and
 * empties the list.
 */
package com.talvatia.mobile.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * sdk内activity栈
 */
public class FyActivityManager {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 移除该类的activity
	 */
	public static void removeActivity(Class<?> cls) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			// Compares exact classes, so subclasses are kept; every matching instance is removed
			// through the iterator, which avoids a concurrent-modification error.
			if (it.next().getClass().equals(cls)) {
				it.remove();
			}
		}
	}

	/**
	 * 关闭sdk内全部activity
	 */
	public static void exitAppaction() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, since removing during a for-each loop
		// would throw.
		activities.clear();
	}
}
