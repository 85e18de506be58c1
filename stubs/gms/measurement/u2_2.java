package gms.measurement;

/**
 * Stand-in for a play-services-measurement internal type (minified u2_2) that app.util.ValueHelpers'
 * ensureNull outline checks against. The library has no public counterpart and no instance of it
 * exists here, so only null passes that check.
 */
public final class u2_2 {
    private u2_2() {
    }
}
