package unnamed;

/** A compiler-made helper of the Realm proxies' toString. */
public final class ToStringUtils {
    private ToStringUtils() {
    }

    public static String finish(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
