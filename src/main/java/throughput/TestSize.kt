package throughput

/**
 * Size class of a throughput test, carried as the number the config gives in "test_size".
 */
class TestSize private constructor(private val value: Int) {

    fun getNumberValue(): Int = value

    /**
     * Equality and hash use the number alone, so two instances built from the same int are equal.
     */
    override fun equals(other: Any?): Boolean = other is TestSize && other.value == value

    override fun hashCode(): Int = value

    override fun toString(): String = "TestSize($value)"

    companion object {
        /**
         * Any int is accepted; no range is checked.
         */
        @JvmStatic
        fun getTestSizeFromInt(value: Int): TestSize = TestSize(value)
    }
}
