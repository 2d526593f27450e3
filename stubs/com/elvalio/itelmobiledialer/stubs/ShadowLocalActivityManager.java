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
 * parent, resumes it and hands back its window; the host's pause, stop, resume and destroy reach
 * every child.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;
	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = children.get(id);
		// An id already started keeps its first activity and ignores the new intent, unlike
		// Android's LocalActivityManager, which destroys that activity and starts a new one when
		// the intent differs.
		if (controller == null) {
			Activity host = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			controller = Robolectric.buildActivity(screen, intent).create();
			shadowOf(controller.get()).setParent(host);
			controller.start().postCreate(null).resume();
			children.put(id, controller);
			states.put(controller, RESUMED);
		}
		current = controller.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	/** The host's lifecycle, passed on to every child as the host does. */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			if (states.get(child) == RESUMED) {
				child.pause();
				states.put(child, PAUSED);
			}
		}
	}

	@Implementation
	protected void dispatchStop() {
		dispatchPause(false);
		for (ActivityController<? extends Activity> child : children.values()) {
			if (states.get(child) == PAUSED) {
				child.stop();
				states.put(child, STOPPED);
			}
		}
	}

	@Implementation
	protected void dispatchResume() {
		for (ActivityController<? extends Activity> child : children.values()) {
			if (states.get(child) == STOPPED) {
				child.restart().start();
			}
			if (states.get(child) != RESUMED) {
				child.resume();
				states.put(child, RESUMED);
			}
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchStop();
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
		states.clear();
	}
}
