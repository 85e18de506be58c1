/*
 * Wraps a value's string form in single quotes: 5 becomes '5', and null becomes 'null'.
 */
package app.provider

import kotlin.jvm.functions.Function1

class SingleQuoter : Function1<Any?, String> {
    override fun invoke(value: Any?): String = "'$value'"

    companion object {
        val quoter = SingleQuoter()
    }
}
