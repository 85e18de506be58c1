package runtime;

/**
 * Stand-in for kotlinx.coroutines' internal systemProp(name, default, min, max) (no public
 * counterpart): reads an int system property, falling back to the default and checking the range.
 * Callers pass the default-argument mask of the compiled call: bit 4 leaves the minimum at 1,
 * bit 8 leaves the maximum at Integer.MAX_VALUE.
 */
public final class SystemProps {
    private SystemProps() {
    }

    public static int getIntProperty(int defaultValue, int minValue, int maxValue, int defaultsMask,
                                     String propertyName) {
        if ((defaultsMask & 4) != 0) {
            minValue = 1;
        }
        if ((defaultsMask & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }
        String value = System.getProperty(propertyName);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            // Trimmed here; kotlinx.coroutines parses the raw text, rejecting a padded number.
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + propertyName
                    + "' has unrecognized value '" + value + "'");
        }
        if (parsed < minValue || parsed > maxValue) {
            throw new IllegalStateException("System property '" + propertyName
                    + "' should be in range " + minValue + ".." + maxValue + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}
