/*
 * Drives a Bluetooth card reader through an IdTechBluetoothReader helper, acting as that helper's
 * listener and turning its callbacks into numbered messages on a ReaderMessageHandler. The
 * constructor obtains the adapter and creates the helper. showBluetoothConnectPrompt opens a
 * two-page linking wizard whose listeners, discovery receiver and timer tasks call back into this
 * object through the static accessors at the end. When the helper connects while the wizard is
 * active, setDefaultBTMagSettings walks a numbered settings sequence, one step per
 * onReceivedSuccess, and sends message 1 only after the last step. Card data arriving through
 * onReceivedData is parsed into a masked Card.
 */
package com.ralnenor.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenor.interfaces.CardFlightBluetoothHandler;
import com.ralnenor.util.CardType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BluetoothScanReceiver;
import unnamed.CardDataUtil;
import unnamed.IdTechBluetoothReader;
import unnamed.IdTechListener;
import unnamed.KeyboardUtils;
import unnamed.LinkingWizardBlinkTask;
import unnamed.Logger2;
import unnamed.ReaderLinkTimeoutTask;
import unnamed.ReaderMessageHandler;
import unnamed.ReaderPagerAdapter;
import unnamed.ReaderTouchBlocker;
import unnamed.WizardBackKeyListener;
import unnamed.WizardNextClickListener;
import unnamed.WizardPageListener;

/**
 * Allows interactions with the card reader
 */
public final class BluetoothReader implements IdTechListener {
    /**
     * Must be an Activity for showBluetoothConnectPrompt, which casts it; it is also used to
     * register the discovery receiver and to show toasts.
     */
    private Context context;

    /**
     * Replaced by initReader, which disconnects any previous helper first; every use of it in this
     * class is guarded by a null check.
     */
    private IdTechBluetoothReader idTechHelper = null;

    /**
     * Set by connectToBluetoothReader as soon as a connect is issued, not when it succeeds, and
     * cleared there when the helper or address is missing. The getters turn null into an empty
     * string.
     */
    private String connectedAddress;
    private String connectedName;

    private CardFlightBluetoothHandler bluetoothHandler;
    private final ReaderMessageHandler messageHandler = new ReaderMessageHandler(this);

    private BluetoothAdapter bluetoothAdapter;

    // broadcast receiver for bluetooth discovery
    BroadcastReceiver discoveryReceiver;

    // Timer for the settings timeout task
    private Timer settingsTimer;

    // Used to keep track of the next BT setting to set for default settings task
    private volatile int btSettingsStep = -1;

    /**
     * Shared with the discovery receiver through getDiscoveredDevices. It is emptied each time the
     * wizard opens, and startDiscovery only starts a scan while it is empty.
     */
    private HashMap discoveredDevices = new HashMap();

    /**
     * Set when the wizard opens. It changes how onConnected and step 7 of the settings sequence
     * report the connection.
     */
    private boolean promptActive = false;

    /**
     * Stays null when the activity was finishing, in which case closeBluetoothPrompt does nothing.
     */
    private Dialog wizardDialog;

    /**
     * Static, so one value is shared by all instances. It is empty until onReceivedData receives a
     * serial-number reply, and each such reply overwrites it.
     */
    public static String serialNumber = "";

    /**
     * Only disconnects the helper; the wizard, receiver and timers are handled by
     * closeBluetoothPrompt.
     */
    public void destroy() {
        if (idTechHelper != null) {
            idTechHelper.disconnect();
        }
    }

    public boolean isBluetoothConnected() {
        if ( idTechHelper == null ) {
            return false;
        }
        return idTechHelper.isConnected();
    }

    public String getConnectedBluetoothAddress() {
        return connectedAddress == null ? "" : connectedAddress;
    }

    public String getConnectedBluetoothName() {
        return connectedName == null ? "" : connectedName;
    }

    public void showBluetoothConnectPrompt() {
        // The same flag object goes to the Next button listener and the back-key listener, so both
        // read and write one shared value; it starts false for each new wizard.
        final AtomicBoolean closePromptShowing = new AtomicBoolean();
        closePromptShowing.set(false);
        promptActive = true;

        // Clear the discovered devices list
        discoveredDevices.clear();

        final ReaderPagerAdapter pagerAdapter = new ReaderPagerAdapter(BluetoothReader.this);
        Button next = new Button( context );
        final LinkedList<BluetoothDevice> detectedBluetoothDevices = new LinkedList<BluetoothDevice>();

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setTitle("Bluetooth Linking Wizard");

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout relativeLayout = new RelativeLayout( context );
        ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        ViewPager viewPager = new ViewPager( context );
        ViewGroup.LayoutParams viewPagerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerLayoutParams);

