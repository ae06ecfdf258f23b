/*
 * An IOException that carries a separate code string, which it returns as its label through
 * Labeled.
 */
package norterex;

import java.io.IOException;

public class CodedIOException extends IOException implements Labeled {
    private final String code;

    public CodedIOException(String message, String code) {
        super(message);
        this.code = code;
    }

    @Override
    public String getLabel() {
        return this.code;
    }
}
