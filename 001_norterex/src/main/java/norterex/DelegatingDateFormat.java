/*
 * SimpleDateFormat shell that forwards format and parse to a wrapped DateFormat and holds this
 * wrapper's monitor for each call, so concurrent users take turns on the delegate. DateFormat's
 * convenience format(Date) and parse(String) methods route through these two overrides.
 */
package norterex;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

class DelegatingDateFormat extends SimpleDateFormat {
    private final DateFormat delegate;

    public DelegatingDateFormat(DateFormat delegate) {
        this.delegate=delegate;
    }

    public synchronized StringBuffer format(Date input, StringBuffer output, FieldPosition field) {
        return delegate.format(input, output, field);
    }

    public synchronized Date parse(String text, ParsePosition pos) {
        return delegate.parse(text, pos);
    }
}
