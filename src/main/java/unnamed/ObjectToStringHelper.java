package unnamed;

/** A compiler-made helper of the Realm proxies' toString. */
public final class ObjectToStringHelper {
    private ObjectToStringHelper() {
    }

    public static String concat(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
