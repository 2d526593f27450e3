/*
 * A number picker started for a result. onCreate splits the incoming list into a title and rows. A
 * row tap returns the picked number with the caller's own Action string, so a caller with several
 * requests knows which one this answers.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lets the user pick one of a contact's numbers. Takes "Action" and "ListOfNumbers" (a bundle
 * whose "PhoneList" holds the contact's name, then its numbers); returns "Return Action" (the
 * action) and "NumberPicked".
 */
public class ConfirmDialogue extends Activity implements AdapterView.OnItemClickListener {
	private List<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> phoneList = (List<String>) getIntent().getBundleExtra("ListOfNumbers")
				.getSerializable("PhoneList");
		// The first entry is always taken as the name, so a list holding only a name shows an
		// empty picker.
		setTitle(phoneList.get(0));
		// subList is a view over phoneList, so adapter positions match indexes in numbers:
		// position 0 is phoneList entry 1.
		numbers = phoneList.subList(1, phoneList.size());
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		// Action is passed back unchanged, or as null if the caller sent none.
		result.putExtra("Return Action", getIntent().getStringExtra("Action"));
		result.putExtra("NumberPicked", numbers.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
