/*
 * Maps an item to a key, with the kind fixed at construction choosing the cast: 0 passes a String
 * through, 1 takes a TaskCommand's value, and any other kind takes a trigger's data-source name.
 */
package app.mapping

import app.command.TaskCommand
import app.trigger.AbstractTrigger

class KeyExtractor(private val kind: Int) : Function1<Any, Any> {
    override fun invoke(item: Any): Any = when (kind) {
        0 -> item as String
        1 -> (item as TaskCommand).value()
        else -> (item as AbstractTrigger).dataSource.trigger.name
    }

    companion object {
        @JvmField
        val IDENTITY = KeyExtractor(0)

        @JvmField
        val VALUE = KeyExtractor(1)

        @JvmField
        val NAME = KeyExtractor(2)
    }
}
