package unnamed;

/**
 * One BER-TLV entry: tag and value as hex text. value is null for a tag that is not there.
 */
final class TlvTag {
    final String tag;
    final String value;

    TlvTag(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }
}
