package app.performance;

/**
 * Pairs a package name with the requirements that apply to it.
 */
public final class AppRequirement {
    public String packageName;
    public PerformanceRequirements requirements;
}
