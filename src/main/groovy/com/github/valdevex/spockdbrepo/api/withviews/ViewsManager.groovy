/*
 * Creates or drops SQL views for a data store, taking each view's name and defining query from the
 * store's config.views map. findMatchingViews narrows that map to the required names when any were
 * given, and otherwise keeps all of it. Create and drop both go through it, so they act on the
 * same set. An absent or empty views map, or a required list that matches none, raises
 * DbRepoException before any SQL runs.
 */
package com.github.valdevex.spockdbrepo.api.withviews

import com.github.valdevex.spockdbrepo.api.repo.SqlDataStore
import com.github.valdevex.spockdbrepo.exception.DbRepoException

class ViewsManager {
    SqlDataStore dataStore
    String[] requiredViews

    ViewsManager(SqlDataStore dataStore, String... requiredViews) {
        this.dataStore = dataStore
        this.requiredViews = requiredViews
    }

    Boolean isRequiredViews() {
        // Groovy truth makes a null or empty array false, so a manager built with no names counts
        // as wanting every configured view.
        return requiredViews && requiredViews.size() > 0
    }

    Map<String, String> getConfiguredViews() throws DbRepoException {
        Map<String, String> views = dataStore?.config?.views
        if (!views || views.isEmpty()) {
            throw new DbRepoException("No views were configured for ${dataStore.config.url}")
        }
        return views
    }

    Map<String, String> findMatchingViews() throws DbRepoException {
        Map<String, String> configuredViews = getConfiguredViews()
        if (isRequiredViews()) {
            // keep only the configured views whose name was required
            Map<String, String> matchingViews = configuredViews.findAll { k, v -> k in requiredViews }
            // Required names that are not configured are skipped without error, and only a total
            // miss fails; e.g. required [a, x] with views {a, b} yields {a}.
            if (!matchingViews || matchingViews.isEmpty()) {
                throw new DbRepoException("Views for ${dataStore.repoName} were required: ${requiredViews}, but not found " +
                        "in ${SqlDataStore.CONFIG_FILE_NAME}")
            }
            return matchingViews
        }
        return configuredViews
    }

    def createMatchingViews() throws DbRepoException {
        // Runs one execute call per view, in the map's iteration order.
        findMatchingViews().each { k, v ->
            dataStore.execute("""
                                          create view $k as
                                          ${v}""")
        }
    }

    def dropMatchingViews() throws DbRepoException {
        // The "if exists" clause lets the drop succeed for views that were never created.
        findMatchingViews().each { k, v ->
            dataStore.execute("drop view if exists $k;")
        }
    }
}
