/*
 * Pairs a TagResult with a text and, when run, delivers both to the session listener's
 * onTagMessage, the result first.
 */
package unnamed;

final class ReadTerminalSettingResultJob implements Runnable {
   private Session owner;
   private final TagResult tagResult;
   private final String text;

   ReadTerminalSettingResultJob(Session owner, TagResult tagResult, String text) {
      this.owner = owner;
      this.tagResult = tagResult;
      this.text = text;
   }

   public final void run() {
      this.owner.listener.onTagMessage(this.tagResult, this.text);
   }
}
