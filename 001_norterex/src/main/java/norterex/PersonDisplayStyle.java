/*
 * Ways a person can be displayed, each tied to a stored string that fromValue maps back to its
 * constant.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum PersonDisplayStyle {
    avatar("avatar"),
    compact("compact"),
    full("full"),
    withEmail("email");
    
    final String value;
    
    private PersonDisplayStyle(final String value) {
		this.value = value;
	}
    
    /**
     * Matching is exact and case-sensitive on the stored string, so withEmail is found by "email"
     * and not by its constant name; null or unknown input returns defaultStyle.
     */
    static PersonDisplayStyle fromValue(@Nullable final String value, final PersonDisplayStyle defaultStyle) {
        if (avatar.value.equals(value)) {
            return avatar;
        }
        if (compact.value.equals(value)) {
            return compact;
        }
        if (full.value.equals(value)) {
            return full;
        }
        if (withEmail.value.equals(value)) {
            return withEmail;
        }
        return defaultStyle;
    }
}
