package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * Unified reader controller. It hands each request on to WisePadController on a Bluetooth link
 * and to DeviceFacade on an audio link, and reports through the DeviceListener2 jobs, posted on
 * its handler to the listener that whoever drives the Session sets. A request with no link up
 * reports COMM_LINK_UNINITIALIZED.
 */
final class Session {
   static WisePadController wisePad;
   static DeviceFacade facade;
   static boolean isPendingMinSDK;

   DeviceListener2 listener;
   Context context;
   Handler handler;
   Transport transport;
   AudioHelper audioHelper;
   boolean audioRouteActive;
   ConnectionType2 connectionType;
   private HeadsetPlugReceiver2 headsetReceiver;

   Session(Context context, AppInfo settings) {
      this.context = context;
      // Every job posts to the main looper, so listener callbacks always run on the main thread.
      this.handler = new Handler(Looper.getMainLooper());
      this.transport = new Transport();
      this.audioHelper = new AudioHelper(this);
      this.headsetReceiver = new HeadsetPlugReceiver2(this);
      // This receiver stays registered until closeSession unregisters it.
      context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
      settings.ready = true;
   }

   /**
    * Returns the enum constant of the given type with the same name as the value, or null when the
    * type has no such constant.
    */
   static <E extends Enum<E>> E convert(Class<E> type, Enum<?> value) {
      for (E constant : type.getEnumConstants()) {
         // A null value never matches, so it gives null.
         if (value != null && constant.name().equals(value.name())) {
            return constant;
         }
      }
      return null;
   }

   // Both lower controllers report no card as NONE.
   static CardEvent toCardEvent(Enum result) {
      // NONE is mapped by hand to NO_CARD. Other results convert by name and give null when
      // CardEvent has no such name.
      return result != null && result.name().equals("NONE") ? CardEvent.NO_CARD : convert(CardEvent.class, result);
   }

   ConnectionType2 getConnectionType() {
      return connectionType;
   }

   private boolean bluetooth() {
      // A Bluetooth connection type with no WisePadController still counts as no link.
      return (connectionType == ConnectionType2.BLUETOOTH_2 || connectionType == ConnectionType2.BLUETOOTH_4) && wisePad != null;
   }

   private boolean audio() {
      return connectionType == ConnectionType2.AUDIO && facade != null;
   }

   private void report(DeviceCommandError error) {
      handler.post(new CommandErrorJob(this, error, ""));
   }

   // Runs the request on the controller of the current link, or reports that no link is up.
   private void route(Runnable onBluetooth, Runnable onAudio) {
      if (bluetooth()) {
         onBluetooth.run();
      } else if (audio()) {
         onAudio.run();
      } else {
         report(DeviceCommandError.COMM_LINK_UNINITIALIZED);
      }
   }

   // Auto-configuration and the KSN request exist only on the audio controller.
   private void routeAudio(Runnable onAudio) {
      // On Bluetooth these report CMD_NOT_AVAILABLE rather than COMM_LINK_UNINITIALIZED.
      route(() -> report(DeviceCommandError.CMD_NOT_AVAILABLE), onAudio);
   }

   void getDeviceInfo() {
      route(() -> wisePad.getDeviceInfo(), () -> facade.startSwipe());
   }

   void requestStatus() {
      getDeviceInfo();
   }

   // Asks the audio reader for its KSN.
   void abort() {
      routeAudio(() -> facade.stopTransaction());
   }

   void checkCard(Hashtable params) {
      route(() -> wisePad.checkCard(), () -> facade.setConfig(convert(params, StartMode3.class, TransactionType.class)));
   }

   void cancelCheckCard() {
      route(() -> wisePad.cancelCheckCard(), () -> facade.stopPinEntry());
   }

   void startEmv(Hashtable params) {
      route(() -> wisePad.startEmv(convert(params, StartMode.class, TransactionType3.class)), () -> facade.setTags(convert(params, StartMode3.class, TransactionType.class)));
   }

   // The lower controllers take a request's enums as their own types of the same names.
   private static Hashtable convert(Hashtable params, Class option, Class type) {
      // The copy keeps every other key as given. A value with no constant of the same name in the
      // target type is left unconverted.
      Hashtable copy = new Hashtable(params);
      Object[][] keys = {{"emvOption", option}, {"checkCardMode", CardEntryMode.class}, {"transactionType", type}};
      for (Object[] key : keys) {
         // Values that are not enums are skipped.
         Object value = params.get(key[0]) instanceof Enum ? convert((Class) key[1], (Enum) params.get(key[0])) : null;
         if (value != null) {
            copy.put(key[0], value);
         }
      }
      return copy;
   }

   boolean setAmount(Hashtable params) {
      String amount = (String) params.get("amount");
      String cashback = (String) params.get("cashbackAmount");
      String currency = (String) params.get("currencyCode");
      Enum type = (Enum) params.get("transactionType");
      Object characters = params.get("currencyCharacters");
      if (bluetooth()) {
         // Currency characters are passed only when they are a CurrencyCharacter array. Anything
         // else becomes null.
         return wisePad.setAmount(amount, cashback, currency, convert(TransactionType3.class, type), characters instanceof CurrencyCharacter[] ? (CurrencyCharacter[]) characters : null);
      }
      if (audio()) {
         return facade.verifyPin(amount, cashback, currency, convert(TransactionType.class, type));
      }
      // Unlike the void requests, this reports the error and also returns false.
      report(DeviceCommandError.COMM_LINK_UNINITIALIZED);
      return false;
   }

