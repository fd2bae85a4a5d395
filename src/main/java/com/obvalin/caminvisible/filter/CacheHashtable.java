package com.obvalin.caminvisible.filter;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Fixed-capacity LRU cache; priority keeps keys most recent first.
 */
public class CacheHashtable<K, V> {
    Hashtable<K, V> cache;
    LinkedList<K> priority;
    int capacity;

    public CacheHashtable(int capacity) {
        cache = new Hashtable<>(capacity);
        priority = new LinkedList<>();
        this.capacity = capacity;
    }

    /**
     * A hit moves the key to the front; removing it from the list is linear in size.
     */
    public V get(K key) {
        V value = cache.get(key);
        if (value != null) {
            priority.remove(key);
            priority.addFirst(key);
        }
        return value;
    }

    /**
     * Below capacity, a null key or value throws from Hashtable. At capacity, a null key or value
     * only evicts.
     */
    public void put(K key, V value) {
        if (cache.size() < capacity) {
            priority.addFirst(key);
            cache.put(key, value);
        } else {
            // evict the least recently used entry, then store the new one
            K old = priority.getLast();
            priority.removeLast();
            cache.remove(old);
            if (key != null && value != null) {
                priority.addFirst(key);
                cache.put(key, value);
            }
        }
    }
}
