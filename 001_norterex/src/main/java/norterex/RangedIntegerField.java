package norterex;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows the user to interactively enter an integer in a certain range. Also verifies the integers.
 */
public final class RangedIntegerField {

	private static final NumberFormat numberFormat = new DecimalFormat("0");

	private final TextField field;
	private final String label;
	private final int minValue;
	private final int maxValue;
	private final String minText;
	private final String maxText;

	/**
	 * Creates a new <code>RangedIntegerField</code>.
	 * @param label the label text.
	 * @param owner the control in which this field is.
	 * @param minimum the minimum value.
	 * @param maximum the maximum value.
	 */
	public RangedIntegerField(@Nullable String label, Composite owner, int minimum, int maximum) {
		this(label, label, owner, minimum, maximum);
	}

	/**
	 * Creates a new <code>RangedIntegerField</code>.
	 * @param label the label text.
	 * @param fieldName also used in validation messages.
	 * @param owner the control in which this field is.
	 * @param minimum the minimum value.
	 * @param maximum the maximum value.
	 */
	public RangedIntegerField(@Nullable String label, @NotNull String fieldName, Composite owner, int minimum, int maximum) {
		// An empty range is rejected; minimum == maximum is allowed.
		Assertions.assertTrue(minimum <= maximum);
		this.minValue = minimum;
		this.maxValue = maximum;
		this.label = fieldName;
		field = TextField.createWithLabel(label, owner);
		minText = formatInt(minimum);
		maxText = formatInt(maximum);
		// The text limit covers the longer bound, including its minus sign. For example, min -100
		// and max 50 give texts "-100" and "50", a limit of 4 and 5 visible columns.
		int maxLength = Math.max(minText.length(), maxText.length());
		field.setTextLimit(maxLength);
		field.setVisibleLength(maxLength + 1);
		// Leaving the field reformats valid input. With pattern "0", "007" becomes "7".
		field.getControl().addListener(SWT.FocusOut, event -> onFieldChanged());
	}

	/**
	 * Sets the value of this field. The text is only replaced if it differs.
	 * @param value if <code>null</code>, the field is reset.
	 */
	public void setValue(@Nullable Integer value) {
		String newText = formatValue(value);
		// Skipping an identical text avoids firing change events needlessly.
		boolean isUpdated = !Objects.equals(newText, field.getTextControl().getText());
		if (isUpdated) {
			field.setText(newText);
		}
	}

	/**
	 * Returns the integer contained in this field with verification.
	 * @return the value
	 * @throws FormValidationException if the field is empty, not parsable or out of range
	 */
	public int getValidatedValue() throws FormValidationException {
		Integer result = parseValue();
		if (result == null) {
			// Reached only when the text is null. An empty string fails Integer.parseInt instead
			// and reports as unparsable.
			throw new FormValidationException(field, "qIntegerInputProviderEmpty", "The text in field '" + label + "' must not be empty.", "You need provide a value.");
		}
		return result;
	}

	/**
	 * Returns the integer contained in this field. If this is incorrect,
	 * the minimum value is returned.
	 * @return value or minimum value
	 */
	public int getValueOrMin() {
		try {
			return getValidatedValue();
		} catch (FormValidationException ex) {
			// Any validation failure, whether empty, unparsable or out of range, falls back to
			// minValue.
			return minValue;
		}
	}

	/**
	 * Sets the integer value of this field. If the value is incorrect,
	 * it is adjusted.
	 * @param value the value to set
	 */
	public void setValue(int value) {
		// Clamps to the range, so for 1..10 a value of 15 is shown as 10.
		if (value < minValue) {
			value = minValue;
		} else if (value > maxValue) {
			value = maxValue;
		}
		setValue(Integer.valueOf(value));
	}

	/**
	 * Adds a listener to this field.
	 * @param l the listener to add.
	 */
	public void addListener(MnemonicAssigner l) {
		field.addListener(l);
	}

	/** Same as {@link #addListener(MnemonicAssigner)}: the field's label gets a mnemonic. */
	public void addListener2(MnemonicAssigner l) {
		addListener(l);
	}

	public TextField getField() {
		return field;
	}

	/** interprets the current string value as integer and returns the value. */
	@Nullable
	private Integer parseValue() throws FormValidationException {
		Integer result = parseText(field.getText());
		if (result == null) {
			return null;
		}
		try {
			int value = result.intValue();
			if (value < minValue) {
				throw new FormValidationException(field, "qIntegerInputProviderTooLow", "The minimum allowed value is " + minValue + ".", getRangeMessage());
			} else if (value > maxValue) {
				throw new FormValidationException(field, "qIntegerInputProviderTooHigh", "The maximum allowed value is " + maxValue + ".", getRangeMessage());
			}
		} catch (NumberFormatException e) {
			throw new FormValidationException(field, "qIntegerInputProviderUnparsable", "The entered value could not be parsed.", UiStrings.invalidFieldMessage(label));
		}
		return result;
	}

	/** creates and returns the message that indicates the range. */
	@NotNull
	private String getRangeMessage() {
		String message = label + " must be in the range from " + minText + " to " + maxText + ".";
		return message;
	}

	/** reformats the entered value when the field loses the focus. */
	private void onFieldChanged() {
		try {
			Integer value = parseText(field.getText());
			// Out-of-range values are still reformatted here, because parseText does not check the
			// bounds.
			setValue(value);
		} catch (FormValidationException ex) {
			// invalid input is left as entered
		}
	}

	/** formats the integer same as we would expect to be parsed. */
	@Nullable
	private String formatValue(@Nullable Integer value) {
		if (value != null) {
			return formatInt(value.intValue());
		}
		return null;
	}

	/** a string representation of the integer. */
	private String formatInt(int value) {
		return numberFormat.format(value);
	}

	/** parses the text as an integer. */
	@Nullable
	private Integer parseText(@Nullable String text) throws FormValidationException {
		if (text == null) {
			return null;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new FormValidationException(field, "qIntegerInputProviderInvalidValue", UiStrings.invalidFieldMessage(label), getRangeMessage());
		}
	}
}
