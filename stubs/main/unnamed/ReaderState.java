package unnamed;

// Stand-in for the Rambler vendor's reader state.
public enum ReaderState {
   STATE_IDLE,
   STATE_WAITING_FOR_SWIPE
}
