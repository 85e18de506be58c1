package io.buffer

import kotlin.text.Charsets

import l7.h_2
import l7.r_2
import l7.v_2

/**
 * Reads the UTF-8 text before the newline at [newline] and consumes the line terminator, which is
 * either `"\n"` or `"\r\n"`.
 */
internal fun h_2.readUtf8Line(newline: Long): String {
  val line: String
  // The newline > 0 check keeps a line break at offset 0 from reading index -1. Only a '\r'
  // directly before the '\n' is treated as part of the terminator.
  if (newline > 0L && j(newline - 1L) == '\r'.code.toByte()) {
    // Read everything until '\r\n', then skip the '\r\n'.
    line = S(newline - 1L, Charsets.UTF_8)
    // The '\r' was left out of the line, so both it and the '\n' are consumed here.
    o(2L)
  } else {
    // Read everything until '\n'.
    line = S(newline, Charsets.UTF_8)
    o(1L) // Skip the '\n'.
  }
  return line
}

/**
 * Walks the trie in [options] over the bytes of this buffer and returns the index of the matched
 * option. Returns -2 when the buffer ran out and [selectIdx] is set, otherwise the closest prefix
 * index found so far, or -1.
 */
internal fun h_2.select(
    options: r_2,
    selectIdx: Boolean,
): Int {
  // An empty buffer has no head segment.
  val head = c ?: return if (selectIdx) -2 else -1

  var segment: v_2? = head
  var data = head.a
  var pos = head.b
  var limit = head.c

  var optionIdx = -1
  var valueIdx = 0

  scanBytes@ while (true) {
    // Each trie node starts with a radix and an option index. An option index of -1 means no
    // option ends at this node.
    val optionsRadix = options.r[valueIdx++].toInt()
    val optionsType = options.r[valueIdx++].toInt()
    if (optionsType != -1) {
      optionIdx = optionsType
    }
    if (segment == null) break@scanBytes

    var nextStep = 0

    // A negative radix is the length of an exact run. For example, -3 means the next three entries
    // must match three source bytes in order.
    if (optionsRadix < 0) {
      // This is a scan: a run of bytes that has to match exactly.
      val optionsEnd = valueIdx + (optionsRadix * -1)

      while (true) {
        // Masking with 0xff maps the signed byte to 0..255 so it compares with the trie entries.
        val sourceRadix = data[pos++].toInt() and 0xff

        // We didn't match this string option.
        if (sourceRadix != options.r[valueIdx++]) {
          return optionIdx
        }

        val valueEnd = valueIdx == optionsEnd

        // In case we are pulling more bytes than current chunk has available
        if (pos == limit) {
          // Segments are linked in a ring, so coming back to head means every byte was read.
          segment = segment!!.f!!
          pos = segment.b
          limit = segment.c
          data = segment.a
          if (segment === head) {
            // We exhausted the buffer in the middle of a scan.
            if (!valueEnd) break@scanBytes
            // Clearing segment lets the loop read the next node's option index before it stops.
            segment = null
          }
        }

        if (valueEnd) {
          nextStep = options.r[valueIdx].toInt()
          break
        }
      }
    } else {
      // This is a select: one byte among several choices.
      val sourceRadix = data[pos++].toInt() and 0xff
      val end = valueIdx + optionsRadix

      while (true) {
        // None of the choices matched.
        if (valueIdx == end) {
          return optionIdx
        }

        if (sourceRadix == options.r[valueIdx]) {
          // The child steps are stored radix entries after the choice bytes.
          nextStep = options.r[valueIdx + optionsRadix].toInt()
          break
        }
        valueIdx++
      }

      if (pos == limit) {
        segment = segment!!.f!!
        pos = segment.b
        limit = segment.c
        data = segment.a
        if (segment === head) {
          segment = null
        }
      }
    }

    // A non-negative step is a final option index. A negative step is the negated trie position of
    // the next node.
    if (nextStep >= 0) {
      return nextStep
    }
    valueIdx = -nextStep // Continue in the trie at this position.
  }

  if (selectIdx) {
    // The buffer ended before an option was fully matched.
    return -2
  }

  return optionIdx // Closest prefix index found so far.
}

val HEX_DIGITS = "0123456789abcdef".toByteArray()
