/*
 * Exposes JVM static methods that each forward to one collection extension function. Some fix an
 * argument, and some take the count or target first and the collection second. The join wrappers
 * pass limit 0 and a null truncated, which the mask can override.
 */
package kotlin.collections

import kotlin.random.Random
import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.sequences.Sequence

/**
 * Static entry points into the collection extension functions.
 */
class CollectionsKt private constructor() : CollectionsKt___CollectionsKt() {
    companion object {
        /**
         * Unboxes each element into a new IntArray of the same size.
         */
        @JvmStatic
        fun A(list: ArrayList<Int>): IntArray {
            return CollectionsKt___CollectionsKt.toIntArray(list)
        }

        /**
         * Returns a new set, so changes to it do not reach set.
         */
        @JvmStatic
        fun B(set: Set<Any?>): Set<Any?> {
            return CollectionsKt___CollectionsKt.toMutableSet(set)
        }

        /**
         * Keeps set's elements first, then new ones from other, so {1,2} and {2,3} give {1,2,3}.
         */
        @JvmStatic
        fun C(set: Set<Any?>, other: Set<Any?>): Set<Any?> {
            return CollectionsKt___CollectionsKt.union(set, other)
        }

        /**
         * Wraps list lazily, so later changes to list show through the returned view.
         */
        @JvmStatic
        fun D(list: List<Any?>): Iterable<*> {
            return CollectionsKt___CollectionsKt.withIndex(list)
        }

        /**
         * Stops at the shorter input: [a,b,c] with [1,2] gives [(a,1),(b,2)].
         */
        @JvmStatic
        fun E(iterable: Iterable<Any?>, other: Collection<Any?>): List<*> {
            return CollectionsKt___CollectionsKt.zip(iterable, other)
        }

        /**
         * The first argument is the source and the second is the collection that grows.
         */
        @JvmStatic
        fun a(iterable: Iterable<Any?>, collection: MutableCollection<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, iterable)
        }

