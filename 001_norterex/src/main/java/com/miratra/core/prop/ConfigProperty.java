package com.miratra.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.BugException;
import norterex.StringUtils;

/**
 * Configurable property.
 */
public abstract class ConfigProperty {
	@NotNull
	private final static List instances;
	@NotNull
	private final String key;

	protected abstract void setDefault(Object defaultValue);

	/**
	 * Reset cached values of all properties.
	 */
	public static void resetCache() {
		//we force clear the cache of active instances
		synchronized (ConfigProperty.instances) {
			// Clearing both fields makes the next read of every registered property go back to the
			// system properties instead of returning a stale value.
			for (final Object instance : ConfigProperty.instances) {
				((ConfigProperty) instance).cached = false;
				((ConfigProperty) instance).cachedValue = null;
			}
		}
	}

	/**
	 * Lookup names, checked in list order; the primary key sits at index 0 and the alternates
	 * follow it.
	 */
	protected final List<String> names = new ArrayList<>();
	private volatile boolean cached;
	@Nullable
	private volatile Object cachedValue;

	/**
	 * Create a new property instance.
	 *
	 * @param annotationClass the annotation class to use
	 */
	protected ConfigProperty(Class annotationClass) {
		try {
			// Property descriptors are read from the annotations on the parameterized superclass
			// type, so each concrete subclass declares its own key, default and options there.
			Annotation[] annotations = this.getClass().getAnnotatedSuperclass().getAnnotations();
			if (annotations.length == 0) {
				// some property classes carry the descriptor on the class declaration instead
				annotations = this.getClass().getAnnotations();
			}

			//the annotations on the superclass type carry the property description,
			//reading their attribute values
			String key = null;
			for (final Annotation annotation : annotations) {
				final Class type = annotation.annotationType();
				// Only annotations compatible with the descriptor type passed by the typed
				// subclass are read; other annotations are ignored.
				if (type.isAssignableFrom(annotationClass)) {
					for (final Method m : type.getDeclaredMethods()) {
						final String name = m.getName();
						// The annotation's attribute values are read reflectively, so any new
						// attribute reaches setOption through the default branch.
						final Object val = m.invoke(annotation);
						switch (name) {
							case "key":
								key = Assertions.requireNotNull((String) val);
								break;
							case "def":
								this.setDefault(val);
								break;
							case "desc":
								//unused
								break;
							case "alternates":
								final String v = String.join(",", (String[]) val);
								for (final String n : StringUtils.split(v, ", ", false)) {
									if (!n.isEmpty()) {
										// Each alternate is inserted at the front, so alternates
										// end up in reverse of their listed order, and empty
										// entries are dropped.
										this.names.add(0, n);
									}
								}
								break;
							default:
								this.setOption(name, val);
								break;
						}
					}
				}
			}

			// A descriptor without a "key" attribute is a programming error and fails
			// construction.
			if (key == null) {
				throw new BugException();
			}
			this.key = key;

			// The key is added last at index 0, so it is always the first name checked.
			this.names.add(0, key);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			throw new BugException(e);
		}

		// Registration happens only after construction succeeds, so resetCache never sees a
		// half-built property.
		synchronized (ConfigProperty.instances) {
			ConfigProperty.instances.add(this);
		}
	}

	@NotNull
	public String getKey() {
		return this.key;
	}

	/**
	 * Handle the <code>option</code> and <code>value</code> from the annotation.
	 *
	 * This can be overwritten by subclasses to handle types like {@link QPropDescS} or {@link QPropDescI}.
	 *
	 * @param option The option name
	 * @param value The option value
	 */
	protected void setOption(String option, Object value) {
		//nothing to do here
	}

	protected final boolean isCached() {
		return this.cached;
	}

	@Nullable
	protected final Object getCachedValue() {
		return this.cachedValue;
	}

	/**
	 * The value is stored before the flag, so a reader that sees cached as true also sees the
	 * value; null is a valid cached result.
	 */
	protected final void setCachedValue(@Nullable Object value) {
		this.cachedValue = value;
		this.cached = true;
	}

	static {
		instances = new ArrayList();
	}
}
