/*
 * Resolves an integer setting from the inherited names with SystemProperties.parseInt, passing the
 * annotation's min and max options as bounds. It caches the parsed result and falls back to the
 * annotated default.
 */
package com.miratra.core.prop;

import norterex.SystemProperties;

public abstract class IntegerProperty extends ConfigProperty {
	/**
	 * setOption fills min and max while the super constructor runs. If the annotation has no such
	 * attribute, they stay 0, and that 0 is then passed to parseInt.
	 */
	private int minValue;
	private int maxValue;
	private int defaultValue;

	protected IntegerProperty() {
		super(QPropDescI.class);
	}

	@Override
	protected void setDefault(Object o) {
		this.defaultValue = (Integer) o;
	}

	@Override
	protected void setOption(String option, Object value) {
		if (option.equals("min")) {
			this.minValue = (Integer) value;
		} else if (option.equals("max")) {
			this.maxValue = (Integer) value;
		}
	}

	public int getValue() {
		return this.resolveValue(this.defaultValue);
	}

	public int resolveValue(int or) {
		Integer val = null;
		if (this.isCached()) {
			val = (Integer) this.getCachedValue();
		} else {
			for (final String name : this.names) {
				// Each call gets both bounds and the result from the earlier names, so the last
				// name's call decides what is cached.
				val = SystemProperties.parseInt(SystemProperties.getString(name, null), this.minValue, this.maxValue, val);
			}
			this.setCachedValue(val);
		}
		// A cached null still yields the caller's or, so the default is never stored in the cache.
		return val != null ? val : or;
	}
}
