/*
 * Holds named string settings, filled through the package-private put, and reads them back as
 * trimmed strings, booleans, dates, instants or integers, parsing on each call. Every typed getter
 * reads through getString, treats a null from it as an absent setting, and turns malformed text
 * into a ConfigException. The static date helpers share one "yyyy-MM-dd" English-locale format
 * wrapped by DateUtils.wrapDateFormat.
 */
package norterex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Settings2
{
    /**
     * A null date returns valueIfNull unchanged, so the result is only as non-null as that
     * argument.
     */
    @NotNull
    public static String formatDate(@Nullable Date date, @NotNull String valueIfNull)
    {
        String rv = date != null ? Settings2.dateFormat.format(date) : valueIfNull;
        return rv;
    }

    /**
     * DateFormat.parse(String) may ignore text after a valid date and throws ParseException when
     * no date can be read. With toEndOfDay set, 1440*60*1000 - 60000 = 86,340,000 ms is added,
     * moving the parsed midnight to 23:59 of the same day.
     */
    public static Date parseDate(String dateString, boolean toEndOfDay) throws ParseException
    {
        Date date = Settings2.dateFormat.parse(dateString);
        long ms = date.getTime();
        if (toEndOfDay)
            ms += 1440 * 60 * 1000 - 60000;
        return new Date(ms);
    }

    private static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));
    private final Map values = new HashMap();

    /**
     * The two signature numbers of a signed settings file, as the signature verifier set them.
     */
    private EncodedNumber defaults;
    private EncodedNumber overrides;

    public EncodedNumber getDefaults()
    {
        return this.defaults;
    }

    void setDefaults(EncodedNumber defaults)
    {
        this.defaults = defaults;
    }

    public EncodedNumber getOverrides()
    {
        return this.overrides;
    }

    void setOverrides(EncodedNumber overrides)
    {
        this.overrides = overrides;
    }

    @Nullable
    public String getString(String name)
    {
        return StringUtils.trimToNull( (String) this.values.get(name) );
    }

    public String getRequiredString( String name ) throws ConfigException
    {
        String rv = getString( name );
        if ( rv == null )
        {
            throw new ConfigException();
        }
        return rv;
    }

    /**
     * Matching ignores case, so TRUE and False both work. An absent value gives defaultValue,
     * while any other text, such as yes, throws ConfigException.
     */
    public boolean getBoolean(String name, boolean defaultValue) throws ConfigException
    {
        String value = getString(name);
        if (value == null) {
            return defaultValue;
        }
        value = value.toLowerCase();
        if (value.equals("true")) {
            return true;
        }
        if (value.equals("false")) {
            return false;
        }
        throw new ConfigException();
    }

    /**
     * isEnd is passed to parseDate as toEndOfDay. An absent value gives null, and unparseable text
     * gives ConfigException.
     */
    @Nullable
    public Date getDate( String name, boolean isEnd ) throws ConfigException
    {
        String value = getString( name );
        if ( value != null )
        {
            try
            {
                return Settings2.parseDate( value, isEnd );
            }
            catch ( ParseException localParseException )
            {
                throw new ConfigException();
            }
        }
        return null;
    }

    /**
     * Expects text that Instant.parse accepts, in the ISO-8601 instant form, and returns it as a
     * Date. An absent value gives null.
     */
    @Nullable
    public Date getInstant( String name ) throws ConfigException
    {
        String value = getString( name );
        if ( value != null )
        {
            try
            {
                return new Date( Instant.parse( value ).toEpochMilli() );
            }
            catch ( DateTimeParseException localParseException )
            {
                throw new ConfigException();
            }
        }
        return null;
    }

    /**
     * Only decimal text is accepted, and a value outside the int range also fails in
     * Integer.valueOf and becomes a ConfigException. defaultValue is returned only when the
     * setting is absent, never for bad text.
     */
    @Nullable
    public Integer getInteger( String name, @Nullable Integer defaultValue )
    throws ConfigException
    {
        String value = getString( name );
        if ( value != null )
        {
            try
            {
                return Integer.valueOf( value );
            }
            catch ( NumberFormatException localNumberFormatException )
            {
                throw new ConfigException();
            }
        }
        return defaultValue;
    }

    /**
     * A later put for the same name replaces the earlier value.
     */
    void put(String name, String value)
    {
        this.values.put(name, value);
    }
}
