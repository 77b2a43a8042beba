package unnamed;

/**
 * One CA public key as the reader reports it, each value as hex: location (DF824A), index (9F22),
 * rid (DF824B), modulus (DF824D) and DF824E, DF824F and DF8250 as they come.
 */
public class CapkItem {

    /**
     * All fields start null, and nothing here checks that they hold hex.
     */
    public String location;
    public String index;
    public String rid;
    public String modulus;
    public String df824e;
    public String df824f;
    public String df8250;
}
