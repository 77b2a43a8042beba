/*
 * Enumerates device models, with UNKNOWN first and a combined UM_OR_PRO value.
 */
package unnamed;

public enum DeviceModel {
  UNKNOWN,
  UM_OR_PRO,
  UM,
  UM_PRO,
  UM_II,
  SHUTTLE,
  UNIJACK
}
