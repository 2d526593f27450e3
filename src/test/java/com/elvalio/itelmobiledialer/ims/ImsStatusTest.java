/*
 * Exercises ImsStatusFragment hosted in a bare FragmentActivity: the presence state checkboxes,
 * the note dialog and the profile picture pick-and-upload flow. start() writes the username and
 * password into the "MobileDialer" preferences before adding the fragment, and it runs the
 * transaction at once so the fragment's view can be read directly. setUp clears the static
 * presence status and the SIPProvider picture base URL. Tests that upload start a
 * ProfilePictureServer themselves, and tearDown stops it only if one was started. Outgoing
 * requests are captured with TestHost.listen, and picker results are fed back through
 * receiveResult on the same chooser intent that pick() captured.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The status page: presence state, note and profile picture. */
@RunWith(RobolectricTestRunner.class)
public class ImsStatusTest {
	/**
	 * Recreated by every start() call. pick() and the picture tests use it to catch started
	 * activities and to deliver results.
	 */
	private FragmentActivity activity;
	private ImsStatusFragment fragment;
	private SharedPreferences preferences;
	/**
	 * Stays null unless a test starts a server, which is why tearDown checks it.
	 */
	private ProfilePictureServer server;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		// The field is static, so a value set by one test would otherwise carry into the next.
		ImsStatusFragment.presenceStatus = "";
		// An empty base URL is the state in which the upload button is expected to be hidden.
		SIPProvider.getInstance().profilePictureBaseUrl = "";
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private View start() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Mode 0 is MODE_PRIVATE. The username 5550100 stored here is the key the server is later
		// asked about in server.picture("5550100").
		preferences = activity.getSharedPreferences("MobileDialer", 0);
		preferences.edit().putString("username", "5550100").putString("password", "secret").commit();
		fragment = new ImsStatusFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Without this call the commit would be queued, and getView() below could still be null.
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	/**
	 * Reads the checked state from the fragment's current view, so it reflects changes made by
	 * click handlers.
	 */
	private boolean checked(int id) {
		return ((CheckedTextView) fragment.getView().findViewById(id)).isChecked();
	}