        //Build the views
        int layoutId = KeyboardUtils.getResourceId(context, "layout", "bt_prompt_turn_on" );
        // Layout and view ids come from KeyboardUtils.getResourceId, given a resource type and
        // name.
        View turnOnLayout = inflater.inflate( layoutId, null);

        int connectLayoutId = KeyboardUtils.getResourceId(context, "layout", "bt_prompt_connect" );
        View connectLayout = inflater.inflate( connectLayoutId, null);

        ImageView reader_on = (ImageView)connectLayout.findViewById(KeyboardUtils.getResourceId(context,"id", "bt_reader_holder_on" ));
        ImageView reader_off = (ImageView)connectLayout.findViewById(KeyboardUtils.getResourceId(context,"id", "bt_reader_holder_off" ));
        TextView searchText = (TextView)connectLayout.findViewById(KeyboardUtils.getResourceId(context, "id", "wizard_status"));
        searchText.setText("Searching for Bluetooth Reader...");
        LinearLayout statusLayout = (LinearLayout)connectLayout.findViewById(KeyboardUtils.getResourceId(context,"id","wizard_helper"));
        statusLayout.setVisibility(View.GONE);

        Handler blinkHandler = new Handler();
        Timer blinkTimer = new Timer();
        // The first run comes after 400 ms, then one every 800 ms. The task receives both reader
        // images, the pager, the shared device list, the status area and the search text.
        blinkTimer.schedule(new LinkingWizardBlinkTask(this, blinkHandler, reader_off, reader_on, pagerAdapter, detectedBluetoothDevices, statusLayout, searchText), 400, 800);

        pagerAdapter.addPage( turnOnLayout );
        pagerAdapter.addPage( connectLayout );

        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnTouchListener(new ReaderTouchBlocker(this));

        viewPager.setOnPageChangeListener(new WizardPageListener(this, pagerAdapter, next));

