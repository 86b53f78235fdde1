/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** What changed in an object since its listener last heard; a list field changes when its members do. */
public interface ObjectChangeSet {
    boolean isDeleted();

    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);
}
