/*
 * Looks up the contact name for one call's number and writes it into that row's ViewHolder, using
 * the adapter's nameCache so each number is queried once, even when no contact is found.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

final class ContactNameLoader implements Runnable {
	private final String number;
	private final ViewHolder viewHolder;
	final CallLogAdapter2 adapter;
	
	ContactNameLoader(CallLogAdapter2 adapter, String number, ViewHolder viewHolder) {
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}
	@Override
	public void run() {
		String name;
		if (!adapter.nameCache.containsKey(number)) {
			name = ContactUtils
					.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, name);	
		} else {
			name = (String) adapter.nameCache.get(number);
		}
		
		// With no name, the number takes the name slot and the number slot shows the unknown
		// label.
		if (name == null || name.equals("")) {
			viewHolder.nameText.setText(number);
			viewHolder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		} else {
			viewHolder.nameText.setText(name);
			viewHolder.numberText.setText(number);
		}
	}
}
