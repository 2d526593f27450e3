package com.elvalio.itelmobiledialer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's part of LocalActivityManager under Robolectric, where the real one
 * cannot start embedded activities: it builds each child with Robolectric, makes the host its
 * parent, resumes it and hands back its window.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, Activity> children = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity child = children.get(id);
		if (child == null) {
			Activity host = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent)
					.create();
			child = controller.get();
			shadowOf(child).setParent(host);
			controller.start().postCreate(null).resume();
			children.put(id, child);
		}
		current = child;
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
