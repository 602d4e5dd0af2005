/*
 * Keeps two HashMaps in step so a value can be looked up from its key and a key from its value.
 */
package veltevan.tool;

import java.util.HashMap;

public class SimpleTwoWayHash<T,S> {
    HashMap<T,S> key_value = new HashMap<T,S>();
    HashMap<S,T> value_key = new HashMap<S,T>();
    public void put(T key,S value){
        S old = key_value.put(key, value);
        T prev = value_key.get(old);
        // Drops the old value's reverse entry only while it still points to this key: put(a,1)
        // then put(a,2) removes 1→a.
        if (prev == null ? key == null : prev.equals(key)) {
            value_key.remove(old);
        }
        value_key.put(value,key);
    }

    public void clear(){
        key_value.clear();
        value_key.clear();
    }
    public T getKeyByValue(S value){
        return value_key.get(value);
    }

    public S get(T key){
        return key_value.get(key);
    }
}
