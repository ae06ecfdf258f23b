package com.miratra.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Descriptor of a {@link StringProperty}, placed on the property class's superclass type (or on the
 * class itself) and read reflectively by {@link ConfigProperty}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescS {
	// The primary lookup name; the alternates are further names besides it.
	String key();

	/**
	 * Empty means no default: {@link StringProperty#getValue()} then gives null.
	 */
	String def() default "";

	/**
	 * Further lookup names; an entry may itself list several, separated by commas.
	 */
	String[] alternates() default {};

	/**
	 * Comma-separated allowed values; blank allows any value.
	 */
	String options() default "";

	/**
	 * Comma-separated values to offer, without restricting the value.
	 */
	String suggestions() default "";

	// Defaults to true, so a change is taken to need a restart unless the property declares
	// otherwise.
	boolean needsRestart() default true;

	boolean experimental() default false;

	String desc();
}
