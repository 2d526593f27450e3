/*
 * Drives CallFrameGUIActivity, the in-call screen, the way the dialer does. A starting intent
 * carries from_dialer (incoming or outgoing), the number and optionally fromDialogue. The screen
 * answers with local broadcasts on the dialer's action, each holding one extra such as from_call
 * or send_dtmf. The dialer's replies arrive on DialerBroadcastReceiver's action with a call state.
 * Each test covers one slice: accepting and declining, caller identity, connection and link
 * quality, toggles, Bluetooth, the dialpad, the gain panel and the proximity sensor.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.ReceiveStats;
import com.elvalio.itelmobiledialer.media.SendStats;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFrameTest {
	private List<Intent> sent;
	private ActivityController<CallFrameGUIActivity> controller;
	private CallFrameGUIActivity screen;

	@Before
	public void setUp() {
		TestHost.reset();
		ContactsProviderStub.install();
		TestHost.addContact("Alice", true, 0, "5550100");
		// Listening starts before any screen is built, so commands sent while the screen starts up
		// are caught too.
		sent = TestHost.listen(TestHost.TO_DIALER);
	}

	private void start(String fromDialer, String number, boolean fromDialogue) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallFrameGUIActivity.class)
				.putExtra("from_dialer", fromDialer).putExtra("number", number);
		if (fromDialogue) {
			intent.putExtra("fromDialogue", true);
		}
		controller = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
		screen = controller.get();
	}

	/** The commands the screen sent since the last call, as key=value. */
	private List<String> commands() {
		// Local broadcasts are delivered on the main looper, so it is drained before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> result = new ArrayList<>();
		for (Intent intent : sent) {
			// Each command intent holds one extra; its first key is read and its value taken as a
			// string.
			String key = intent.getExtras().keySet().iterator().next();
			result.add(key + "=" + intent.getStringExtra(key));
		}
		// Clearing makes each call return only what was sent since the previous one.
		sent.clear();
		return result;
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private void reply(String state) {
		LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(DialerBroadcastReceiver.ACTION)
				.putExtra(DialerBroadcastReceiver.CALL_STATE, state));
		// Idling delivers the reply and runs the screen's reaction to it before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void incomingCallIsAcceptedOrDeclined() {
		start("incoming", "5550100", false);
		assertEquals("Incoming call", text(R.id.statustview));
		assertEquals("5550100", text(R.id.numtview));
		assertEquals("Alice", text(R.id.nametview));
		assertTrue(((ImageView) screen.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, visibility(R.id.accept_decline_button_space));
		assertEquals(View.INVISIBLE, visibility(R.id.endcall_button_space));
		// The buttons and the hardware call and end-call keys send the same accept and reject
		// commands, in the order pressed.
		click(R.id.accept_button);
		click(R.id.decline_button);
		screen.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		screen.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
		assertEquals(List.of("from_call=accept", "from_call=reject", "from_call=accept", "from_call=reject"),
				commands());
		// The link quality bar stays hidden until the call connects.
		assertEquals(View.INVISIBLE, visibility(R.id.quality_bar));
		// A screen opened with fromDialogue accepts on its own as it starts.
		start("incoming", "5550100", true);
		assertEquals(List.of("from_call=accept"), commands());
	}

	@Test
	public void unknownNumberShowsUnknownAndNoPhoto() {
		start("incoming", "5550199", false);
		assertEquals("Unknown", text(R.id.nametview));
		assertNull(((ImageView) screen.findViewById(R.id.contact_image)).getDrawable());
	}

	@Test
	public void outgoingCallOffersEndCallOnly() {
		// An outgoing call shows Calling and the end-call button alone, and ending it sends
		// reject.
		start("outgoing", "5550199", false);
		assertEquals("Calling", text(R.id.statustview));
		assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
		assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
		click(R.id.endcall_button);
		assertEquals(List.of("from_call=reject"), commands());
	}

	@Test
	public void dialerRepliesConnectTheCallAndEndIt() {
		start("incoming", "5550100", false);
		reply(DialerBroadcastReceiver.CONNECTED);
		assertEquals("Connected", text(R.id.statustview));
		assertEquals(View.VISIBLE, visibility(R.id.endcall_button_space));
		assertEquals(View.INVISIBLE, visibility(R.id.accept_decline_button_space));
		assertEquals(View.VISIBLE, visibility(R.id.quality_bar));
		assertEquals("Good link", text(R.id.link_quality));
		SendStats.count = 100;
		ReceiveStats.count = 50;
		// With ReceiveStats at 50 against SendStats at 100, one second of looper time re-rates the
		// link to Poor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Poor link", text(R.id.link_quality));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The 1 second plus 4 seconds of looper time show as 00:05 on the call timer.
		assertEquals("00:05", text(R.id.timertview));
		reply(DialerBroadcastReceiver.ENDED);
		// An ENDED state closes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void linkQualityThresholds() {
		start("outgoing", "5550100", false);
		reply(DialerBroadcastReceiver.CONNECTED);
		// Received counts against 100 sent probe the edges: 80 is still Good, 79 and 60 are Medium
		// and 59 is Poor, each with its own presence icon.
		int[] received = { 80, 79, 60, 59 };
		String[] shown = { "Good link", "Medium link", "Medium link", "Poor link" };
		int[] icons = { android.R.drawable.presence_online, android.R.drawable.presence_away,
				android.R.drawable.presence_away, android.R.drawable.presence_busy };
		for (int i = 0; i < received.length; i++) {
			// Both counters are set again each round before one second of looper time lets the
			// screen re-rate the link.
			SendStats.count = 100;
			ReceiveStats.count = received[i];
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(shown[i], text(R.id.link_quality));
			assertEquals(icons[i], shadowOf(screen.findViewById(R.id.link_quality_image).getBackground())
					.getCreatedFromResId());
		}
	}

	@Test
	public void togglesSendTheirCommands() {
		start("outgoing", "5550100", false);
		click(R.id.mute_button);
		// Mute, speaker and sound each toggle between a start and a stop command. Sound starts on,
		// so its first press sends stop_sound.
		assertEquals("Microphone muted", ShadowToast.getTextOfLatestToast());
		click(R.id.mute_button);
		click(R.id.speaker_button);
		// speakerOn is a static field on the activity class, so it outlives the screen instance.
		assertTrue(CallFrameGUIActivity.speakerOn);
		click(R.id.speaker_button);
		assertFalse(CallFrameGUIActivity.speakerOn);
		click(R.id.sound_button);
		assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
		click(R.id.sound_button);
		assertEquals(List.of("from_call=start_mute", "from_call=stop_mute", "from_call=start_speaker",
				"from_call=stop_speaker", "from_call=stop_sound", "from_call=start_sound"), commands());
	}

	@Test
	public void bluetoothConnectsTheHeadsetAndReconnectsOnResume() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		start("outgoing", "5550100", false);
		click(R.id.bluetooth_button);
		// With Bluetooth enabled and a headset proxy offered, the button turns Bluetooth on at
		// once.
		assertEquals("Bluetooth on", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("from_call=start_bluetooth"), commands());
		// Closing and re-offering the proxy makes the next resume send start_bluetooth again. A
		// further resume with nothing changed sends no command.
		adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		controller.pause().resume();
		assertEquals(List.of("from_call=start_bluetooth"), commands());
		controller.pause().resume();
		assertEquals(List.of(), commands());
	}

	@Test
	public void bluetoothOffAsksToEnableItAndRefusalUnchecks() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		start("outgoing", "5550100", false);
		click(R.id.bluetooth_button);
		// With the adapter off, no command goes out, and the screen asks the system to enable
		// Bluetooth instead.
		assertEquals(List.of(), commands());
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(screen).receiveResult(request, CallFrameGUIActivity.RESULT_CANCELED, null);
		// A refused request leaves the toggle unchecked.
		assertFalse(screen.bluetoothButton.isChecked());
	}

	@Test
	public void dialpadSendsPlaysAndShowsKeys() {
		start("outgoing", "5550100", false);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) screen.findViewById(R.id.dialpad_drawer);
		drawer.open();
		// Opening the drawer swaps the handle to the close picture, and closing swaps it back.
		assertEquals(R.drawable.dialpad_close, shadowOf(((ImageView) screen.findViewById(R.id.handle))
				.getDrawable()).getCreatedFromResId());
		click(R.id.cp_one);
		click(R.id.cp_star);
		click(R.id.cp_zero);
		click(R.id.cp_hash);
		// Each key sends its character as send_dtmf and appends it to the shown digits.
		assertEquals(List.of("send_dtmf=1", "send_dtmf=*", "send_dtmf=0", "send_dtmf=#"), commands());
		assertEquals("1*0#", text(R.id.enternumber));
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		// Tones 11 and 10 (hash and star) are the last and third-last played, matching the click
		// order 1, star, 0, hash.
		assertEquals(11, tones.get(tones.size() - 1).type());
		assertEquals(10, tones.get(tones.size() - 3).type());
		drawer.close();
		assertEquals(R.drawable.dialpad_open, shadowOf(((ImageView) screen.findViewById(R.id.handle))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void soundPanelGainBarsHighlightOneLevel() {
		start("outgoing", "5550100", false);
		click(R.id.sound_control_button);
		assertEquals(View.VISIBLE, visibility(R.id.sound_control_panel));
		((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
		((SeekBar) screen.findViewById(R.id.in_control)).setProgress(4);
		((SeekBar) screen.findViewById(R.id.out_control)).setProgress(1);
		// Each level label is progress plus one. Input progress 4 lights only in_control_5, and
		// output progress 1 lights out_control_2. The commands carry the same levels, so progress
		// 2, 4 and 1 send 3, 5 and 2.
		for (int level = 1; level <= 5; level++) {
			assertEquals(level == 5 ? Color.GREEN : Color.WHITE, ((TextView) screen.findViewById(screen
					.getResources().getIdentifier("in_control_" + level, "id", screen.getPackageName())))
					.getCurrentTextColor());
			assertEquals(level == 2 ? Color.GREEN : Color.WHITE, ((TextView) screen.findViewById(screen
					.getResources().getIdentifier("out_control_" + level, "id", screen.getPackageName())))
					.getCurrentTextColor());
		}
		assertEquals(List.of("in_control=3", "in_control=5", "out_control=2"), commands());
		click(R.id.close_button);
		// The close button hides the panel with GONE rather than INVISIBLE.
		assertEquals(View.GONE, visibility(R.id.sound_control_panel));
	}

	@Test
	public void proximityHidesContentAndClosingStopsWhatIsOn() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		start("outgoing", "5550100", false);
		View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// A reading of 0 hides the content and makes the window fullscreen, and a reading of 5
		// brings the content back.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertEquals(View.INVISIBLE, content.getVisibility());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertEquals(View.VISIBLE, content.getVisibility());
		click(R.id.mute_button);
		click(R.id.speaker_button);
		// Drops the start commands so that only what closing sends is checked.
		commands();
		controller.pause().stop().destroy();
		// Destroying the screen turns off what is still on: speaker first, then mute.
		assertEquals(List.of("from_call=stop_speaker", "from_call=stop_mute"), commands());
	}
}
