package io.sentry

import java.util.regex.Pattern

/** The app's own holder (not Sentry's) of the pattern that finds the media URL in a video page: [c]. */
class E0_2 {
    /**
     * Null until assigned, so readers must check it before matching.
     */
    @JvmField
    var c: Pattern? = null
}
