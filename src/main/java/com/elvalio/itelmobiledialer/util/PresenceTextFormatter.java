/*
 * Finds each emoticon code in a text and covers it with an ImageSpan of its drawable. The emoticon
 * list it uses also feeds the pad's icon list.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows presence notes and messages with their emoticon codes as pictures.
 */
public final class PresenceTextFormatter {

	/** The emoticons, in the order the emoticon pad shows them. */
	public static final List emoticons = Arrays.asList(new Emoticon(":)", R.drawable.emo_smile),
			new Emoticon(":(", R.drawable.emo_sad), new Emoticon(":D", R.drawable.emo_laugh),
			new Emoticon(";)", R.drawable.emo_wink), new Emoticon(":P", R.drawable.emo_tongue),
			new Emoticon("<3", R.drawable.emo_heart));

	/** The emoticons' pictures, in the same order. */
	public static final List emoticonIcons = new ArrayList();

	static {
		// Fills emoticonIcons once, at class load, index for index with emoticons.
		for (Object emoticon : emoticons) {
			emoticonIcons.add(((Emoticon) emoticon).icon);
		}
	}

	private PresenceTextFormatter() {
	}

	/** The text, with each emoticon code shown as its picture; null gives an empty text. */
	public static CharSequence format(Context context, String text) {
		SpannableString result = new SpannableString(text == null ? "" : text);
		for (Object item : emoticons) {
			Emoticon emoticon = (Emoticon) item;
			// Each search resumes after the end of the last match, so ":):)" gets two spans that
			// don't overlap. Each code is searched over the whole text in turn, in list order.
			for (int i = result.toString().indexOf(emoticon.code); i >= 0; i = result.toString()
					.indexOf(emoticon.code, i + emoticon.code.length())) {
				result.setSpan(new ImageSpan(context, emoticon.icon), i, i + emoticon.code.length(), 0);
			}
		}
		return result;
	}
}
