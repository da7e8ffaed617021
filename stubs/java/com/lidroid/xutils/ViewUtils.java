// Stand-in for xUtils 2 (not served by any registry), written for this project from its callers.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * Binds the holder's own @ViewInject fields and @OnClick / @OnItemClick / @OnRadioGroupCheckedChange
 * methods (any visibility) to the views found under a root. An id that is not found is skipped;
 * a view of the wrong type is logged and skipped, so the field stays null.
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/** Sets the activity's @ContentView layout, then binds. */
	public static void inject(Activity activity) {
		inject(activity, activity);
	}

	/** Sets the holder's @ContentView layout on the activity, then binds against the activity's views. */
	public static void inject(Object holder, Activity activity) {
		ContentView contentView = holder.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(holder, activity.getWindow().getDecorView());
	}

	public static void inject(Object holder, View root) {
		for (Field field : holder.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			View view = viewInject == null ? null : root.findViewById(viewInject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(holder, view);
			} catch (Exception e) {
				Log.e(TAG, "cannot inject " + field, e);
			}
		}
		for (Method method : holder.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
			int[] ids = onClick != null ? onClick.value() : onItemClick != null ? onItemClick.value()
					: onChecked != null ? onChecked.value() : null;
			if (ids == null) {
				continue;
			}
			method.setAccessible(true);
			Listener listener = new Listener(holder, method);
			for (int id : ids) {
				View view = root.findViewById(id);
				if (view == null) {
					continue;
				}
				try {
					if (onClick != null) {
						view.setOnClickListener(listener);
					} else if (onItemClick != null) {
						((AdapterView<?>) view).setOnItemClickListener(listener);
					} else {
						((RadioGroup) view).setOnCheckedChangeListener(listener);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "cannot bind " + method, e);
				}
			}
		}
	}

	/** Calls the annotated method with the listener's arguments. */
	private static class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,
			RadioGroup.OnCheckedChangeListener {
		private final Object holder;
		private final Method method;

		Listener(Object holder, Method method) {
			this.holder = holder;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			call(v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(parent, view, position, id);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			call(group, checkedId);
		}

		private void call(Object... args) {
			try {
				method.invoke(holder, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
