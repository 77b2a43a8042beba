/*
 * Hardware items a device self-test may target, passed to the test jobs.
 */
package unnamed;

public enum TestItem {
    TEST_UID,
    TEST_BUZZER,
    TEST_KEYPAD,
    TEST_LCD,
    TEST_ICC,
    TEST_MAGHEAD,
    TEST_LED,
    TEST_EXTFLASH,
    TEST_NFC,
    TEST_BLUETOOTH,
    TEST_TAMPER,
    TEST_SAMCARD,
    TEST_GPIO,
    TEST_NFC_CARRIER
}
