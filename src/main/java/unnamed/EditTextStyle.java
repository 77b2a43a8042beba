/*
 * Two constants, each holding a style name string that getStyleName returns unchanged.
 */
package unnamed;

public enum EditTextStyle {
    GINGERBREAD("edit_text"),
    ICS_HOLO_LIGHT("edit_text_holo_light");

    String styleName;

    private EditTextStyle(String styleName) {
        this.styleName = styleName;
    }

    public String getStyleName() {
        return this.styleName;
    }
}