        @JvmStatic
        fun b(collection: MutableCollection<Any?>, sequence: Sequence<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, sequence)
        }

        @JvmStatic
        fun c(list: SmartList<Any?>, elements: Array<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(list, elements)
        }

        /**
         * Gives true for an empty collection and stops at the first false.
         */
        @JvmStatic
        fun d(collection: Collection<Any?>, predicate: (Any?) -> Boolean): Boolean {
            return CollectionsKt___CollectionsKt.all(collection, predicate)
        }

        /**
         * Returns a view rather than a copy, so writes reach list and index 0 is its last element.
         */
        @JvmStatic
        fun e(list: ArrayList<Any?>): List<Any?> {
            return CollectionsKt__ReversedViewsKt.asReversedMutable(list)
        }

        /**
         * 6 = 2 + 4 defaults both range bounds. The list must be sorted consistently with
         * comparison. An absent value gives -(insertion point) - 1.
         */
        @JvmStatic
        fun f(list: List<Any?>, comparison: (Any?) -> Int): Int {
            // Mask 6: the index range covers the whole list.
            return CollectionsKt__CollectionsKt.`binarySearch$default`(list, comparison, 0, 0, 6, null)
        }

        /**
         * A size of 2 turns [1,2,3,4,5] into [[1,2],[3,4],[5]]. The size must be positive.
         */
        @JvmStatic
        fun g(size: Int, list: ArrayList<Any?>): List<List<Any?>> {
            return CollectionsKt___CollectionsKt.chunked(list, size)
        }

        /**
         * Returns the size of a Collection and 10 for any other Iterable.
         */
        @JvmStatic
        fun h(iterable: Iterable<Any?>): Int {
            return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10)
        }

        /**
         * A count past the size gives an empty list, and a negative count throws.
         */
        @JvmStatic
        fun i(count: Int, list: List<Any?>): List<Any?> {
            return CollectionsKt___CollectionsKt.drop(list, count)
        }

        /**
         * An empty list stays empty.
         */
        @JvmStatic
        fun j(list: List<Any?>): List<Any?> {
            return CollectionsKt___CollectionsKt.dropLast(list, 1)
        }

        /**
         * Subclass instances are kept and nulls are dropped.
         */
        @JvmStatic
        fun k(klass: Class<*>, list: List<Any?>): List<*> {
            return CollectionsKt___CollectionsJvmKt.filterIsInstance(list, klass)
        }

        @JvmStatic
        fun l(list: List<Any?>): List<Any> {
            return CollectionsKt___CollectionsKt.filterNotNull(list)
        }

        /**
         * Throws NoSuchElementException when the collection is empty.
         */
        @JvmStatic
        fun m(collection: Collection<Any?>): Any? {
            return CollectionsKt___CollectionsKt.first(collection)
        }

        @JvmStatic
        fun n(list: ArrayList<Iterable<Any?>>): List<Any?> {
            return CollectionsKt__IterablesKt.flatten(list)
        }

        /**
         * Keeps the elements of set that are also in other.
         */
        @JvmStatic
        fun o(set: Set<Any?>, other: Set<Any?>): Set<Any?> {
            return CollectionsKt___CollectionsKt.intersect(set, other)
        }

        /**
         * Mask bits: 1 buffer, 2 separator, 4 prefix, 8 postfix, 16 limit, 32 truncated, 64
         * transform.
         */
        @JvmStatic
        fun p(
            iterable: Iterable<Any?>,
            builder: StringBuilder,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            defaultsMask: Int,
        ): Appendable {
            // defaultsMask flags the arguments that take their defaults.
            return CollectionsKt___CollectionsKt.`joinTo$default`(
                iterable, builder, separator, prefix, postfix, 0, null, transform, defaultsMask, null
            )
        }

        /**
         * Mask bits: 1 separator, 2 prefix, 4 postfix, 8 limit, 16 truncated, 32 transform.
         */
        @JvmStatic
        fun q(
            iterable: Iterable<Any?>,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            defaultsMask: Int,
        ): String {
            // defaultsMask flags the arguments that take their defaults.
            return CollectionsKt___CollectionsKt.`joinToString$default`(
                iterable, separator, prefix, postfix, 0, null, transform, defaultsMask, null
            )
        }

        @JvmStatic
        fun r(collection: Collection<Any?>, transform: (Any?) -> Any?): List<Any?> {
            return CollectionsKt___CollectionsKt.map(collection, transform)
        }

        /**
         * Gives null for an empty list.
         */
        @JvmStatic
        fun s(list: ArrayList<Comparable<Any?>>): Comparable<Any?>? {
            return CollectionsKt___CollectionsKt.minOrNull_3(list)
        }

        /**
         * Removes only the first "value", so ["value","x","value"] gives ["x","value"].
         */
        @JvmStatic
        fun t(iterable: Iterable<Any?>): List<Any?> {
            return CollectionsKt___CollectionsKt.minus(iterable, "value")
        }

        /**
         * Throws NoSuchElementException on an empty list.
         */
        @JvmStatic
        fun u(list: List<Any?>, random: Random.Default): Any? {
            return CollectionsKt___CollectionsKt.random(list, random)
        }

        /**
         * Removes and returns index 0, or gives null when the list is empty.
         */
        @JvmStatic
        fun v(list: ArrayList<Any?>): Any? {
            return CollectionsKt__MutableCollectionsKt.removeFirstOrNull(list)
        }

        /**
         * Removes in place every element for which predicate is false.
         */
        @JvmStatic
        fun w(list: ArrayList<Any?>, predicate: (Any?) -> Boolean) {
            CollectionsKt__MutableCollectionsKt.retainAll(list, predicate)
        }

        @JvmStatic
        fun x(set: MutableSet<Any?>, predicate: (Any?) -> Boolean) {
            CollectionsKt__MutableCollectionsKt.retainAll(set, predicate)
        }

        /**
         * Returns a new list, and equal elements keep their relative order.
         */
        @JvmStatic
        fun y(list: List<Comparable<Any?>>): List<Comparable<Any?>> {
            return CollectionsKt___CollectionsKt.sorted(list)
        }

        /**
         * A count above the size returns every element, and a negative count throws.
         */
        @JvmStatic
        fun z(count: Int, list: List<Any?>): List<Any?> {
            return CollectionsKt___CollectionsKt.take(list, count)
        }
    }
}
