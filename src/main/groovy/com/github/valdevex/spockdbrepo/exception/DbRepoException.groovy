/*
 * The library's own checked exception: a message naming the repo, and the wrapped cause where
 * there is one.
 */
package com.github.valdevex.spockdbrepo.exception

class DbRepoException extends Exception {
    DbRepoException(String message, Throwable cause = null) {
        super(message, cause)
    }
}
