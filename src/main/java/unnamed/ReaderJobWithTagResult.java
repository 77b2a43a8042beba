package unnamed;

/**
 * Runnable that passes the captured TagResult to the listener's onTagResult.
 */
final class ReaderJobWithTagResult implements Runnable {
   private Session owner;
   private final TagResult tagResult;

   ReaderJobWithTagResult(Session owner, TagResult tagResult) {
      this.owner = owner;
      this.tagResult = tagResult;
   }

   public final void run() {
      this.owner.listener.onTagResult(this.tagResult);
   }
}
