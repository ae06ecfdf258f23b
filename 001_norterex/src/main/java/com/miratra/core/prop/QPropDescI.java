package com.miratra.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Descriptor of an {@link IntegerProperty}, placed on the property class's superclass type (or on the
 * class itself) and read reflectively by {@link ConfigProperty}. Configured values are bounded by
 * min and max.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescI {
	String key();

	int def();

	// Unless declared, the bounds span the whole int range, so any configured int is accepted.
	int min() default Integer.MIN_VALUE;

	int max() default Integer.MAX_VALUE;

	/**
	 * Further lookup names; an entry may itself list several, separated by commas.
	 */
	String[] alternates() default {};

	// Defaults to true, as for the other descriptors.
	boolean needsRestart() default true;

	boolean experimental() default false;

	String desc();
}
