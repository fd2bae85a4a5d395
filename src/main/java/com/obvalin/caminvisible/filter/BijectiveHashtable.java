package com.obvalin.caminvisible.filter;

import java.util.Hashtable;

/**
 * Two-way map of one-to-one pairs: each first maps to one second and back.
 */
public class BijectiveHashtable<F, S> {
    Hashtable<F, S> map = new Hashtable<>();
    Hashtable<S, F> invMap = new Hashtable<>();


    public F getFirstValue(S second) {
        return invMap.get(second);
    }

    public S getSecondValue(F first) {
        return map.get(first);
    }

    /**
     * Pairs using either key are removed first, so no stale reverse entry survives. Nulls throw,
     * because Hashtable rejects null keys and values.
     */
    public void put(F first, S second) {
        removeFirstKey(first);
        removeSecondKey(second);
        map.put(first, second);
        invMap.put(second, first);
    }

    public void removeFirstKey(F first) {
        S second = map.get(first);
        map.remove(first);
        if (second != null) {
            invMap.remove(second);
        }
    }

    public void removeSecondKey(S second) {
        F first = invMap.get(second);
        invMap.remove(second);
        if (first != null) {
            map.remove(first);
        }
    }
}
