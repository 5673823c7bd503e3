/*
 * Keeps a put count per key beside the map entries, so a key put n times survives n - 1 remove
 * calls and is deleted on the n-th; clear resets both maps.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import java.util.HashMap;

/**
 * HashMap that counts how often each key was put; a key is only removed
 * once it has been removed as often as it was put.
 */
public class CountingHashMap<K,V> extends HashMap<K,V> {
    private HashMap<K, Integer> counts = new HashMap<K, Integer>();

    @Override
    public void clear(){
        super.clear();
        this.counts.clear();
    }

    @Override
    public V put(K key, V value){
        // Counts every put, including one that only replaces the value of an existing key.
        V returnval = super.put(key, value);
        Integer count = this.counts.get(key);
        if (count != null){
            this.counts.put(key, count+1);
        } else {
            this.counts.put(key, 1);
        }
        return returnval;
    }

    @Override
    public V remove(Object key){
        // A null key is never removed here, even if one was put.
        if (key == null){
            return null;
        }
        Integer count = this.counts.get(key);
        if (count == null){
            // key was never counted, remove it directly
            return super.remove(key);
        } else if (count-1 <= 0){
            this.counts.remove(key);
            return super.remove(key);
        } else {
            // Example: put("a", x) twice, then remove("a") lowers the count to 1, keeps the entry
            // and returns x; the next remove deletes it.
            this.counts.put((K) key, count-1);
            return this.get(key);
        }
    }
}
