package monster.dialog;

public final class StringPair {
    /**
     * Plain mutable holder; both fields start null.
     */
    public String first;
    public String second;
}
