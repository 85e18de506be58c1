package app.evrovia

/**
 * A config variant picked at random by weight: probability is its chance in percent.
 */
interface ProbabilisticConfig {
    /**
     * In percent: 25 means the variant is picked a quarter of the time.
     */
    val probability: Int
}
