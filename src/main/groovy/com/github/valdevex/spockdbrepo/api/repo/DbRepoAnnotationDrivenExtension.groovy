/*
 * Hands each field annotated with Repo its repo: before each feature runs, the field of the
 * running spec instance is set to a new SqlDataStore for the annotation's name.
 */
package com.github.valdevex.spockdbrepo.api.repo

import org.spockframework.runtime.extension.AbstractAnnotationDrivenExtension
import org.spockframework.runtime.extension.IMethodInvocation
import org.spockframework.runtime.model.FieldInfo

class DbRepoAnnotationDrivenExtension extends AbstractAnnotationDrivenExtension<Repo> {

    @Override
    void visitFieldAnnotation(Repo annotation, FieldInfo field) {
        field.parent.addSetupInterceptor { IMethodInvocation invocation ->
            field.writeValue(invocation.instance, new SqlDataStore(annotation.name()))
            invocation.proceed()
        }
    }
}
