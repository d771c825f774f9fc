/*
 * Outcome of a panel request: Success holds the mapped answer, Failure the error.
 */
package com.ralvovio.presentation.vm

sealed class Resource<T> {
    class Success<T>(val data: T) : Resource<T>()

    class Failure<T>(val throwable: Throwable) : Resource<T>()
}
