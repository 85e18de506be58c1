package io.buffer

import l7.x_2

/** Returns the index of the segment that contains `pos`. */
internal fun x_2.segmentIndexOf(pos: Int): Int {
  val directory = v
  var head = 0
  // Only the first u.size entries of v are searched.
  var tail = u.size - 1
  var m: Int

  while (head <= tail) {
    m = (head + tail) ushr 1 // Unsigned shift keeps the midpoint from overflowing.
    val ms = directory.get(m)
    when {
      // Entries are compared with pos + 1, so an entry equal to pos + 1 returns its index
      // directly.
      ms < pos + 1 -> {
        head = m + 1
      }
      ms > pos + 1 -> {
        tail = m - 1
      }
      else -> {
        return m
      }
    }
  }
  // Not found: return the insertion point.
  return head
}
