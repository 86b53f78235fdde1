/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** The column types of the schemas that the generated proxies declare. */
public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING
}
