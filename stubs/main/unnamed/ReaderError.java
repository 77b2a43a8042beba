// Stand-in for the Rambler vendor's decode error.
package unnamed;

public enum ReaderError {
   BAD_SWIPE
}
