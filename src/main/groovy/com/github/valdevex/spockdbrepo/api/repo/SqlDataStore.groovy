/*
 * A connection to one repo: reads the block named repoName from CONFIG_FILE_NAME on the classpath
 * as config, and opens sql from its url, user, password and driver. A missing config file or a
 * repo with no url raises DbRepoException, and so does a statement that fails in execute.
 */
package com.github.valdevex.spockdbrepo.api.repo

import com.github.valdevex.spockdbrepo.exception.DbRepoException

import groovy.sql.Sql

import java.sql.SQLException

class SqlDataStore {
    static final String CONFIG_FILE_NAME = 'DbRepoConfig.groovy'

    String repoName
    ConfigObject config
    Sql sql

    SqlDataStore(String repoName) throws DbRepoException {
        this.repoName = repoName
        URL configFile = Thread.currentThread().contextClassLoader.getResource(CONFIG_FILE_NAME)
        if (!configFile) {
            throw new DbRepoException("No ${CONFIG_FILE_NAME} was found on the classpath for ${repoName}")
        }
        config = new ConfigSlurper().parse(configFile).getProperty(repoName) as ConfigObject
        if (!config.url) {
            throw new DbRepoException("No url was configured for ${repoName} in ${CONFIG_FILE_NAME}")
        }
        sql = Sql.newInstance(config.url, config.user, config.password, config.driver)
    }

    /**
     * Takes a String, so that a GString's values stay in the statement's text.
     */
    def execute(String statement) throws DbRepoException {
        try {
            sql.execute(statement)
        } catch (SQLException e) {
            throw new DbRepoException("There was an error on ${repoName}: ${e.message}", e)
        }
    }
}
