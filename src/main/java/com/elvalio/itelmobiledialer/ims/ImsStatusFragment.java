/*
 * Lets the user set their own IMS presence, write a status note and change their profile picture.
 * onCreateView wires the views, restores the ticked state from the static presenceStatus, and
 * shows the owner image from the saved picture file, then the owner contact photo, then a
 * placeholder. It also registers a local "uploadComplete" receiver, which onDestroy unregisters.
 * Clicking one of the four states runs selectStatus and then postStatus, which commits the note
 * and state to the "MobileDialer" preferences and broadcasts a "changestatus" request. For a new
 * picture, openImageChooser fills imageUri and starts request 100, and onActivityResult works out
 * the chosen image and uploads it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.MediaFileUtils;
import com.elvalio.itelmobiledialer.util.PresenceTextFormatter;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements View.OnClickListener {
	/**
	 * Read from preferences in onCreateView and passed to the profile picture upload.
	 */
	private String				username;
	private String				password;
	TextView					statusText;
	private TextView			currentStateView;
	
	private CheckedTextView			availableCheck;
	private CheckedTextView			busyCheck;
	private CheckedTextView			awayCheck;
	private CheckedTextView			offlineCheck;
	
	private SharedPreferences	preferences;
	/**
	 * Static, so the value outlives this fragment and is shared by every instance. It is one of
	 * "available", "busy", "away" or "closed", or empty before any state is chosen.
	 */
	public static String				presenceStatus	= "";
	public static String				presenceNote	= "";
	
	private BroadcastReceiver	uploadReceiver;
	private ImageView			ownerImageView;
	private ViewGroup rootView = null;
	
	private LinearLayout		statusLayout;
	private String imagePath;
	
	/**
	 * Holds the check this fragment ticked last, so choosing the same state again does not untick
	 * it.
	 */
	private CheckedTextView selectedCheck = null;
	Uri imageUri;
	
	/**
	 * Lets the user take a new picture with any camera app or pick an existing image
	 */
	static void openImageChooser(ImsStatusFragment fragment) {
		try {
			// If the file cannot be created, imageUri keeps its earlier value and the camera
			// intents below receive that value as their output.
			fragment.imageUri = Uri.fromFile(MediaFileUtils.createImageFile());
		} catch (IOException e) {
			Log.e("ImsStatus", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		List cameraIntents = new ArrayList();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Makes one explicit intent per installed camera activity, and each one writes to the same
		// imageUri.
		for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			cameraIntents.add(intent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser is built around the gallery intent, and the camera intents are added as
		// initial intents so both sources appear in one list.
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) cameraIntents.toArray(new Parcelable[0]));
		// Request code 100 is the value onActivityResult checks.
		fragment.startActivityForResult(chooserIntent, 100);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
		// Uses the same preferences file that postStatus writes to.
		preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		
		statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
		currentStateView = (TextView) rootView.findViewById(R.id.ims_status_current_state);
		availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);
		busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);
		awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);
		offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);
		
		// An empty or unknown status leaves all four checks unticked and the current-state label
		// unchanged.
		if (presenceStatus.equals("available")) {
			selectStatus((R.id.ims_status_available_chek));
		} else if (presenceStatus.equals("busy")) {
			selectStatus((R.id.ims_status_busy_chek));
		} else if (presenceStatus.equals("away")) {
			selectStatus((R.id.ims_status_away_chek));
		} else if (presenceStatus.equals("closed")) {
			selectStatus((R.id.ims_status_offline_chek));
		}
		
		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);
		// The note shown comes from the saved preference, not from the static presenceNote.
		statusText.setText(PresenceTextFormatter.format(getActivity(), preferences.getString("presence_note", "")));
		
		ownerImageView = (ImageView) rootView.findViewById(R.id.ownerImage);
		
		// The view has not been laid out yet in onCreateView, so both sizes are 0 here.
		int height = ownerImageView.getHeight();
		int width = ownerImageView.getWidth();
		
		Bitmap img = ProfilePictureLoader.decodeBitmap(
				ProfilePictureLoader.getProfilePictureFile(getActivity(), null).getAbsolutePath(),
				height, width);
		
		if (img != null) {
			ownerImageView.setImageBitmap(img);
		} else {
			Uri profilePictureUri = ContactUtils.getOwnerPhotoUri(getActivity());
			if(profilePictureUri!=null) {
				ownerImageView.setImageURI(profilePictureUri);
			} else {
				ownerImageView.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}
		
		ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
		// The upload icon is hidden when no profile picture base URL is set, but its listener is
		// still attached below.
		if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
			uploadImage.setVisibility(View.GONE);
		}
		uploadImage.setOnClickListener(new UploadImageClickListener(this));
		
		// The receiver gets the owner image view and stays registered until onDestroy.
		uploadReceiver = new UploadCompleteReceiver(ownerImageView);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				uploadReceiver, new IntentFilter("uploadComplete"));
		
		return rootView;
	}
	
	/**
	 * Maps a view id to its check, its status string and its presence icon. Any other id returns
	 * with nothing changed. It unticks the other checks, ticks the chosen one, and shows its label
	 * and icon in currentStateView. For example, with available ticked, choosing busy unticks
	 * available, ticks busy and sets presenceStatus to "busy".
	 */
	private void selectStatus(int id) {
		CheckedTextView selected;
		int icon;
		CheckedTextView[] elements = {availableCheck, busyCheck, awayCheck, offlineCheck};
		
		switch (id) {
			case R.id.ims_status_available_chek:
				selected = availableCheck;
				presenceStatus = "available";
				icon = android.R.drawable.presence_online;
				break;
			case R.id.ims_status_busy_chek:
				selected = busyCheck;
				presenceStatus = "busy";
				icon = android.R.drawable.presence_busy;
				break;
			case R.id.ims_status_away_chek:
				selected = awayCheck;
				presenceStatus = "away";
				icon = android.R.drawable.presence_away;
				break;
			case R.id.ims_status_offline_chek:
				selected = offlineCheck;
				presenceStatus = "closed";
				icon = android.R.drawable.presence_offline;
				break;
			default:
				return;
		}
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != selected) {
				if (selected.getId() != elements[i].getId() && elements[i].isChecked()) {
					elements[i].toggle();
				}
			}
		}
		// Without this guard, clicking the state that is already chosen would toggle it off.
		if(selectedCheck != selected)
		 {
			selected.toggle();
			selectedCheck = selected;
		}		
		currentStateView.setText(selected.getText().toString());
		currentStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	}
	
	/**
	 * Takes the note from statusText and commits it together with presenceStatus. It then
	 * broadcasts the dialer GUI action with an empty "changestatus" array, shows the formatted
	 * note again and tells the user the status was posted.
	 */
	public final void postStatus() {
		presenceNote = statusText.getText().toString();
		preferences.edit().putString("presence_note", presenceNote)
				.putString("presence_status", presenceStatus).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changestatus", new String[0]);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		statusText.setTextKeepState(PresenceTextFormatter.format(
				getActivity(), presenceNote));
		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("ImsStatus", "On activity result");
				
				boolean isCamera = true; 
				
				// A null result intent counts as the camera case, whose image is at imageUri. A
				// result with no action counts as a picked file. Otherwise the action is compared
				// with the image-capture action.
				if (data == null) {
					isCamera = true;
				} else {
					String action = data.getAction();
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				Uri selectedImageUri = null;
				
				if (isCamera) { /* Camera */
					selectedImageUri = imageUri;
				} else { /* File */
					selectedImageUri = (data == null) ? null : data.getData();
					// A picked file was used, so the camera file made for imageUri is deleted.
					deleteFile(FileChooserUtils.getPath(getActivity(), imageUri));
				}
				
				Log.d("ImsStatus", "Image uri " + selectedImageUri);
				if (selectedImageUri != null) {
					imagePath = FileChooserUtils.getPath(getActivity(), selectedImageUri);
					
					// The upload runs only when the URI resolves to a path of an existing file. It
					// uses the base URL and the stored credentials.
					if (imagePath != null && new File(imagePath).exists()) {
						new ProfilePictureLoader(getActivity()).uploadProfilePicture(
								SIPProvider.getInstance().profilePictureBaseUrl.toString(),
								ownerImageView, username, password, imagePath);
					} else {
						Toast.makeText(getActivity(), "Selected file path could not be resolved", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				// On cancel, the camera file made in advance is deleted. Other result codes do
				// nothing.
				deleteFile(FileChooserUtils.getPath(getActivity(), imageUri));
			}
		}
	}
	
	@Override
	public final void onDestroy() {
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
	
	@Override
	public final void onClick(View v) {
		// The status layout opens the note editor. Any other view with this listener, meaning the
		// four state checks, selects that state and posts it right away.
		switch (v.getId()) {
			case R.id.ims_status_layout:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.set_status);
				final EditText textInput = new EditText(getActivity());
				textInput.setText(statusText.getText().toString());
				InputFilter[] filters = new InputFilter[1];
				// Limits the note to 500 characters.
				filters[0] = new InputFilter.LengthFilter(500);
				textInput.setFilters(filters);
				// Puts the text cursor at the end of the current note.
				textInput.setSelection(textInput.getText().toString().length());
				builder.setView(textInput);
				builder.setPositiveButton(R.string.ok_button, new StatusDialogOkListener(this, textInput));
				builder.setNegativeButton(R.string.cancel, new StatusDialogCancelListener(this));
				builder.create().show();
				break;
			default:
				selectStatus(v.getId());
				postStatus();
				break;
		}
	}
	
	@Override
	public final void onStop() {
		// Hides the soft keyboard that the status text may have opened.
		super.onStop();
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}
	
	/**
	 * Returns false when the path is null or the delete fails.
	 */
	private static boolean deleteFile(String path) {
		boolean deleted = false;
		// No path when no camera file could be made.
		if (path != null) {
			File file = new File(path);
			deleted = file.delete();
		}
		
		return deleted;
	}
}
