/*
 * Converts between raw text and backslash-escaped text. unescape reads backslash escapes for tab,
 * CR, newline, form feed and four-digit hex code units, and escape writes a similar form in which
 * spaces can also be escaped. quote writes string-literal-style output with double quotes and
 * backslashes escaped. Characters outside the ranges each method keeps are written as a backslash,
 * u and the hex that StringUtils.appendHex produces.
 */
package norterex;

public class StringEscapes {

    /**
     * A backslash before any other character yields that character, so a doubled backslash becomes
     * one and backslash-space becomes a space. A lone backslash at the end makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    public static String unescape(String str) {
        int i=0;
        int n=str.length();
        StringBuilder buff=new StringBuilder(n);
        while(i<n) {
            char c=str.charAt(i++);
            if(c=='\\') {
                c=str.charAt(i++);
                if(c=='u') {
                    try {
                        int i1=i;
                        // The four characters after u are read as hex; if fewer than four remain,
                        // or any of them is not hex, the method throws IllegalArgumentException.
                        i+=4;
                        int digit=Integer.parseInt(str.substring(i1, i), 16);
                        c=(char)digit;
                    } catch(Exception e) {
                        throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                    }
                } else if(c=='t') {
                    c='\t';
                } else if(c=='r') {
                    c='\r';
                } else if(c=='n') {
                    c='\n';
                } else if(c=='f') {
                    c='\f';
                }
            }
            buff.append(c);
        }
        return buff.toString();
    }

    public static String escape(String str, boolean spaces) {
        StringBuilder buff=new StringBuilder(str.length()*2);
        escapeTo(str, spaces, buff);
        return buff.toString();
    }

    public static String quote(String str) {
        return quote(str, true);
    }

    /**
     * Order matters: backslash and double quote are escaped before the printable range 0x20 to
     * 0x7f, which contains both, passes everything else through. The seven characters listed in
     * the literal are kept as they are. Among control characters only CR, form feed, tab and
     * newline get short escapes; the rest get a hex escape.
     */
    public static String quote(String str, boolean quote) {
        StringBuilder buff=new StringBuilder(str.length()*2);
        if(quote) buff.append('"');
        for(int i=0; i<str.length(); i++) {
            char c=str.charAt(i);
            if(c=='\\') {
                buff.append("\\\\");
            } else if(c=='"') {
                buff.append("\\\"");
            } else if(c>=0x20&&c<=0x7f) {
                buff.append(c);
            } else if("\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df".indexOf(c)>=0) {
                buff.append(c);
            } else if(c=='\r') {
                buff.append("\\r");
            } else if(c=='\f') {
                buff.append("\\f");
            } else if(c=='\t') {
                buff.append("\\t");
            } else if(c=='\n') {
                buff.append("\\n");
            } else {
                appendUnicodeEscape(buff, c);
            }
        }
        if(quote) buff.append('"');
        return buff.toString();
    }

    public static void appendUnicodeEscape(StringBuilder builder, char c) {
        builder.append(toUnicodeEscape(c));
    }

    /**
     * Tab, newline, form feed and carriage return become a backslash plus t, n, f or r, and a
     * backslash is doubled. Printable ASCII from 0x20 to 0x7e passes through, and anything else
     * gets a hex escape. A space gets a backslash only at index 0 or when spaces is true: " a b"
     * escapes only its first space when spaces is false, and both spaces when it is true.
     */
    private static void escapeTo(String str, boolean spaces, StringBuilder buff) {
        for(int i=0, n=str.length(); i<n; i++) {
            char c=str.charAt(i);
            switch(c) {
                case '\t':
                    buff.append('\\');
                    buff.append('t');
                    break;
                case '\n':
                    buff.append('\\');
                    buff.append('n');
                    break;
                case '\f':
                    buff.append('\\');
                    buff.append('f');
                    break;
                case '\r':
                    buff.append('\\');
                    buff.append('r');
                    break;
                case ' ':
                    if(i==0||spaces) {
                        buff.append('\\');
                    }
                    buff.append(' ');
                    break;
                case '\\':
                    buff.append('\\');
                    buff.append('\\');
                    break;
                default:
                    if(c>=0x20&&c<=0x7e) {
                        if(" \t\r\n\f".indexOf(c)!=-1) {
                            buff.append('\\');
                        }
                        buff.append(c);
                    } else {
                        appendUnicodeEscape(buff, c);
                    }
                    break;
            }
        }
    }

    /**
     * Writes a backslash and u, followed by whatever StringUtils.appendHex appends for c with a
     * width argument of 4.
     */
    private static String toUnicodeEscape(char c) {
        StringBuilder builder=new StringBuilder(6);
        builder.append("\\u");
        StringUtils.appendHex(c, 4, builder);
        return builder.toString();
    }
}
