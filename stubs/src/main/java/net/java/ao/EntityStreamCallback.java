// Stand-in for the host's ActiveObjects API: called once per row read by ActiveObjects.stream.
package net.java.ao;

public interface EntityStreamCallback<T extends RawEntity<K>, K> {

    void onRowRead(T t);
}
