package unnamed;

/** A compiler-made helper of the Realm proxies' toString. */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    public static StringBuilder create(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
