// Stand-in for xUtils 2's ViewUtils, which no registry serves: sets the fields marked @ViewInject to
// their views and makes the methods marked @OnClick the click listeners of their views, looking the
// views up in an Activity or in a given root view.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private interface ViewFinder {
		View findViewById(int id);
	}

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		injectInto(activity, activity::findViewById);
	}

	public static void inject(Object target, View root) {
		injectInto(target, root::findViewById);
	}

	private static void injectInto(Object target, ViewFinder finder) {
		for (Class<?> type = target.getClass(); type != null && !isFramework(type); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					setField(target, field, finder.findViewById(viewInject.value()));
				}
			}
			for (Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = finder.findViewById(id);
						if (view != null) {
							view.setOnClickListener(clicked -> invoke(target, method, clicked));
						}
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void setField(Object target, Field field, View view) {
		try {
			field.setAccessible(true);
			field.set(target, view);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new IllegalStateException("cannot inject " + field + " with " + view, e);
		}
	}

	private static void invoke(Object target, Method method, View view) {
		try {
			method.setAccessible(true);
			if (method.getParameterTypes().length == 0) {
				method.invoke(target);
			} else {
				method.invoke(target, view);
			}
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot call " + method, e);
		}
	}
}
