package unnamed;

/**
 * Turns the encryption options of encryptData into the text the EMV controller takes.
 */
final class ParamConverter {

    static String convert(Enum option) {
        // The constant name as written, so renaming a constant changes what is sent.
        return option.name();
    }
}
