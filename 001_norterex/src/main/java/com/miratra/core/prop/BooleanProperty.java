/*
 * Reads a boolean setting from the inherited names through SystemProperties and caches what it
 * finds. When nothing resolves, it falls back to the annotation's default, which setDefault stores
 * while the ConfigProperty constructor runs.
 */
package com.miratra.core.prop;

import norterex.SystemProperties;

public abstract class BooleanProperty extends ConfigProperty {
	/**
	 * Keep this field without an initializer. setDefault assigns it during super(), and an
	 * initializer would run afterwards and overwrite that value.
	 */
	private boolean defaultValue;

	protected BooleanProperty() {
		super(QPropDescB.class);
	}

	@Override
	protected void setDefault(Object o) {
		this.defaultValue = (Boolean) o;
	}

	public boolean getValueSynchronized() {
		return this.setValue(this.defaultValue);
	}

	/**
	 * The configured value, read only if <code>enabled</code>; false otherwise.
	 */
	public boolean getIfEnabled(boolean enabled) {
		return enabled && this.getValueSynchronized();
	}

	/**
	 * Only the looked-up value is cached, null included. The fallback is applied afterwards, so a
	 * cached null still returns whatever or each caller passes, until resetCache clears the cache.
	 */
	public boolean setValue(boolean or) {
		Boolean val = null;
		if (this.isCached()) {
			val = (Boolean) this.getCachedValue();
		} else {
			for (final String name : this.names) {
				// Each call gets the previous names' result as its second argument, so the call
				// for the last name in the list decides the outcome.
				val = SystemProperties.parseBoolean(SystemProperties.getString(name, null), val);
			}
			this.setCachedValue(val);
		}
		return val != null ? val : or;
	}
}
