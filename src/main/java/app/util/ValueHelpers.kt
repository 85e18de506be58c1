/*
 * Gathers small stand-alone helpers: null assertions that throw ClassCastException, map entries
 * written through an ObjectWriter, hash-combining arithmetic, StringBuilder concatenations, map
 * inserts of fresh lists, and JSON and logging shims. None keeps state of its own, so they can be
 * called in any order, though the builder extensions change their receiver.
 */
@file:JvmName("ValueHelpers")

package app.util

import android.os.Parcel
import androidx.fragment.app.Fragment
import com.google.android.gms.dynamic.IObjectWrapper
import gms.measurement.W2_2
import gms.measurement.u2_2
import io.sentry.ILogger
import io.sentry.ObjectWriter
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Intrinsics
import kotlin.ranges.IntRange
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

// Throws when given any non-null value.
fun ensureNull(o: Any?) {
    if (o != null) throw ClassCastException()
}

/**
 * For a nullable u2_2 receiver, a null value returns quietly and anything else throws
 * ClassCastException.
 */
fun u2_2?.ensureNull() { if (this != null) throw ClassCastException() }

fun writeHashMapEntry(
  map: HashMap<String, Any?>,
  key: String,
  writer: ObjectWriter,
  label: String,
  logger: ILogger,
) {
  // A missing key and a key mapped to null both give null here, so the label is still written.
  val value = map[key]
  // The label, not the map key, becomes the written name, and the name must come before its value.
  writer.name(label)
  writer.value(logger, value)
}

fun writeConcurrentMapEntry(
  map: ConcurrentHashMap<String, Any?>,
  key: String,
  writer: ObjectWriter,
  label: String,
  logger: ILogger,
) {
  // Reads a single snapshot, so a concurrent update after this read does not reach the writer.
  val value = map[key]
  writer.name(label)
  writer.value(logger, value)
}

fun scaleOffset(amountB: Float, degreeA: Float, B: Float, degreeB: Float): Float {
  // Shifts by degreeA, scales by B, then offsets by degreeB, so (5 - 1) * 2 + 3 = 11.
  return (amountB - degreeA) * B + degreeB
}

fun hashCombine(hashA: Int, hashB: Int, firstMult: Int): Int {
  // Int.hashCode() is the Int itself, so this computes firstMult * (hashA + hashB) with wrapping
  // overflow; for example, 31 * (2 + 3) = 155.
  return firstMult * (hashA.hashCode() + hashB)
}

fun sumHashes(
  hash0: Int,
  hash1: Int,
  hash2: Int,
  hash3: Int,
): Int {
  // Plain wrapping sum, since hash0.hashCode() equals hash0.
  return hash0.hashCode() + hash1 + hash2 + hash3
}

fun hashBooleanCombine(hashA: Int, flag: Boolean, firstMult: Int): Int {
  // Boolean.hashCode() is 1231 for true and 1237 for false, so true with hashA 0 and firstMult 31
  // gives 38161.
  return firstMult * (hashA + flag.hashCode())
}

fun hashLongCombine(hashB: Long, hashA: Int, firstMult: Int): Int {
  // Long.hashCode() XORs the two 32-bit halves, so 5L contributes 5, and with hashA 1 and
  // firstMult 31 the result is 186.
  return firstMult * (hashA + hashB.hashCode())
}

fun readBinderInterface(parcel: Parcel): IObjectWrapper? {
  val binder = parcel.readStrongBinder()
  val result = IObjectWrapper.Stub.asInterface(binder)
  // The parcel is recycled after reading, so the caller must not touch it again.
  parcel.recycle()
  return result
}

fun UInt.addUnsigned(amount: Int): UInt {
  // Converts amount bit for bit, so -1 becomes 0xFFFFFFFF and wraps, which means 5u plus -1 gives
  // 4u.
  return this + amount.toUInt()
}

fun IntRange.addRangeEnd(amount: Int): Int {
  // Uses the inclusive end, so 0..9 with amount 2 gives 11.
  return this.endInclusive + amount
}

fun ULongArray.invokeWithULong(index: Int, fn: (ULong) -> Any?): Any? {
  // The index is unchecked here, and an out-of-range index throws.
  val value = this[index]
  return fn(value)
}

