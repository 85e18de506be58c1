/*
 * Whether a larger or smaller metric value counts as better.
 */
package app.performance;

public enum ComparisonDirection {GREATER_BETTER, SMALLER_BETTER}
