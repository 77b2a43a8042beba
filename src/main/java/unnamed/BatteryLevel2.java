package unnamed;

/**
 * Battery level warning type
 */
public enum BatteryLevel2 {
    /**
     * Battery level reported as low
     */
    LOW,
    /**
     * Battery level reported as critically low
     */
    CRITICALLY_LOW
}