fun concatIntString(
  intValue: Int,
  stringValue: String,
): String {
  // The string comes first in the result, so (7, "id") yields "id7".
  val builder = StringBuilder(stringValue)
  builder.append(intValue)
  return builder.toString()
}

fun concatIntStrings(
  intValue: Int,
  secondString: String,
  firstString: String,
): String {
  // The output order is secondString, intValue, firstString, so (3, "a", "b") gives "a3b".
  val builder = StringBuilder(secondString)
  builder.append(intValue)
  builder.append(firstString)
  return builder.toString()
}

fun concatIntsAndString(
  firstString: String,
  intValueA: Int,
  intValueB: Int,
  secondString: String,
): String {
  // The order is firstString, intValueA, secondString, intValueB, so ("x", 1, 2, "y") gives
  // "x1y2".
  val builder = StringBuilder(firstString)
  builder.append(intValueA)
  builder.append(secondString)
  builder.append(intValueB)
  return builder.toString()
}

fun concatFragment(
  firstString: String,
  fragmentValue: Fragment,
  secondString: String,
): String {
  val builder = StringBuilder(firstString)
  // Appends the fragment's toString() text.
  builder.append(fragmentValue)
  builder.append(secondString)
  return builder.toString()
}

fun concatStrings(
  firstString: String,
  secondString: String,
  thirdString: String,
): String {
  val builder = StringBuilder(firstString)
  builder.append(secondString)
  builder.append(thirdString)
  return builder.toString()
}

fun StringBuilder.appendIntChar(
  intValue: Int,
  charValue: Char,
): String {
  // Mutates the receiver and returns its whole contents, not just the appended part.
  this.append(intValue)
  this.append(charValue)
  return this.toString()
}

fun StringBuilder.appendLongString(
  longValue: Long,
  stringValue: String,
): String {
  this.append(longValue)
  this.append(stringValue)
  return this.toString()
}

fun StringBuilder.appendStringChar(
  stringValue: String,
  charValue: Char,
): String {
  this.append(stringValue)
  this.append(charValue)
  return this.toString()
}

fun buildAppended(
  intValue: Int,
  firstString: String,
  secondString: String,
): StringBuilder {
  // Returns the builder itself so that callers can keep appending; 4 with "a" and "b" holds "a4b".
  val builder = StringBuilder(firstString)
  builder.append(intValue)
  builder.append(secondString)
  return builder
}

fun LinkedHashMap<Any?, Any?>.putNewLinkedList(key: Any?): ArrayList<Any?> {
  // Replaces any value already stored under the key and returns the new empty list for the caller
  // to fill.
  val newList = ArrayList<Any?>()
  this[key] = newList
  return newList
}

fun MutableMap<Any?, Any?>.putNewList(key: Any?): ArrayList<Any?> {
  val newList = ArrayList<Any?>()
  this[key] = newList
  return newList
}

// Null-checks the receiver and the callback, reporting the given parameter names.
fun Iterable<*>?.iterateChecked(iterableName: String, callback: Function1<*, *>?, callbackName: String): Iterator<*> {
  // Throws, naming iterableName, when the receiver is null, so the !! below cannot fail; the
  // callback is only checked and never called.
  Intrinsics.checkNotNullParameter(this, iterableName)
  Intrinsics.checkNotNullParameter(callback, callbackName)
  return this!!.iterator()
}

fun Logger.emptyJsonOnError(error: JSONException): JSONObject {
  // Logs the exception under the given tag and falls back to an empty object so that callers still
  // get a non-null result.
  Logger.logException(error, "ValueHelpers")
  return JSONObject()
}

fun logWithPrefix(
  prefix: Int,
  message: String,
  suffix: String,
) {
  // The int is appended after message, so (5, "n=") logs "n=5", and suffix goes as Logger.log's
  // first argument.
  val formatted = StringBuilder(message)
    .append(prefix)
    .toString()
  Logger.log(suffix, formatted)
}

fun putTwoInts(
  value1: Int,
  map: HashMap<String, Int>,
  key1: String,
  value2: Int,
  key2: String,
) {
  // If key1 equals key2, value2 overwrites value1.
  map[key1] = value1
  map[key2] = value2
}

/**
 * For a nullable W2_2 receiver, a null value returns quietly and anything else throws
 * ClassCastException.
 */
fun W2_2?.ensureNull() { if (this != null) throw ClassCastException() }
