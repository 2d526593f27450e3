/*
 * Fills a row's name and number texts for one phone number on the handler's thread, looking the
 * contact name up only once per number and caching the result, a null included, in the adapter's
 * nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/*
 * Depends upon CallLogAdapter
 */
final class NameLookupTask implements Runnable {
	final CallLogAdapter adapter;
	private final String number;
	private final CallLogViewHolder holder;

	NameLookupTask(CallLogAdapter adapter, String number,
			CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void run() {
		String name = null;

		if (!adapter.nameCache.containsKey(number)) {
			name = ContactUtils.getContactName(this.adapter.fragment.getActivity(), number);

			adapter.nameCache.put(number, name);
		} else {
			name = (String) adapter.nameCache.get(number);
		}

		// With no name, the number moves to the name line and the number line shows the unknown
		// string.
		if (name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
	}
}
