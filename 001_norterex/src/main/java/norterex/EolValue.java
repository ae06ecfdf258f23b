/*
 * Lists the eol attribute states; getValue returns each one's lowercase string form, such as
 * "crlf".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum EolValue {

    SET("set"),
    UNDEF("undef"),
    LF("lf"),
    CRLF("crlf"),
    UNSET("unset");

    private final String value;

    EolValue(String value) {
        this.value = value;
    }

    @NotNull
    public String getValue() {
        return value;
    }
}
