/*
 * Tests view handling and errors against the h2 and noviews repos in the test DbRepoConfig.groovy.
 * Some features run an embedded spec to watch WithViews across pass and failure, and others drive
 * ViewsManager and SqlDataStore directly. views() lists what is left in the PUBLIC schema, so each
 * feature can check that nothing stays behind.
 */
package com.github.valdevex.spockdbrepo.api.withviews

import com.github.valdevex.spockdbrepo.api.repo.Repo
import com.github.valdevex.spockdbrepo.api.repo.SqlDataStore
import com.github.valdevex.spockdbrepo.exception.DbRepoException

import org.spockframework.runtime.ConditionNotSatisfiedError
import org.spockframework.runtime.extension.ExtensionException

import spock.lang.Specification
import spock.util.EmbeddedSpecRunner

class WithViewsSpec extends Specification {

    @Repo(name = 'h2') SqlDataStore db

    /**
     * H2 stores unquoted names in upper case, so a view made as adults is listed as ADULTS.
     */
    List<String> views() {
        db.sql.rows("select table_name from information_schema.views where table_schema = 'PUBLIC'")*.table_name
    }

    def "@WithViews on a feature makes its views for it and drops them after, also when it fails"() {
        when:
        def result = new EmbeddedSpecRunner(throwFailure: false).runWithImports('''
            import com.github.valdevex.spockdbrepo.api.repo.*
            import com.github.valdevex.spockdbrepo.api.withviews.WithViews

            class Features extends Specification {
                @Repo(name = 'h2') SqlDataStore db

                @WithViews(repo = 'h2', views = ['adults'])
                def passes() { expect: db.sql.rows('select * from adults') == [] }

                @WithViews(repo = 'h2', views = ['minors'])
                def fails() { given: db.sql.rows('select * from minors'); expect: false }

                @WithViews(repo = 'h2', views = ['nosuch'])
                def lacksItsViews() { expect: true }
            }''')

        then:
        result.runCount == 3
        // runCount is 3, but only fails and lacksItsViews are expected to fail, in that order.
        // lacksItsViews names nosuch, which h2's views block lacks.
        result.failures*.exception*.class == [ConditionNotSatisfiedError, ExtensionException]
        // An empty list here shows that the views of every feature were dropped, including after
        // the failing one.
        views() == []
    }

    def "creates only the required views that are configured, and drops all when none are named, made or not"() {
        when:
        new ViewsManager(db, 'adults', 'nosuch').createMatchingViews()

        then:
        views() == ['ADULTS']

        when:
        new ViewsManager(db).dropMatchingViews()

        then:
        views() == []
    }

    /**
     * noviews has no views block at all, and h2 has one without nosuch.
     */
    def "raises DbRepoException when no view is configured or none of the required ones is"() {
        when:
        new ViewsManager(new SqlDataStore(repo), required as String[]).findMatchingViews()

        then:
        thrown(DbRepoException)

        where:
        repo      | required
        'noviews' | []
        'h2'      | ['nosuch']
    }

    def "raises DbRepoException for a repo with no url and for a failing statement"() {
        // No nosuch block exists, so config.url is empty.
        when:
        new SqlDataStore('nosuch')

        then:
        thrown(DbRepoException)

        when:
        db.execute('select * from nosuch')

        then:
        thrown(DbRepoException)
    }
}
