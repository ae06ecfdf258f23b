/*
 * Resolves a string setting from the inherited names and can restrict it to the comma-separated
 * values of the annotation's options attribute. The filtered result is cached. getValue passes it
 * through emptyToNull and getNonNullValue through nullToEmpty, and both fall back to the annotated
 * default.
 */
package com.miratra.core.prop;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.StringUtils;
import norterex.SystemProperties;

public abstract class StringProperty extends ConfigProperty {
	private String defaultValue;
	/**
	 * Stays null when options is missing, not a String or blank, which turns the restriction off.
	 * Like defaultValue, it is set during super(), so it must not get an initializer.
	 */
	private List allowedValues;

	protected StringProperty() {
		super(QPropDescS.class);
	}

	@Override
	protected void setDefault(Object o) {
		this.defaultValue = (String) o;
	}

	@Override
	protected void setOption(String option, Object value) {
		if (option.equals("options") && value instanceof String) {
			final String v = (String) value;
			if (!StringUtils.isBlank(v)) {
				this.allowedValues = StringUtils.split(v, ",", false);
			}
		}
	}

	@Nullable
	public String getValue() {
		return this.getValueOrNull(this.defaultValue);
	}

	/**
	 * Shares one cache with getValue; the two differ only in how null and empty results are
	 * post-processed.
	 */
	@NotNull
	public String getNonNullValue() {
		return this.getValueOrFallback(this.defaultValue);
	}

	@NotNull
	public String getValueOrFallback(String or) {
		return StringUtils.nullToEmpty(this.resolveValue(or));
	}

	@Nullable
	private String getValueOrNull(String or) {
		return StringUtils.emptyToNull(this.resolveValue(or));
	}

	@Nullable
	private String resolveValue(String or) {
		String val = null;
		if (this.isCached()) {
			val = (String) this.getCachedValue();
		} else {
			for (final String name : this.names) {
				val = SystemProperties.getString(name, val);
			}
			if (this.allowedValues != null) {
				//restrict to values in allowedValues
				if (val != null && !this.allowedValues.contains(val)) {
					Assertions.assertTrue(this.allowedValues.size() > 0);
					//not found, reset to null
					val = null;
				}
			}
			// The value is cached after filtering, so a rejected value is not looked up again
			// until resetCache runs.
			this.setCachedValue(val);
		}
		if (val != null) {
			return val;
		}
		return or;
	}
}
