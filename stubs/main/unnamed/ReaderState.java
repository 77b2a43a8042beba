// Stand-in for the Rambler vendor's reader state.
package unnamed;

public enum ReaderState {
   STATE_IDLE,
   STATE_WAITING_FOR_SWIPE
}
