/*
 * Enumerates two battery levels, LOW and CRITICALLY_LOW, as plain constants without fields.
 */
package unnamed;

public enum BatteryLevel {
    LOW,
    CRITICALLY_LOW
}
