/*
 * Runs the in-call screen. It shows the caller's number, name and photo, and offers accept/decline
 * or end-call buttons, toggles for mute, speaker, sound and Bluetooth, a sliding DTMF keypad and
 * two level bars. Every user action becomes a command sent to the dialer by local broadcast
 * through sendToDialer. onCreate builds the views, picks the button set by Android version and the
 * incoming or outgoing layout from the launching intent, registers a local receiver and the
 * proximity sensor, and takes a wake lock; onDestroy undoes these and sends stop commands for any
 * of the speaker, mute or Bluetooth toggles still checked. Static helpers take the activity as an
 * argument and change its fields and views. Bluetooth goes through a headset profile proxy on
 * Honeycomb and later, through an enable request when the adapter is off, and through a resume
 * flag when the connection must be made again in onResume.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener {

    int state, mode;
    private int counter = 1;
    /**
     * Static so it keeps one value across activity instances; setSpeaker writes it and onCreate
     * clears it, and volatile makes a write visible to other threads at once.
     */
    public static volatile boolean speakerOn = false;

    private BluetoothProfile.ServiceListener serviceListener;

    private ImageView contactImage;

    TextView statusText, timerText;
    private TextView numText, nameText, enterNumberText;

    private ToggleButton soundButton;
    private ToggleButton speakerButton;
    ToggleButton bluetoothButton;
    private ToggleButton muteButton;

    private LinearLayout soundButtonBack;
    private LinearLayout speakerButtonBack;
    private LinearLayout bluetoothButtonBack;
    private LinearLayout muteButtonBack;

    private LinearLayout endCallSpace;
    private LinearLayout acceptDeclineSpace;

    TextView qualityText;
    ImageView qualityImage;
    ImageView handleImage;
    LinearLayout qualityBar;

    private Handler handler;

    private final boolean handled = false;

    PowerManager.WakeLock wakeLock;

    BluetoothAdapter bluetoothAdapter = null;

    /**
     * Volume stream in effect before this screen changed it, put back in onDestroy.
     */
    private int savedVolumeStream;

    private SeekBar inControlBar;
    private SeekBar outControlBar;

    boolean resumeBluetooth = false;
    int bluetoothRetry=0;
    private BluetoothDevice bluetoothDevice = null;
    BluetoothHeadset bluetoothHeadset;

    DtmfPlayer dtmfPlayer;
    private Sensor proximitySensor;
    private SensorManager sensorManager;

    private MultiDirectionSlidingDrawer dialpadDrawer;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        ViewGroup content = (ViewGroup) window.getDecorView().findViewById(
                android.R.id.content);
        // First child of the content frame is the root of the inflated callframe layout.
        View rootView = content.getChildAt(0);
        if (event.values[0] > 0) {
            rootView.setVisibility(View.VISIBLE);
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

        } else {
            rootView.setVisibility(View.INVISIBLE);
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Changes to the copied attributes take effect only once they are written back to the
        // window.
        window.setAttributes(params);
    }

    private ViewGroup soundControlPanel;
    private ImageView soundControlIcon;

    private boolean soundPanelVisible = false;

    /**
     * Resource names of the labels currently highlighted on each bar; both start at level 1 and
     * are replaced by highlightControlLabel.
     */
    String inControlId = "in_control_1", outControlId = "out_control_1";

    int callCount = 0;

    /**
     * Divisor that turns the monitor's raw score into the value checked against 80 and 60 in
     * updateLinkQuality.
     */
    private final int qualityScale = 5;

    /**
     * Hides the bar at once and posts QualityBarTask to the main-thread handler, so the task runs
     * after the current event finishes.
     */
    final void hideQualityBar() {
        qualityBar.setVisibility(View.INVISIBLE);
        handler.post(new QualityBarTask(this));
    }

    // un-highlights the label of the level that was last selected on the given bar
    static void resetControlLabel(CallFrameGUIActivity activity, SeekBar bar) {
        // Uses the stored id of the previous level, so this must run before highlightControlLabel
        // overwrites it; otherwise the new label would be turned white.
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = activity.inControlId;
        } else {
            labelId = activity.outControlId;
        }
        if (labelId != null) {
            ((TextView) activity.findViewById(activity.getResources()
                    .getIdentifier(labelId, "id", activity.getPackageName()))).setTextColor(Color.WHITE);
        }
    }

    // highlights the label of the newly selected level on the given bar
    static void highlightControlLabel(CallFrameGUIActivity activity, SeekBar bar, int level) {
        String labelId;
        if (bar.getId() == R.id.in_control) {
            // Builds the label's resource name from the level and resolves it at run time, e.g.
            // level 3 on the in bar gives "in_control_3". A level with no matching id in the
            // layout makes the lookup fail.
            labelId = "in_control_" + level;
            activity.inControlId = labelId;
        } else {
            labelId = "out_control_" + level;
            activity.outControlId = labelId;
        }
        ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(labelId, "id", activity.getPackageName()))).setTextColor(Color.GREEN);
    }

    /**
     * A checked mute toggle sends start_mute and an unchecked one sends stop_mute, each after
     * showing a toast.
     */
    static void setMute(CallFrameGUIActivity activity, boolean state) {
        if (state) {
            Toast.makeText(activity, activity.getString(R.string.mute_on), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "start_mute");
        } else {
            Toast.makeText(activity, activity.getString(R.string.mute_off), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "stop_mute");
        }
    }

    /**
     * Single outlet for commands to the dialer: control actions use the key "from_call", keypad
     * digits use "send_dtmf". A local broadcast reaches only receivers inside this app process.
     */
    final void sendToDialer(String key, String value) {
        Intent msgintent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        msgintent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgintent);
    }

    /**
     * Expects bluetoothAdapter to be set. Turning on with the adapter off starts the system enable
     * request under code 100, and onActivityResult calls back here once the user has answered.
     */
    final void toggleBluetooth(boolean state) {
        if (state) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 100);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On Honeycomb and later the headset profile proxy is requested, and the
                    // result arrives asynchronously through the listener rather than here.
                    serviceListener = new HeadsetServiceListener(this);

                    bluetoothAdapter.getProfileProxy(this, serviceListener, BluetoothProfile.HEADSET);
                } else {
                    // Older versions have no profile proxy, so the dialer is told directly to
                    // start Bluetooth.
                    Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
                    sendToDialer("from_call", "start_bluetooth");
                }
            }
        } else {
            // Turning off needs no adapter checks and always sends stop_bluetooth.
            Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
            sendToDialer("from_call", "stop_bluetooth");
        }
    }

    /**
     * Created at field initialisation with this activity; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver localReceiver = new DialerBroadcastReceiver(this);

    private void accept() {
        sendToDialer("from_call", "accept");
    }

    /**
     * Both decline and end call come here, so the quality bar is hidden whichever way the call is
     * dropped.
     */
    private void reject() {
        sendToDialer("from_call", "reject");
        hideQualityBar();
    }

    /**
     * Reads and then resets the monitor's score and scales it with integer division. A raw 450
     * gives 90 (good), 350 gives 70 (medium), and 299 gives 59 (poor, because the fraction is
     * dropped).
     */
    static void updateLinkQuality(CallFrameGUIActivity activity) {
        int quality = com.elvalio.itelmobiledialer.media.LinkQualityMonitor.getQualityScore() / activity.qualityScale;
        com.elvalio.itelmobiledialer.media.LinkQualityMonitor.reset();
        Log.i("CallFrameGUI", "quality is " + quality);
        if (quality >= 80) {
            activity.qualityText.setText(activity.getString(R.string.quality_good));
            activity.qualityImage.setBackgroundResource(android.R.drawable.presence_online);
        } else if (quality >= 60) {
            activity.qualityText.setText(activity.getString(R.string.quality_medium));
            activity.qualityImage.setBackgroundResource(android.R.drawable.presence_away);
        } else {
            activity.qualityText.setText(activity.getString(R.string.quality_poor));
            activity.qualityImage.setBackgroundResource(android.R.drawable.presence_busy);
        }
    }

    /**
     * Sends the speaker command and then records the new state in the static speakerOn.
     */
    static void setSpeaker(CallFrameGUIActivity activity, boolean state) {
        if (state) {
            Toast.makeText(activity, activity.getString(R.string.speaker_on), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "start_speaker");
            speakerOn = true;
        } else {
            Toast.makeText(activity, activity.getString(R.string.speaker_off), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "stop_speaker");
            speakerOn = false;
        }
    }

    final void showOutgoingCallUi() {
        // The volume keys adjust the call volume while dialing or talking.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Swaps the button rows: the accept/decline row is hidden and the end-call row is shown.
        findViewById(R.id.accept_decline_button_space).setVisibility(
                View.INVISIBLE);
        findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
    }

    // a checked sound button means the sound is turned off
    static void setSound(CallFrameGUIActivity activity, boolean state) {
        // Checked sends stop_sound and unchecked sends start_sound, the reverse of the mute and
        // speaker toggles.
        if (state) {
            Toast.makeText(activity, activity.getString(R.string.sound_off), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "stop_sound");
        } else {
            Toast.makeText(activity, activity.getString(R.string.sound_on), Toast.LENGTH_LONG).show();
            activity.sendToDialer("from_call", "start_sound");
        }
    }

    static void requestBluetoothOnResume(CallFrameGUIActivity activity) {
        // Only sets the flag; onResume acts on it once and then clears it.
        activity.resumeBluetooth = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the Bluetooth enable request from toggleBluetooth. On success the call is
        // repeated and now takes the enabled branch; otherwise the button is unchecked so it
        // matches the adapter still being off.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                toggleBluetooth(true);
            } else {
                bluetoothButton.setChecked(false);
            }
        }
    }

    /**
     * Dispatches taps by view id; ids not listed are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endcall_button:
                reject();
                break;
            case R.id.accept_button:
                accept();
                break;
            case R.id.decline_button:
                reject();
                break;
            case R.id.sound_control_button:
            case R.id.close_button:
                // The sound control button and the panel's close button share one toggle, so
                // either of them opens or closes the panel and swaps the icon.
                if (!soundPanelVisible) {
                    soundControlIcon.setImageResource(R.drawable.gain_on);
                    soundControlPanel.setVisibility(View.VISIBLE);
                } else {
                    soundControlIcon.setImageResource(R.drawable.gain_off);
                    soundControlPanel.setVisibility(View.GONE);
                }

                soundPanelVisible = !soundPanelVisible;
                break;
            // Each keypad key does three things in order: it sends the DTMF character to the
            // dialer, appends it to the entered-number text, and plays the local tone.
            case R.id.cp_one:
                sendToDialer("send_dtmf", "1");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "1");

                dtmfPlayer.play(1);
                break;
            case R.id.cp_two:
                sendToDialer("send_dtmf", "2");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "2");
                dtmfPlayer.play(2);
                break;
            case R.id.cp_three:
                sendToDialer("send_dtmf", "3");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "3");
                dtmfPlayer.play(3);
                break;
            case R.id.cp_four:
                sendToDialer("send_dtmf", "4");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "4");
                dtmfPlayer.play(4);
                break;
            case R.id.cp_five:
                sendToDialer("send_dtmf", "5");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "5");
                dtmfPlayer.play(5);
                break;
            case R.id.cp_six:
                sendToDialer("send_dtmf", "6");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "6");
                dtmfPlayer.play(6);
                break;
            case R.id.cp_seven:
                sendToDialer("send_dtmf", "7");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "7");
                dtmfPlayer.play(7);
                break;
            case R.id.cp_eight:
                sendToDialer("send_dtmf", "8");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "8");
                dtmfPlayer.play(8);
                break;
            case R.id.cp_nine:
                sendToDialer("send_dtmf", "9");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "9");
                dtmfPlayer.play(9);
                break;
            case R.id.cp_star:
                sendToDialer("send_dtmf", "*");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "*");
                // Star and hash have no digit value, so their tones are asked for as 10 and 11;
                // digits pass their own value.
                dtmfPlayer.play(10);
                break;
            case R.id.cp_zero:
                sendToDialer("send_dtmf", "0");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "0");
                dtmfPlayer.play(0);
                break;
            case R.id.cp_hash:
                sendToDialer("send_dtmf", "#");
                enterNumberText
                        .setText(enterNumberText.getText().toString() + "#");
                dtmfPlayer.play(11);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static flag and stats counters outlive any one activity instance, so they are cleared
        // for each new call screen.
        speakerOn = false;
        callCount = 0;
        com.elvalio.itelmobiledialer.media.SendStats.count = 0;
        com.elvalio.itelmobiledialer.media.ReceiveStats.count = 0;

        // Saved before any setVolumeControlStream call here so onDestroy can restore it.
        savedVolumeStream = getVolumeControlStream();

        setContentView(R.layout.callframe);

        handler = new Handler();

        qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
        qualityBar.setVisibility(View.INVISIBLE);
        qualityText = (TextView) findViewById(R.id.link_quality);
        qualityImage = (ImageView) findViewById(R.id.link_quality_image);

        soundControlIcon = (ImageView) findViewById(R.id.sound_control_button);
        soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);

        dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
        handleImage = (ImageView) findViewById(R.id.handle);

        dialpadDrawer.setOnDrawerOpenListener(new DialpadOpenListener(this));
        dialpadDrawer.setOnDrawerCloseListener(new DialpadCloseListener(this));

        endCallSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
        acceptDeclineSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

        statusText = (TextView) findViewById(R.id.statustview);
        timerText = (TextView) findViewById(R.id.timertview);

        numText = (TextView) findViewById(R.id.numtview);
        nameText = (TextView) findViewById(R.id.nametview);
        enterNumberText = (TextView) findViewById(R.id.enternumber);

        contactImage = (ImageView) findViewById(R.id.contact_image);

        muteButton = (ToggleButton) findViewById(R.id.mute_button);
        muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));

        bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
        bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));

        speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
        speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));

        soundButton = (ToggleButton) findViewById(R.id.sound_button);
        soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));

        muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
        bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
        speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
        soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

        inControlBar = (SeekBar) findViewById(R.id.in_control);
        inControlBar.setOnSeekBarChangeListener(new InControlSeekListener(this));

        outControlBar = (SeekBar) findViewById(R.id.out_control);
        outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener(this));

        // Button set by Android version: below Gingerbread mute and sound; from Gingerbread up to
        // Honeycomb mute and Bluetooth; Honeycomb and later mute, speaker and Bluetooth. The
        // backing layouts follow the same choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            muteButtonBack.setVisibility(View.VISIBLE);

            soundButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.GONE);
            bluetoothButtonBack.setVisibility(View.GONE);

            muteButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            muteButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.GONE);

            muteButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.GONE);
            bluetoothButtonBack.setVisibility(View.VISIBLE);
            soundButtonBack.setVisibility(View.GONE);
        } else {
            muteButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            bluetoothButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.GONE);

            muteButtonBack.setVisibility(View.VISIBLE);
            speakerButtonBack.setVisibility(View.VISIBLE);
            bluetoothButtonBack.setVisibility(View.VISIBLE);
            soundButtonBack.setVisibility(View.GONE);
        }

        dtmfPlayer = new DtmfPlayer();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Default layout shows accept/decline. It stays that way when the from_dialer extra is
        // missing or matches neither value, and then the status text is not set either.
        acceptDeclineSpace.setVisibility(View.VISIBLE);
        endCallSpace.setVisibility(View.GONE);

        // Registered before any command is sent below, such as the accept triggered by
        // fromDialogue.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        String dialerGUIState = getIntent().getStringExtra("from_dialer");

        if (dialerGUIState != null) {
            if (dialerGUIState.compareTo("incoming") == 0) {
                statusText.setText(getString(R.string.incoming_call));

                // While ringing, the volume keys act on the ring stream; the outgoing path
                // switches them to the call stream.
                setVolumeControlStream(AudioManager.STREAM_RING);

                findViewById(R.id.endcall_button_space).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.accept_decline_button_space)
                        .setVisibility(View.VISIBLE);
            } else if (dialerGUIState.compareTo("outgoing") == 0) {
                statusText.setText(getString(R.string.calling));

                showOutgoingCallUi();
            }
        }

        String numberStr =getIntent().getStringExtra("number");
        numText.setText(numberStr);

        // Falls back to the unknown-caller string when no contact name is found.
        String name = ContactUtils.getContactName(this, numberStr);
        if (name == null) {
            name = getString(R.string.unknown);
        }

        nameText.setText(name);

        Bitmap bitmap = ContactUtils.getContactPhoto(this, numberStr);

        // With no decoded photo, the contact's photo URI is shown instead.
        if (bitmap == null) {
            contactImage.setImageURI(ContactUtils.getContactPhotoUri(this, numberStr));
        } else {
            contactImage.setImageBitmap(bitmap);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MobileDialer");
        } catch (Exception e) {

        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Launched from a dialogue that already answered, so the call is accepted without waiting
        // for a tap.
        if (getIntent().getBooleanExtra("fromDialogue", false)) {
            accept();
        }

        // The handler was created on this thread, so sensor callbacks arrive on the UI thread
        // where onSensorChanged may touch views.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);

        // Wake lock creation may have failed and left this null; the lock is acquired only if it
        // exists.
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        // These flags let the call screen appear over the lock screen, turn the display on and
        // keep it on for as long as this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Counts as user activity now, which resets the power manager's screen timeout.
        pm.userActivity(SystemClock.uptimeMillis(), true);
    }

    @Override
    protected void onDestroy() {
        setVolumeControlStream(savedVolumeStream);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

        // Toggles still on when the screen closes are turned off at the dialer, so speaker, mute
        // or Bluetooth routing does not outlast this screen.
        if (speakerButton.isChecked()) {
            sendToDialer("from_call", "stop_speaker");
        }

        if (muteButton.isChecked()) {
            sendToDialer("from_call", "stop_mute");
        }

        if (bluetoothButton.isChecked()) {
            sendToDialer("from_call", "stop_bluetooth");
        }

        sensorManager.unregisterListener(this);

        // Released only while held, because releasing a counted lock that is not held throws.
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the number character printed on the key for this device's keymap, or 0 when the
        // key has none.
        char code = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);

        // Digit, star, hash and delete keys are consumed so they do nothing else here; the keypad
        // buttons are the only way DTMF is sent.
        if ((code >= '0' && code <= '9') || (code == '#') || (code == '*') || (keyCode == KeyEvent.KEYCODE_DEL)) {
            // dialpad keys are consumed without further action
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            accept();
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            reject();
        } else {
            // Any other key is reported as unhandled so the framework can process it further, e.g.
            // the volume keys.
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ForegroundTracker is told this activity is in the foreground each time it resumes.
        ForegroundTracker.activityResumed();

        // if bluetooth was requested before, connect to the headset again
        if (resumeBluetooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled()) {
            serviceListener = new ResumeHeadsetListener(this);

            bluetoothAdapter.getProfileProxy(this, serviceListener, BluetoothProfile.HEADSET);
        } else if (resumeBluetooth && (!bluetoothAdapter.isEnabled())) {
            bluetoothButton.setChecked(false);
        }

        // Cleared on every resume, so a request from requestBluetoothOnResume applies to one
        // resume only.
        resumeBluetooth = false;
    }
}
