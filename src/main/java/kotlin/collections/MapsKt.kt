/*
 * Exposes JVM static methods that each forward to one map extension function, copying, converting
 * or sorting maps.
 */
package kotlin.collections

import java.util.Comparator
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.SortedMap

/**
 * Static entry points into the map extension functions.
 */
class MapsKt private constructor() : MapsKt___MapsKt() {
    companion object {
        /**
         * Throws NoSuchElementException for a missing key instead of giving null.
         */
        @JvmStatic
        fun a(map: Map<Any?, Any?>, key: Comparable<*>): Any? {
            return MapsKt__MapsKt.getValue(map, key)
        }

        @JvmStatic
        fun b(map: HashMap<Any?, Any?>): Map<Any?, Any?> {
            return MapsKt__MapsKt.toMap(map)
        }

        /**
         * Later pairs overwrite earlier ones, so [(k,1),(k,2)] gives {k=2}.
         */
        @JvmStatic
        fun c(list: List<Pair<Any?, Any?>>): Map<Any?, Any?> {
            return MapsKt__MapsKt.toMap(list)
        }

        @JvmStatic
        fun d(map: HashMap<Comparable<Any?>, Any?>): SortedMap<Comparable<Any?>, Any?> {
            return MapsKt__MapsJVMKt.toSortedMap(map)
        }

        /**
         * Keys that the comparator ranks equal collapse into one entry.
         */
        @JvmStatic
        fun e(map: LinkedHashMap<Any?, Any?>, comparator: Comparator<Any?>): SortedMap<Any?, Any?> {
            return MapsKt__MapsJVMKt.toSortedMap(map, comparator)
        }
    }
}