	@Test
	public void tappingAStateSelectsOnlyItSavesAndPostsIt() throws InterruptedException {
		List<Intent> sent = TestHost.listen(TestHost.TO_DIALER);
		View view = start();
		// Tapping busy and then away must leave only away checked: each tap clears the other three
		// states.
		view.findViewById(R.id.ims_status_busy_chek).performClick();
		view.findViewById(R.id.ims_status_away_chek).performClick();
		TestHost.settle();
		assertTrue(checked(R.id.ims_status_away_chek));
		assertFalse(checked(R.id.ims_status_busy_chek) || checked(R.id.ims_status_available_chek)
				|| checked(R.id.ims_status_offline_chek));
		TextView header = (TextView) view.findViewById(R.id.ims_status_current_state);
		assertEquals("Away", header.getText().toString());
		// Index 2 of getCompoundDrawables() is the right-hand drawable, which carries the presence
		// icon next to the header text.
		assertEquals(android.R.drawable.presence_away,
				shadowOf(header.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("away", preferences.getString("presence_status", null));
		// Each tap posts once, so two taps give two intents. The second tap's "changestatus" extra
		// is an empty array.
		assertEquals(2, sent.size());
		assertArrayEquals(new String[0], sent.get(1).getStringArrayExtra("changestatus"));
		assertEquals("Status posted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNoteDialogPostsOnOkAndChangesNothingOnCancel() throws InterruptedException {
		List<Intent> sent = TestHost.listen(TestHost.TO_DIALER);
		View view = start();
		view.findViewById(R.id.ims_status_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		// 600 'x' characters are typed, and only 500 remain, so the input is capped at 500.
		input.setText(new String(new char[600]).replace('\0', 'x'));
		assertEquals(500, input.length());
		input.setText("Out :)");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks that the OK button posted before the note and preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView note = (TextView) view.findViewById(R.id.ims_status_textview);
		assertEquals("Out :)", preferences.getString("presence_note", null));
		// The saved note "Out :)" is shown with its ":)" as a single ImageSpan.
		assertEquals(1, ((Spanned) note.getText()).getSpans(0, 6, ImageSpan.class).length);
		view.findViewById(R.id.ims_status_layout).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Other");
		// Cancel must leave the text, the stored note and the request count unchanged. Only the
		// earlier OK produced an intent, so sent.size() is 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.settle();
		assertEquals("Out :)", note.getText().toString());
		assertEquals("Out :)", preferences.getString("presence_note", null));
		assertEquals(1, sent.size());
	}

	/**
	 * The click must start an ACTION_CHOOSER for a result. Returning that intent lets callers
	 * answer the same request with receiveResult.
	 */
	private Intent pick() {
		fragment.getView().findViewById(R.id.upload_image).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser;
	}

	@Test
	public void aPickedImageIsUploadedSavedAndShown() throws Exception {
		server = ProfilePictureServer.start();
		View view = start();
		Intent chooser = pick();
		// imageUri is the camera output file that the fragment prepares when it opens the chooser.
		// It is captured here so its removal can be checked after a gallery pick.
		File camera = new File(fragment.imageUri.getPath());
		File image = new File(activity.getCacheDir(), "pick.png");
		Files.write(image.toPath(), png());
		// The result names a gallery file, so the camera file is not the image used.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		TestHost.settle();
		// The upload is stored under the username written by start().
		assertArrayEquals(png(), server.picture("5550100"));
		assertArrayEquals(png(), Files.readAllBytes(ProfilePictureLoader.getProfilePictureFile(activity, null).toPath()));
		// After a gallery image is used, the unused camera file is deleted.
		assertFalse(camera.exists());
		ImageView owner = (ImageView) view.findViewById(R.id.ownerImage);
		assertTrue(owner.getDrawable() != null);
		// the upload-complete broadcast shows the saved picture
		owner.setImageDrawable(null);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("uploadComplete"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(owner.getDrawable() instanceof BitmapDrawable);
		// the saved picture is shown the next time
		assertTrue(ProfilePictureLoader.decodeBitmap(
				ProfilePictureLoader.getProfilePictureFile(activity, null).getPath(), 0, 0) != null);
	}

	@Test
	public void aCancelledOrUnresolvedPickSaysSoAndDropsTheCameraFile() throws IOException {
		server = ProfilePictureServer.start();
		start();
		// a pictures folder that takes no new file (/proc): the chooser still opens, a cancel says so
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The real pictures directory is removed so the symbolic link can take its path.
		pictures.delete();
		Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
		shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
		pictures.delete();
		Intent chooser = pick();
		File camera = new File(fragment.imageUri.getPath());
		assertTrue(camera.exists());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
		// A cancel also deletes the camera file that the chooser prepared.
		assertFalse(camera.exists());
		chooser = pick();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/none/1")));
		assertEquals("Selected file path could not be resolved", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(fragment.imageUri.getPath()).exists());
	}

	@Test
	public void withoutABaseUrlOrPictureTheButtonHidesAndNoImageShows() {
		// No server is started and the base URL was cleared in setUp, so the button is hidden and
		// the placeholder drawable is shown.
		View view = start();
		assertEquals(View.GONE, view.findViewById(R.id.upload_image).getVisibility());
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(
				((ImageView) view.findViewById(R.id.ownerImage)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theOwnersContactPhotoShowsWhileNoPictureIsSaved() throws IOException {
		// A row with is_user_profile = 1 and a photo makes the stub provider hold an owner contact
		// photo. No saved picture exists, so this photo is shown.
		ContentValues owner = new ContentValues();
		owner.put("is_user_profile", 1);
		owner.put("photo", png());
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/contacts"), owner);
		View view = start();
		assertTrue(((ImageView) view.findViewById(R.id.ownerImage)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * The path is relative, so it resolves against the working directory. Tests must run from the
	 * module root, or this throws NoSuchFileException.
	 */
	static byte[] png() throws IOException {
		return Files.readAllBytes(new File("src/main/res/drawable/emo_heart.png").toPath());
	}
}