   boolean startFromTable(Hashtable params) {
      return setAmount(params);
   }

   void selectApplication(int index) {
      route(() -> wisePad.selectApplication(index), () -> facade.setTimeout(index));
   }

   void cancelSelectApplication() {
      route(() -> wisePad.cancelSelectApplication(), () -> facade.resetPinEntry());
   }

   void clearSelection() {
      cancelSelectApplication();
   }

   void sendOnlineProcessResult(String tlv) {
      route(() -> wisePad.sendOnlineProcessResult(tlv), () -> facade.setKeyData(tlv));
   }

   void sendText(String tlv) {
      sendOnlineProcessResult(tlv);
   }

   void sendTerminalTime(String time) {
      route(() -> wisePad.sendTerminalTime(time), () -> facade.setCurrency(time));
   }

   void sendRaw(String time) {
      sendTerminalTime(time);
   }

   void sendFinalConfirmResult(boolean confirmed) {
      route(() -> wisePad.sendFinalConfirmResult(confirmed), () -> facade.setForceOnline(confirmed));
   }

   void setEnabled(boolean confirmed) {
      sendFinalConfirmResult(confirmed);
   }

   void sendVerifyIdResult(boolean success) {
      route(() -> wisePad.sendVerifyIdResult(success), () -> facade.setDebug(success));
   }

   void setFlag(boolean success) {
      sendVerifyIdResult(success);
   }

   void getEmvCardNumber() {
      route(() -> wisePad.getEmvCardNumber(), () -> facade.startTransaction());
   }

   void startSession() {
      getEmvCardNumber();
   }

   void encryptData(Hashtable params) {
      String data = (String) params.get("data");
      route(() -> wisePad.encryptData(data), () -> facade.setAmount(data));
   }

   void updateParams(Hashtable params) {
      encryptData(params);
   }

   // The reader parameters are for the Session's own packet layer; the lower controllers take none.
   void setParameters(Hashtable params) {
   }

   boolean isReadyState() {
      // Bluetooth counts as ready only when the controller state is not NONE.
      return audio() ? facade.isReady() : bluetooth() && WisePadController.getState() != ConnectionType.NONE;
   }

   // Starts auto-configuration on the audio reader.
   void resumeAudio() {
      routeAudio(() -> facade.resetDevice());
   }

   // Stops auto-configuration on the audio reader.
   void stopSession() {
      routeAudio(() -> facade.startPrint());
   }

   // Stores the auto-configuration settings, which an audio link applies when it starts.
   void startWithText(String text) {
      AppSettings.terminalId = text;
      // The text is stored even with no link. It is pushed at once only on an audio link.
      if (audio()) {
         facade.setTerminalId(text);
      }
   }

   void applyText(String text) {
      startWithText(text);
   }

   // Starts the audio link on the audio controller.
   void startAudio() {
      // The type is set before the connect job is posted, so requests routed meanwhile go to the
      // audio side once facade exists.
      connectionType = ConnectionType2.AUDIO;
      handler.post(new ReaderConnectJob(this, new AudioSessionCallback(this), null));
   }

   // Restarts the audio link when a reader is plugged and sets the music volume for it.
   void startAudioConnection() {
      startAudio();
      AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // The target stays volumeOffset steps below the maximum. For example, a maximum of 15 and an
      // offset of 2 gives 13.
      int target = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AppSettings.volumeOffset;
      // This model is muted first. The branches below still decide the final volume.
      if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
         audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
      }
      if (ReaderGlobals.useAltVolume) {
         // With useAltVolume the volume is left to VolumeRestorer, 300 ms later.
         handler.postDelayed(new VolumeRestorer(this, audio), 300);
      } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
         audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
         // If the stream does not read back as 0, MuteVolumeTask is posted.
         if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            handler.post(new MuteVolumeTask(this, audio));
         }
      } else {
         audio.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
         // A read-back that differs from the target hands over to VolumeSetterAlt.
         if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != target) {
            handler.post(new VolumeSetterAlt(this, audio));
         }
      }
   }

   void disconnect() {
      // With no link up this does nothing and, unlike route, reports no error.
      if (bluetooth()) {
         wisePad.disconnect();
      } else if (audio()) {
         facade.startTest();
      }
   }

   void stopAudioInput() {
      disconnect();
   }

   void releaseUsb() {
      disconnect();
   }

   void disconnectBtV2() {
      disconnect();
   }

   void disconnectBtV4() {
      disconnect();
   }

   void closeSession() {
      disconnect();
      // Clearing the field makes a second close skip unregisterReceiver, which throws for a
      // receiver that is not registered.
      if (headsetReceiver != null) {
         context.unregisterReceiver(headsetReceiver);
         headsetReceiver = null;
      }
   }

   void release() {
      closeSession();
   }

   void setHeadset(boolean detect) {
      audioRouteActive = detect;
   }

   void onHeadsetPlugged() {
      handler.post(new DevicePluggedJob(this));
   }

   void onHeadsetUnplugged() {
      handler.post(new DeviceUnpluggedJob(this));
   }
}
