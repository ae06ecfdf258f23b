package com.miratra.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Descriptor of a {@link BooleanProperty}, placed on the property class's superclass type (or on the
 * class itself) and read reflectively by {@link ConfigProperty}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescB {
	// The primary lookup name; the alternates are further names besides it.
	String key();

	boolean def();

	/**
	 * Further lookup names; an entry may itself list several, separated by commas.
	 */
	String[] alternates() default {};

	// Defaults to true, so a change needs a restart unless the property declares otherwise.
	boolean needsRestart() default true;

	boolean experimental() default false;

	boolean deprecated() default false;

	String desc();
}
