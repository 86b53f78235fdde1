package unnamed;

/** A compiler-made helper of the Realm proxies' toString. */
public final class AppendUtils {
    private AppendUtils() {
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first).append(second).append(third).append(fourth);
    }
}
