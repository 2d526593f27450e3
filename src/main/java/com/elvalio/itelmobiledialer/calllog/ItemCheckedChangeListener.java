/*
 * Keeps the selected id list in step with row check boxes. The list is the one held by the page's
 * fragment, so ticks are seen by the page without copying.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps the page's selected call ids in step with the row check boxes.
 */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final ArrayList selectedIds;

	ItemCheckedChangeListener(CallLogAdapter adapter) {
		this.selectedIds = adapter.fragment.selectedIds;
	}

	ItemCheckedChangeListener(CallLogAdapter2 adapter) {
		this.selectedIds = adapter.fragment.selectedIds;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The row's holder is the tag of the row view that holds the check box.
		View row = (View) button.getParent();
		// Climbs until it reaches a view with a tag; some ancestor of the box must hold the row's
		// holder.
		while (row.getTag() == null) {
			row = (View) row.getParent();
		}
		Object holder = row.getTag();
		// Declared as Long so remove takes the object overload and removes the id, not an index.
		Long id = holder instanceof ViewHolder ? ((ViewHolder) holder).callId
				: ((CallLogViewHolder) holder).id;
		// Removing first keeps each id at most once; ticking an already ticked row leaves one
		// entry.
		selectedIds.remove(id);
		if (isChecked) {
			selectedIds.add(id);
		}
	}
}
