/*
 * Declares a runtime field annotation that hands the marked field to
 * DbRepoAnnotationDrivenExtension, with name selecting which repo it receives.
 */
package com.github.valdevex.spockdbrepo.api.repo

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.spockframework.runtime.extension.ExtensionAnnotation

/**
 * Marks a field to be set up by the DbRepo extension as the repo with the given name.
 *
 * Use:
 * @Repo(name = "dbname") SqlDataStore db
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target([ElementType.FIELD])
@ExtensionAnnotation(DbRepoAnnotationDrivenExtension)
@interface Repo {
    /**
     * Has no default value, so every use of the annotation must supply a name.
     */
    String name()
}
