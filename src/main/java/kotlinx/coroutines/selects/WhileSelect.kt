/*
 * Runs the select built by builder again and again, stopping at the first select whose chosen
 * clause yields false.
 */
package kotlinx.coroutines.selects

import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Repeats a [select] expression for as long as it returns `true`.
 */
@ExperimentalCoroutinesApi
suspend inline fun whileSelect(
    crossinline builder: SelectBuilder<Boolean>.() -> Unit
) {
    while (select(builder)) {}
}
