package gms.measurement;

/**
 * Stand-in for a play-services-measurement internal type (minified W2_2) that app.util.ValueHelpers'
 * ensureNull outline checks against. The library has no public counterpart and no instance of it
 * exists here, so only null passes that check.
 */
public final class W2_2 {
    private W2_2() {
    }
}
