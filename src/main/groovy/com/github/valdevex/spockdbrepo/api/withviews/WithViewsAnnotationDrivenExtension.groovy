/*
 * Sets up database views around Spock specs and features annotated with WithViews. For an
 * annotated spec, a run listener builds a SqlDataStore and ViewsManager from the annotation in
 * beforeSpec and drops the matching views in afterSpec. For an annotated feature, an interceptor
 * does the same around the feature's execution. Database errors from ViewsManager surface as Spock
 * ExtensionExceptions that name the repo.
 */
package com.github.valdevex.spockdbrepo.api.withviews

import com.github.valdevex.spockdbrepo.api.repo.SqlDataStore
import com.github.valdevex.spockdbrepo.exception.DbRepoException

import groovy.transform.PackageScope

import org.spockframework.runtime.AbstractRunListener
import org.spockframework.runtime.extension.AbstractAnnotationDrivenExtension
import org.spockframework.runtime.extension.ExtensionException
import org.spockframework.runtime.extension.IMethodInterceptor
import org.spockframework.runtime.extension.IMethodInvocation
import org.spockframework.runtime.model.FeatureInfo
import org.spockframework.runtime.model.SpecInfo

class WithViewsAnnotationDrivenExtension extends AbstractAnnotationDrivenExtension<WithViews> {

	/**
	 * Spec-level state shared by the listener: assigned in beforeSpec and read in afterSpec.
	 */
	SqlDataStore dataStore
	ViewsManager viewsManager

	@Override
	void visitSpecAnnotation(WithViews annotation, SpecInfo spec) {
		spec.addListener(new AbstractRunListener() {
			@Override
			void beforeSpec(SpecInfo specInfo) {
				dataStore = new SqlDataStore(annotation.repo())
				viewsManager = new ViewsManager(dataStore, annotation.views())
				try {
					viewsManager.createMatchingViews()
				} catch (DbRepoException e) {
					throw new ExtensionException("There was an error while creating views for ${annotation.repo()}", e)
				}
			}
			
			@Override
			void afterSpec(SpecInfo specInfo) {
				try {
					// Null if beforeSpec failed before assigning it, in which case nothing is
					// dropped.
					if (viewsManager) {
						viewsManager.dropMatchingViews()
					}
				} catch (DbRepoException e) {
					throw new ExtensionException("There was an error while dropping views from ${annotation.repo()}", e)
				}
			}
		})
	}
	

	@Override
	void visitFeatureAnnotation(WithViews annotation, FeatureInfo feature) {
		// Each annotated feature gets its own interceptor carrying the repo name and the view
		// names to match.
		feature.addInterceptor(new WithViewsMethodInterceptor(repoName : annotation.repo(), requiredViews : annotation.views()))
	}

	
	@PackageScope
	static class WithViewsMethodInterceptor implements IMethodInterceptor {

		String repoName
		String[] requiredViews

		void intercept(IMethodInvocation invocation) throws Throwable {
			// Built on each call and kept local, separate from the spec-level fields.
			SqlDataStore dataStore = new SqlDataStore(repoName)
			ViewsManager viewsManager = new ViewsManager(dataStore, requiredViews)
			try {
				viewsManager.createMatchingViews()
			} catch (DbRepoException e) {
				throw new ExtensionException("There was an error while creating views for ${repoName}", e)
			}
			try {
				invocation.proceed()
			} catch (Throwable t) {
				// drop the views before rethrowing the feature's failure
				try {
					if (viewsManager) {
						viewsManager.dropMatchingViews()
					}
				} catch (DbRepoException e) {
					// A drop failure here replaces the feature's own failure as the thrown
					// exception.
					throw new ExtensionException("There was an error while dropping views from ${repoName}", e)
				}
				throw t
			}
			// Reached only when the feature completed without throwing.
			try {
				if (viewsManager) {
					viewsManager.dropMatchingViews()
				}
			} catch (DbRepoException e) {
				throw new ExtensionException("There was an error while dropping views from ${repoName}", e)
			}
		}	

	}

}
