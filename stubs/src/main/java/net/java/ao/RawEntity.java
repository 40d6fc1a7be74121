// Stand-in for the host's ActiveObjects API: base interface of every entity.
package net.java.ao;

public interface RawEntity<K> {

    /** Writes the values set through the entity's setters to its row. */
    void save();
}
