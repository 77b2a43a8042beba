/*
 * Three support levels: unsupported, supported and maybe supported, as plain constants.
 */
package unnamed;

public enum SupportLevel {
  UNSUPPORTED,
  SUPPORTED,
  MAYBE_SUPPORTED
}
