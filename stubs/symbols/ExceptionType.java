package symbols;

/**
 * Stand-in for kotlinx.coroutines' internal Symbol (no public counterpart): a named marker object
 * that the copied semaphore and flow classes compare by identity. The two trailing constructor
 * arguments are the merged class's role selector in the callers; a marker ignores them.
 */
public final class ExceptionType {
    public final String symbol;

    public ExceptionType(String symbol, int kind, boolean flag) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
