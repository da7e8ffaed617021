/*
 * One lazily created instance holds a Stack of live activities. BaseActivity and
 * BaseFragmentActivity push themselves in onCreate and drop themselves in onDestroy. The finish
 * methods take an activity off the stack before finishing it, so the later removeActivity from
 * onDestroy finds nothing left to remove. Class matching uses exact getClass equality, so
 * subclasses of the given class are never matched.
 */
package com.melrario.ui;

import java.util.Iterator;
import java.util.Stack;

import android.app.Activity;

/**
 * Keeps the open activities in the order they were created, so that a screen can close
 * itself, another screen, or every screen but one.
 */
public class ExtActivityManager {

	private static ExtActivityManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ExtActivityManager() {
	}

	/**
	 * Creates the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static ExtActivityManager create() {
		if (instance == null) {
			instance = new ExtActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Drops a destroyed activity without finishing it again (BaseActivity/BaseFragmentActivity
	 * onDestroy).
	 */
	void removeActivity(Activity activity) {
		// Stack.remove(Object) drops the first equal entry and does nothing when the activity is
		// absent.
		activityStack.remove(activity);
	}

	/**
	 * Finishes the activity added last, i.e. the current screen.
	 */
	public void finishActivity() {
		// On an empty stack, lastElement throws NoSuchElementException.
		finishActivity(activityStack.lastElement());
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// isFinishing prevents a second finish call on an activity that is already closing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every open activity of the given class.
	 */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
				activity.finish();
			}
		}
	}

	/**
	 * Returns the open activity of the given class, or null if there is none.
	 */
	public Activity findActivity(Class<?> cls) {
		// When several instances of the class are open, returns the earliest-added one.
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Finishes every open activity except those of the given class.
	 */
	public void clearOthersActivity(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// For example, with the stack [Main, A, B] and cls Main, A and B are removed and
			// finished, leaving [Main].
			if (!activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every open activity except those of the given class, each with the given result
	 * code, so the remaining activity receives it for the request it started.
	 */
	public void clearOthersActivity(Class<?> cls, int resultCode) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (!activity.getClass().equals(cls)) {
				it.remove();
				// setResult is called before finish so the result reaches the activity that
				// started this one.
				activity.setResult(resultCode);
				activity.finish();
			}
		}
	}
}
