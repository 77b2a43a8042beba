/*
 * Runnable that forwards the TagResult captured at construction to the Session listener's
 * onTagResult; the listener is looked up at run time.
 */
package unnamed;

final class UpdateTerminalSettingResultJob implements Runnable {
   private Session owner;
   private final TagResult tagResult;

   UpdateTerminalSettingResultJob(Session owner, TagResult tagResult) {
      this.owner = owner;
      this.tagResult = tagResult;
   }

   public final void run() {
      this.owner.listener.onTagResult(this.tagResult);
   }
}
