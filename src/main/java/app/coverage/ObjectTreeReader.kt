package app.coverage

import app.callbacks.ValueCallback
import app.handlers.ValueHandler
import app.tracking.Event
import app.tracking.EventData
import io.sentry.W_2
import io.sentry.Y_2
import io.sentry.Z
import io.sentry.a0_2
import io.sentry.b0_2
import io.sentry.c0_2
import io.sentry.d0_2
import io.sentry.e0_2
import io.sentry.vendor.gson.stream.JsonReader
import okhttp3.r_2

/**
 * A flat, mutable list of values: header name/value pairs, a stack of tokens while reading an
 * object tree, or a log of tracked events.
 */
class ObjectTreeReader {
	/**
	 * Header mode keeps name at even indices and value at the following odd index.
	 */
	val values: ArrayList<Any>
	
	constructor(cityList: ArrayList<Any>) {
		values = cityList
	}
	
	constructor(data: List<Any>?) {
		values = ArrayList(data ?: listOf())
	}
	
	constructor(type: Int) {
		values = when (type) {
			5 -> {
				ArrayList(5 * 4)
			}
			
			else -> {
				ArrayList()
			}
		}
	}
	
	fun addLine(line: String) {
		// The search starts at index 1 so a leading colon is not taken as the separator.
		val index = line.indexOf(":", 1)
		if (index != -1) {
			addPair(line.substring(0, index), line.substring(index + 1))
		} else if (line.startsWith(":")) {
			// Work around empty header names and header names that start with a colon
			addPair("", line.substring(1)) // Empty header name.
		} else {
			addPair("", line) // No header name.
		}
	}
	
	/** Add a header with the specified name and value. */
	fun addPair(name: String, value: String) {
		values.add(name)
		values.add(value.trim())
	}
	
	/**
	 * Returns the last value corresponding to the specified field, or null.
	 */
	fun getHeader(name: String): String? {
		// Walks pairs backwards so the most recently added value wins.
		for (i in values.size - 2 downTo 0 step 2) {
			if (name.equals(values[i] as String, ignoreCase = true)) {
				return values[i + 1] as String
			}
		}
		return null
	}
	
	fun toList(): List<Any> {
		synchronized(values) {
			// The copy is taken under the lock so a concurrent push cannot change it mid-copy.
			return sequence { yieldAll(values) }.toList()
		}
	}
	
	fun peek(): Z? {
		return if (values.isEmpty()) null else values[values.size - 1] as Z
	}
	
	/**
	 * @return true if reading is finished
	 */
	fun attachValue(): Boolean {
		// A single entry left on the stack is the finished root value.
		if (values.size == 1) {
			return true
		}
		val value = peek()
		pop()
		val fieldName = peek()
		// A field name under the value means the value belongs to the object below that name; an
		// array under it takes the value directly.
		if (fieldName is c0_2) {
			pop()
			val parent = peek() as b0_2?
			if (fieldName != null && value != null && parent != null) {
				parent.a.put(fieldName.a, value.value)
			}
		} else if (fieldName is a0_2) {
			if (value != null) {
				fieldName.a.add(value.value)
			}
		}
		return false
	}
	
	/**
	 * @return true if reading is finished
	 */
	fun readValue(f: Y_2): Boolean {
		val any = f.g()
		// An empty stack with a non-null scalar means the whole document is that scalar.
		if (peek() == null && any != null) {
			values.add(d0_2(any))
			return true
		}
		val fieldName = peek()
		if (fieldName is c0_2) {
			pop()
			(peek() as b0_2).a.put(fieldName.a, any)
		} else if (fieldName is a0_2) {
			fieldName.a.add(any)
		}
		
		// if immediate parent is an array it means we are in an array, so keep reading
		return false
	}
	
	fun readNext(r: e0_2) {
		val jsonReader = r.r as JsonReader
		// dispatch on the ordinal of the next token
		val finished = when (jsonReader.b0().ordinal) {
			0 -> {
				jsonReader.a()
				values.add(a0_2())
				false
			}
			
			1 -> {
				jsonReader.E()
				attachValue()
			}
			
			2 -> {
				r.e()
				values.add(b0_2())
				false
			}
			
			3 -> {
				r.j()
				attachValue()
			}
			
			4 -> {
				values.add(c0_2(jsonReader.V()))
				false
			}
			
			5 -> readValue(W_2(r, 0))
			
			6 -> readValue(ValueHandler(22, this, r))
			
			7 -> readValue(W_2(r, 1))
			
			8 -> {
				jsonReader.X()
				readValue(ValueCallback(29))
			}
			
			9 -> true
			
			else -> {
				false
			}
		}
		if (!finished)
			readNext(r)
	}
	
	fun pop() {
		if (values.isEmpty()) return
		values.removeAt(values.size - 1)
	}
	
	fun push(event: Event) {
		synchronized(values) {
			values.add(event)
		}
	}
	
	fun recordException(t: Throwable, event: Array<EventData>?, sessionId: Long) {
		// Only the last entry is inspected, so repeated exceptions merge only when consecutive.
		val sessionLastEvent: Event? = synchronized(values) {
			if (values.isEmpty()) {
				null
			} else {
				values[values.size - 1] as Event
			}
		}
		val exceptionData = arrayOf(
				EventData(t.message, "MESSAGE"),
				EventData(t.javaClass.canonicalName, "CLASS_NAME")
		)
		val e = event?.let {
			val exceptionEvent = event + exceptionData
			Event("EXCEPTION", exceptionEvent, sessionId, 1)
		} ?: run {
			val exceptionEvent = exceptionData
			Event("EXCEPTION", exceptionEvent, sessionId, 1)
		}
		if (sessionLastEvent != null && sessionLastEvent.type == "EXCEPTION") {
			// Matching hash codes count as a repeat: duration is bumped instead of adding a new
			// event.
			if (sessionLastEvent.hashCode() == e.hashCode()) {
				sessionLastEvent.duration += 1
				synchronized(values) {
					values[values.size - 1] = sessionLastEvent
				}
			} else {
				push(e)
			}
		} else {
			push(e)
		}
	}
	
	fun removeHeader(key: String) {
		var i = 0
		// After removing a pair the index steps back 2 so the pair that shifted into place is
		// checked.
		while (i < values.size) {
			if (key.equals(values[i] as String, ignoreCase = true)) {
				values.removeAt(i) // Remove the key.
				values.removeAt(i) // Remove the value.
				i -= 2
			}
			i += 2
		}
	}
	
	fun clear() {
		values.clear()
	}
	
	/**
	 * Set a field with the specified value. If the field is not found, it is added. If the field is
	 * found, the existing values are replaced.
	 */
	fun setHeader(name: String, value: String) {
		// Name and value are checked before any existing entry is removed.
		r_2.a(name)
		r_2.b(value, name)
		removeHeader(name)
		addPair(name, value)
	}
}
