/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
