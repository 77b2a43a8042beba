/*
 * Lists four card entry modes: swipe or insert, swipe, insert, tap.
 */
package unnamed;

public enum CardEntryMode {
  SWIPE_OR_INSERT,
  SWIPE,
  INSERT,
  TAP
}
