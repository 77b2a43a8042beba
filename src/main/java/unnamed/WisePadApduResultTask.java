/*
 * Runnable holding a flag, a label and a code fixed at construction; the controller argument is
 * not stored.
 */
package unnamed;

final class WisePadApduResultTask implements Runnable {
    private final boolean enabled;
    private final int code;
    private final String label;

    /**
     * The label comes before the code in the parameter list.
     */
    WisePadApduResultTask(WisePadController controller, boolean enabled, String label, int code) {
        this.enabled = enabled;
        this.label = label;
        this.code = code;
    }

    @Override
    public final void run() {
        DeviceListener listener = WisePadController.listener;
        boolean enabled = this.enabled;
        String label = this.label;
        int code = this.code;
    }
}
