package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for single-value editors; values are trimmed and surrounded as configured, and an
 * empty result reads as null.
 */
public abstract class ValueEditor
extends LabelledField
{
// Instance members
	private String customText;
	/**
	 * Both ends are trimmed by default.
	 */
	private boolean trimStart = true;
	private boolean trimEnd = true;
	/**
	 * Guards finish so that doFinish runs at most once.
	 */
	private boolean finished;

	@NotNull public abstract Control getControl();

	/**
	 * Returns the control that holds the value, for callers that place it themselves.
	 */
	@NotNull public abstract Control createControl();

	protected ValueEditor( @Nullable String labelText, @NotNull Composite parent ){ super( labelText, parent ); }

	/**
	 * Returns the current raw value or null.
	 *
	 * @return the value to return or null
	 */
	protected abstract @Nullable String getRawValue();

	/**
	 * Does the actual finishing operation.
	 */
	protected abstract void doFinish();

/*==================================================================================================
|  Interface methods
|=================================================================================================*/
	/**
	 * Returns the current value.
	 *
	 * @return the value to return or null
	 */
	@Nullable public final String getValue(){
		// An empty processed value is returned as null.
		return StringUtils.emptyToNull( getProcessedText() );
	}

	@NotNull public final String getNonNullValue(){
		return StringUtils.nullToEmpty( getProcessedText() );
	}

	public abstract void setValue( @Nullable String value );

	public final void setCustomText( @Nullable String text ){
		// Empty text is stored as null.
		customText = StringUtils.emptyToNull( text );
	}

	public final void setTrim( boolean start, boolean end ){
		trimStart = start;
		trimEnd = end;
	}

	public void finish(){
		if( finished ) return;
		finished = true;
		doFinish();
	}

/*==================================================================================================
|	Auxiliary methods
|=================================================================================================*/
	private @Nullable String getProcessedText(){
		String text = getRawValue();
		if( text==null ) return null;
		// Runs only for non-null raw text, so a null raw value stays null.
		return StringUtils.surround( text, customText, trimStart, trimEnd );
	}

/*==================================================================================================
|	The names under which the dialogs reach the value
|=================================================================================================*/
	/**
	 * Same as getValue(): the processed text, or null when it is empty.
	 */
	@Nullable public String getText(){
		return getValue();
	}

	public void setText( @Nullable String value ){
		setValue( value );
	}

	@Nullable public final String getValueOrNull(){
		return getValue();
	}

	@Nullable public final String getTextOrNull(){
		return getValue();
	}

	@Nullable public final String getNonEmptyText(){
		return getValue();
	}

	@Nullable public final String getResolvedText(){
		return getValue();
	}

	@Nullable public final String getEnteredText(){
		return getValue();
	}

	@NotNull public final String getNonNullText(){
		return getNonNullValue();
	}

	/**
	 * The text as entered, neither trimmed nor surrounded.
	 */
	@Nullable public final String getRawText(){
		return getRawValue();
	}

	public final boolean hasText(){
		return getValue() != null;
	}

	public final boolean isEmpty(){
		return getValue() == null;
	}

	public final void setTextValue( @Nullable String value ){
		setValue( value );
	}

	public final void commitEdit(){
		finish();
	}

	public final void finishSetup(){
		finish();
	}

	/**
	 * Same as finish(): from then on every edit fires a change.
	 */
	public final void initialize(){
		finish();
	}

	public final void applyDefaults(){
		finish();
	}

	public final void prepareUpdates(){
		finish();
	}

	public final void rememberValue(){
		finish();
	}

	public final void refreshValue(){
		finish();
	}

	/**
	 * Same as setTrim(start, end).
	 */
	public final void setOptions( boolean start, boolean end ){
		setTrim( start, end );
	}

	public final void configure( boolean start, boolean end ){
		setTrim( start, end );
	}

	public final boolean isFilled(){
		return hasText();
	}

	@NotNull public final String getTextNotNull(){
		return getNonNullValue();
	}

	@Nullable public final String getRefName(){
		return getValue();
	}
}
