package unnamed;

// Stand-in for the Rambler vendor's decode error.
public enum ReaderError {
   BAD_SWIPE
}
