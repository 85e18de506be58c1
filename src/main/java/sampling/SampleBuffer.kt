package sampling

/** The last [capacity] samples taken; [flag] is kept as its callers give it. */
class SampleBuffer(private val capacity: Int, val flag: Boolean) {
    private val samples = ArrayDeque<Long>()

    @Synchronized
    fun add(sample: Long) {
        // The oldest sample goes first, so at most capacity samples are kept.
        if (samples.size == capacity) samples.removeFirst()
        samples.addLast(sample)
    }

    @Synchronized
    fun values(): List<Long> = samples.toList()
}
