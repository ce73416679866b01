package com.github.valdevex.spockdbrepo.api.withviews

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.spockframework.runtime.extension.ExtensionAnnotation

/**
 * Defines the database views necessary for specs and features to run.
 *
 * @see ViewsManager
 */
@Retention(RetentionPolicy.RUNTIME)
@Target([ElementType.TYPE, ElementType.METHOD])
@ExtensionAnnotation(WithViewsAnnotationDrivenExtension.class)
@interface WithViews {

	/**
	 * Represents the name (or access string) of the relational database
	 * in which the views are created.
	 */
	String repo()

	/**
	 * Represents a string array against which the view names will be matched.
	 */
	String[] views() default []

}