        next.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        next.setText("Next");
        next.setOnClickListener(new WizardNextClickListener(this, pagerAdapter, viewPager, closePromptShowing));
        next.setBackgroundResource(KeyboardUtils.getResourceId(context, "drawable", "button_selector"));
       // addRule needs RelativeLayout.LayoutParams, so the params set just above are read back and
       // cast before the button is pinned to the bottom.
       RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)next.getLayoutParams();
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        next.setLayoutParams(buttonParams);

        relativeLayout.addView(viewPager);
        relativeLayout.addView(next);

        alert.setView(relativeLayout);

        // Key handling while the wizard is shown
        alert.setOnKeyListener(new WizardBackKeyListener(this, closePromptShowing));

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        try{
            // An earlier wizard's receiver is unregistered before this one replaces it.
            context.unregisterReceiver(discoveryReceiver);
        }catch(Exception e){
        }
        // The new receiver gets the same device list and search text as the blink task, so both
        // work on the same objects.
        discoveryReceiver = new BluetoothScanReceiver(this, detectedBluetoothDevices, searchText);

        // Cast requires context to be an Activity. The dialog is skipped when the activity is
        // finishing, since showing it then would fail. The receiver is registered only with a
        // shown dialog, whose close unregisters it.
        if (!((Activity) context).isFinishing()) {
            context.registerReceiver(discoveryReceiver, intentFilter);
            wizardDialog = alert.show();
        }
    }

    /**
     * Acts only when a dialog was shown. It also cancels the settings timer started by
     * setDefaultBTMagSettings. A failed unregister, such as for a receiver that is no longer
     * registered, is ignored.
     */
    public void closeBluetoothPrompt(){
        if(wizardDialog != null){
            wizardDialog.dismiss();
            if(settingsTimer != null){
                settingsTimer.cancel();
            }
            try{
                // Unregister broadcast listeners
                context.unregisterReceiver(discoveryReceiver);
            }catch(Exception e){
            }
        }
    }

    /** Attempt to pair with the bluetooth device
     */
    private synchronized boolean pairDevice(BluetoothDevice device) {
        Toast.makeText( context, "Pairing Bluetooth Reader...", Toast.LENGTH_LONG ).show();
        try {
            // Discovery is cancelled before bonding starts. createBond is reached through
            // reflection and its boolean result is not read, so true means only that the call
            // returned without throwing. Bond progress arrives as ACTION_BOND_STATE_CHANGED, which
            // the wizard's receiver is registered for.
            bluetoothAdapter.cancelDiscovery();
            Logger2.log("pairDevice(): Start Pairing...");
            Method m = device.getClass()
                    .getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Logger2.log("pairDevice(): Pairing finished.");
            return true;
        } catch (Exception e) {
            Logger2.log("pairDevice(): " + e.getMessage());

            Toast.makeText( context, "Unable to communicate with reader. Please try again.", Toast.LENGTH_SHORT ).show();
            return false;
        }
    }

    /**
     * Cancels any discovery in progress and starts Bluetooth device discovery
     * only if no devices have been found yet.
     */
    private void startDiscovery(){

        // Cancel any current discovery
        if(bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
        }

        // If no devices have been found, start Bluetooth device discovery
        boolean started = false;
        // With devices already found this only cancels, and the log reports false; false is also
        // logged when the adapter refuses to start.
        if (discoveredDevices.size() == 0) {
            started = bluetoothAdapter.startDiscovery();
        }

        Logger2.log("Bluetooth discovery starting: " + started);

    }

    public boolean connectToBluetoothReader( String address ) {
        // A missing helper, or a null or empty address, clears connectedAddress and returns false
        // without touching the adapter.
        if ( idTechHelper == null || address == null || address.isEmpty() ) {
            connectedAddress = null;
            Logger2.log("Bluetooth address null error");
            return false;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address. true is
        // returned right after connect is called, without checking the connection;
        // isBluetoothConnected and the listener callbacks report the actual state.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice ( address );
        // attempt to connect
        idTechHelper.connect ( device );

        connectedAddress = address;
        connectedName = device.getName();
        Logger2.log("Bluetooth address: " + device.getAddress() +" | " + connectedAddress);
        return true;

    }

    /**
     * Setting the step to 1 and calling onReceivedSuccess(5) runs step 1 at once, and every later
     * onReceivedSuccess from the reader runs the next step. The timer runs a ReaderLinkTimeoutTask
     * immediately and then every 8 seconds; closeBluetoothPrompt cancels it.
     */
    public void setDefaultBTMagSettings(){
        Logger2.log("Setting default BT Mag settings...");

        // Start default settings
        btSettingsStep = 1;
        onReceivedSuccess(5);

        settingsTimer = new Timer();
        settingsTimer.schedule(new ReaderLinkTimeoutTask(this), 0, 8000);
    }

    public BluetoothReader(Context context, CardFlightBluetoothHandler handler) {
        this.context = context;
        bluetoothHandler = handler;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            BluetoothManager btm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = btm.getAdapter();
        }else{
            // This is a deprecated call
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // initReader runs last, so the helper is created with the context already set.
        initReader();
    }

    /**
     * Disconnects and drops any existing helper before creating a new one and registering this
     * object as its listener, so the old helper stops before the new one takes over.
     */
    private void initReader() {
        Logger2.log("initializeBluetoothReader");
        if (idTechHelper != null) {
            Logger2.log( "initializeBluetoothReader: mIdTechHelper is set");
            idTechHelper.disconnect();
            idTechHelper = null;
        }
        idTechHelper = new IdTechBluetoothReader(context);
        idTechHelper.setListener(this);

    }

    /**
     * Expects an even number of hex digits. Each pair becomes one byte, high digit first, so
     * "0A1F" gives {0x0A, 0x1F}; an odd length makes charAt throw on the last pair.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Reads the bytes as text split on '^' into a first field holding the card number, a name
     * field and a third field starting with the expiry. It returns null when there are fewer than
     * three fields, the first field is under 16 characters, the third field is under 4 characters,
     * or the expiry digits are not numeric.
     */
    private Card parseCardData(byte[] cardData) {
        Card c = null;
        String decrypted = null;
        String cardNumber = null;
        String cardNumberLast4 = null;
        String expMonth = null;
        String expYear = null;
        String cardName = null;
        CardType cardBrand = null;

        decrypted = new String(cardData);

        CardDataUtil.processBytes( cardData );
        // The copy is taken after CardDataUtil.processBytes has run on cardData, so the Card holds
        // the array as that call leaves it, while decrypted was built before the call.
        byte[] dataCopy = new byte[cardData.length];
        System.arraycopy( cardData, 0, dataCopy, 0, cardData.length );

        String track1, track2;
        String[] split = decrypted.split("\\^");

        // Verify we have at least 3 tokens
        if(split.length < 3){
            // Not enough data was passed in, may also mean error in decrypting
            return null;
        }

        // Track 1 parsing
        track1 = split[0];
        if (track1.length() < 16 || split[2].length() < 4) {
            // Track data is too short to hold a card number and expiration date
            return null;
        }
        // The card number is what follows the format code 'B' in the first field, so
        // "%B4111111111111111" yields "4111111111111111" and "%B378282246310005" "378282246310005".
        int cardNumStart = track1.lastIndexOf('B') + 1;
        cardNumber = track1.substring(cardNumStart, track1.length());

        //Strip the last four out
        String first_four = cardNumber.substring(0,4);
        // Only the last four digits are kept. The stored number becomes "**** **** ****" followed
        // directly by them, for example "**** **** ****1111", while the first four digits go to
        // CardType.fromNumber for the brand.
        cardNumberLast4 = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        cardNumber = "**** **** ****" + cardNumberLast4;

        // Card name in Track 1, parse the card holders' name
        String[] nameToken = split[1].split("\\/");
        // Name parts are appended in reverse, each followed by a space, so "DOE/JOHN" becomes
        // "JOHN DOE " with a trailing space. The builder's argument is only an initial capacity.
        StringBuilder nameBuilder = new StringBuilder(nameToken.length);
        for(int i = nameToken.length - 1; i > -1; i--){
            nameBuilder.append(nameToken[i]).append(" ");
        }
        cardName = nameBuilder.toString();

        // Track 2 parsing
        track2 = split[2];
        // The third field starts with two year digits and then two month digits, so "2512" gives
        // year 25 and month 12.
        String exp_data = track2.substring(0,4);

        expMonth = exp_data.substring(2,4);
        expYear = exp_data.substring(0, 2);
        Integer exp_month;
        Integer exp_year;
        try {
            exp_month = Integer.valueOf(expMonth);
            exp_year = Integer.valueOf(expYear);
        } catch (NumberFormatException e) {
            return null;
        }
        cardBrand = CardType.fromNumber(first_four);

        c = new Card(cardNumber, exp_month, exp_year, "", cardName, cardNumberLast4, cardBrand, false);
        c.setCardDataFromBytes( dataCopy );

        return c;
    }

    @Override
    public void onConnected() {
        Logger2.log("BT: onConnected");
        // During the wizard, message 1 is held back until the settings sequence reaches step 7;
        // otherwise it is sent at once.
        if(promptActive){
            setDefaultBTMagSettings();
        }
        else{
            messageHandler.sendMessage(messageHandler.obtainMessage(1));
        }
        // Reader is ready to read data
    }

    /**
     * Each error code maps to a handler message: 7 for unsupported, 13 for device or address
     * errors, 12 for the rest, including a code not listed.
     */
    @Override
    public void onConnectedError(int code, String message) {
        // cMsg stays empty for codes not listed, so the log then shows only the helper's message.
        String cMsg = "";
        Message msg = null;

        switch( code ) {
            case 0:
                cMsg = "ERROR_UNSUPPORTED";
                msg = messageHandler.obtainMessage( 7 );
                break;
            case 21:
                cMsg = "OPERATION_FAILED";
                msg = messageHandler.obtainMessage( 12 );
                break;
            case 1:
                cMsg = "ERROR_EXCEPTION";
                msg = messageHandler.obtainMessage( 12 );
                break;
            case 2:
                cMsg = "ERROR_NO_BLUETOOTH_DEVICE";
                msg = messageHandler.obtainMessage( 13 );
                break;
            case 3:
                cMsg = "ERROR_INVALID_ADDRESS";
                msg = messageHandler.obtainMessage( 13 );
                break;
            case 6:
                cMsg = "OPERATION_OK";
                msg = messageHandler.obtainMessage( 12 );
                break;
            default:
                msg = messageHandler.obtainMessage( 12 );
                break;
        }

        Logger2.log("BT: onConnectedError: " + cMsg + ": " + message);

        messageHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnected() {
        Logger2.log( "BT: onDisconnected");
        messageHandler.sendMessage(messageHandler.obtainMessage(2));
    }

    @Override
    public void onReceivedData(int command, byte[] cardData) {
        Logger2.log("BT: onReceivedData");


        // Codes 0 to 3 and 6 to 17, apart from 11, are ignored. Code 18 carries a serial number,
        // and any other code, including 4, 5 and 11, is treated as card data.
        switch( command ) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                break;

            case 18:
                //Retrieve serial number
                byte[] serial = cardData;
                // The reply loses two bytes at each end, so a 10-byte reply gives bytes 2 to 7 as
                // a 6-character serial. A reply under 4 bytes leaves serialNumber unchanged.
                if ( serial == null || serial.length < 4 ) {
                    break;
                }
                byte[] new_serial = new byte[serial.length-4];
                System.arraycopy( serial, 2, new_serial, 0, serial.length-4 );

                serialNumber = new String( new_serial );
                break;

            default:

                // Data of 12 characters or fewer is dropped without any message. Longer data sends
                // message 4 with the Card, or message 5 when parsing returns null.
                String d = new String(cardData);
                if ( d.length() > 12 ) {
                    Card card = parseCardData(cardData);
                    if (card == null) {
                        // Send parsing error
                        messageHandler.sendMessage(messageHandler.obtainMessage(5));
                    } else {
                        messageHandler.sendMessage(messageHandler.obtainMessage(4, card));
                    }
                }
                break;
        }
    }

    @Override
    public void onReceivedFailed(int command) { Logger2.log("BT: onReceivedFailed"); }

    @Override
    public void onReceivedSuccess(int command) {
        Logger2.log("BT: onReceivedSuccess : " + command + ". btSettingsCounter: " + btSettingsStep);

        // The command code is only logged; any success advances the settings sequence, whichever
        // command it answers.
        advanceSetupStep();

    }

    /**
     * Method that advances BT setup. This called by onReceiveSuccess
     */
    private void advanceSetupStep(){
        // Runs the step named by btSettingsStep and moves it on by one. Steps 5 and 6 advance
        // before writing, so a failed write disconnects the helper but still leaves the counter on
        // the next step. Step 7 sends message 14, plus message 1 when the wizard is active, and
        // leaves the counter at 8. No case matches 8 or the starting value -1, so successes at
        // those values do nothing.
        Logger2.log("setDefaultSteps. btSettingsCounter: " + btSettingsStep);

        if(idTechHelper != null){
            // Steps
            // 1: setLeadingZeros
            // 2: setTrackReq
            // 3: setEncryption
            // 4: setDecodeMode
            // 5: Encode Command
            // 6: ExpirationDate Command

            switch(btSettingsStep){
                case 1:
                    Logger2.log("Enabling reader");
                    idTechHelper.setLeadingZeros(0x31);
                    btSettingsStep++;
                    break;
                case 2:
                    Logger2.log("Setting track data");
                    idTechHelper.setTrackRequirement(0x33);
                    btSettingsStep++;
                    break;
                case 3:
                    Logger2.log("Setting encryption");
                    idTechHelper.setEncryptionType( 0x31);
                    btSettingsStep++;
                    break;
                case 4:
                    idTechHelper.setDecodeMode( 0x31 );
                    btSettingsStep++;
                    break;
                case 5:
                    btSettingsStep++;
                    Logger2.log("Encoding command...");
                    byte[] command = hexToBytes("025385013103E7");
                    if(!idTechHelper.write(command)){
                        // Set error, please check status of reader
                        Logger2.log("Encoding command failed to send! Please check status of BT Reader.");
                        idTechHelper.disconnect();
                    }
                    break;
                case 6:
                    btSettingsStep++;
                    Logger2.log("ExpirationDate command...");
                    byte[] expirationDateCommand = hexToBytes("02535001310332");
                    if(!idTechHelper.write(expirationDateCommand)){
                        // Set error, please check status of reader
                        Logger2.log("ExpirationDate command failed to send! Please check status of BT Reader.");
                        idTechHelper.disconnect();
                    }
                    break;
                case 7:
                    Logger2.log("BT default settings completed");
                    messageHandler.sendMessage(messageHandler.obtainMessage(14));
                    btSettingsStep++;
                    if(promptActive){
                            messageHandler.sendMessage(messageHandler.obtainMessage(1));
                    }
                    break;
            }
        }
    }

    /**
     * These static accessors let the objects that receive this reader, such as the wizard
     * listeners, scan receiver and timer tasks, reach its private state and methods.
     */
    public static CardFlightBluetoothHandler getBluetoothHandler(BluetoothReader b) {
        return b.bluetoothHandler;
    }
    public static HashMap getDiscoveredDevices(BluetoothReader b) {
        return b.discoveredDevices;
    }

    public static void startDiscoveryOf(BluetoothReader b) {
        b.startDiscovery();
    }
    public static Context getContextOf(BluetoothReader b) {
        return b.context;
    }
    public static boolean pairDeviceOf(BluetoothReader b, BluetoothDevice d) {
        return b.pairDevice(d);
    }

    /**
     * The counter is volatile, so a caller on another thread reads its latest value.
     */
    public static int getBtSettingsStep(BluetoothReader b) {
        return b.btSettingsStep;
    }
    public static void advanceSetupStepOf(BluetoothReader b) {
        b.advanceSetupStep();
    }
}
