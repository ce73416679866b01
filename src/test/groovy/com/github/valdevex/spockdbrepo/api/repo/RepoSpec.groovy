/*
 * Checks that a Repo field and a spec-level WithViews on the same h2 repo work together.
 */
package com.github.valdevex.spockdbrepo.api.repo

import com.github.valdevex.spockdbrepo.api.withviews.WithViews

import spock.lang.Specification

@WithViews(repo = 'h2', views = ['adults'])
class RepoSpec extends Specification {

    @Repo(name = 'h2') SqlDataStore db

    def "reads what it writes through the repo from a view of the spec"() {
        // Ann is 30 and Bob 12, so only Ann meets the adults view's age >= 18.
        given:
        db.sql.execute('insert into person (name, age) values (?, ?), (?, ?)', ['Ann', 30, 'Bob', 12])

        expect:
        db.sql.rows('select name from adults')*.name == ['Ann']

        // Deleting keeps the shared in-memory person table empty for the other specs.
        cleanup:
        db.sql.execute('delete from person')
    }
}
