/*
 * Shows a popup with copy, delete and forward buttons for a message. The constructor inflates the
 * layout, sizes the window to its content, makes it focusable and closable by a touch outside, and
 * gives each button a listener that receives this popup. The context, buttons, content view and
 * CallManager instance are fields, so those listeners can reach them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.data.CallManager;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

public final class MessageOptionsPopup extends PopupWindow {
	
	public  Context context;
	public  Button copyButton;
	public  Button deleteButton;
	public  Button forwardButton;
			CallManager database;
	public View contentView;
	
	public MessageOptionsPopup(Context context) {
		super(context);
		this.context = context;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
		setContentView(contentView);
		database = CallManager.getInstance(this.context);
		
		copyButton = (Button) contentView.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView.findViewById(R.id.im_popup_me_forward_textview);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// An empty background drawable is set because on older Android versions a PopupWindow
		// without a background does not close when touched outside.
		setBackgroundDrawable(new BitmapDrawable());
		this.copyButton.setOnClickListener(new CopyOptionClickListener(this));
		this.deleteButton.setOnClickListener(new DeleteOptionClickListener(this));
		this.forwardButton.setOnClickListener(new ForwardOptionClickListener(this));
	}

}
