package unnamed;

/** Boxes an array of ids for a Realm in() query. */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static Long[] toObjectArray(long[] values) {
        Long[] boxed = new Long[values.length];
        for (int i = 0; i < values.length; i++) boxed[i] = values[i];
        return boxed;
    }
}
