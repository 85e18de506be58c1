/*
 * Exposes JVM static methods that each forward to one array extension function. Some fix
 * arguments, and some call $default variants. Those variants take a mask of value parameters,
 * counted after the receiver, that take their defaults.
 */
package kotlin.collections

/**
 * Static entry points into the array extension functions.
 */
class ArraysKt private constructor() : ArraysKt___ArraysKt() {
    companion object {
        /**
         * Copies source[startIndex, endIndex) into destination from destinationOffset on; for
         * example, 2, 5 and offset 0 write three elements to destination[0..2].
         */
        @JvmStatic
        fun a(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun b(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun c(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun d(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        /**
         * The 0 passed is ignored, so startIndex 1 and endIndex 4 copy three bytes into
         * destination[0..2].
         */
        @JvmStatic
        fun e(source: ByteArray, destination: ByteArray, startIndex: Int, endIndex: Int) {
            // Mask 2: the destination offset takes its default.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, 0, startIndex, endIndex, 2, null)
        }

        /**
         * 6 = 2 + 4 defaults fromIndex and toIndex, so the two 0 arguments are ignored.
         */
        @JvmStatic
        fun f(array: IntArray) {
            // Mask 6: the whole array is filled with -1.
            ArraysKt___ArraysJvmKt.`fill$default`(array, -1, 0, 0, 6, null)
        }

        /**
         * Gives -1 when no element equals element.
         */
        @JvmStatic
        fun g(array: Array<Any?>, element: Class<*>): Int {
            return ArraysKt___ArraysKt.indexOf(array, element)
        }

        /**
         * 50 = 2 + 16 + 32. With the default separator, [1, 2] becomes <1, 2>.
         */
        @JvmStatic
        fun h(array: Array<Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
            // Mask 50: separator, limit and truncated take their defaults.
            ArraysKt___ArraysKt.`joinTo$default`(array, builder, null, "<", ">", 0, null, transform, 50, null)
        }

        /**
         * Mask bits: 1 separator, 2 prefix, 4 postfix, 8 limit, 16 truncated, 32 transform. For
         * example, 25 defaults separator, limit and truncated.
         */
        @JvmStatic
        fun i(
            array: Array<Any?>,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            defaultsMask: Int,
        ): String {
            // defaultsMask flags the arguments that take their defaults.
            return ArraysKt___ArraysKt.`joinToString$default`(
                array, separator, prefix, postfix, 0, null, transform, defaultsMask, null
            )
        }

        /**
         * Returns a new sorted list and leaves the array's order as it was.
         */
        @JvmStatic
        fun j(array: Array<Any?>, comparator: Comparator<Any?>): List<Any?> {
            return ArraysKt___ArraysKt.sortedWith(array, comparator)
        }
    }
}
