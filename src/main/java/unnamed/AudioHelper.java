package unnamed;

/**
 * Session's audio link helper. When the reader is unplugged it stops the audio input, so that the
 * next plug starts the audio link afresh.
 */
final class AudioHelper {
   private final Session session;

   AudioHelper(Session session) {
      this.session = session;
   }

   void setupAudio() {
      // Only the audio connection is stopped on unplug; any other connection type is left as is.
      if (session.getConnectionType() == ConnectionType2.AUDIO) {
         session.stopAudioInput();
      }
   }
}
