package com.obvalin.caminvisible.filter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HashtableTest {

    @Test
    public void cacheDropsTheLeastRecentlyUsedEntry() {
        CacheHashtable<Integer, String> cache = new CacheHashtable<>(2);
        cache.put(1, "a");
        cache.put(2, "b");
        // Reading 1 makes 2 the least recently used, so putting 3 into the capacity-2 cache drops
        // 2.
        cache.get(1);
        cache.put(3, "c");
        assertNull(cache.get(2));
        assertEquals("a", cache.get(1));
        assertEquals("c", cache.get(3));
    }

    @Test
    public void bijectiveTableKeepsBothDirectionsInStep() {
        BijectiveHashtable<Integer, String> table = new BijectiveHashtable<>();
        table.put(1, "a");
        // Mapping 2 to a value 1 already had removes the pairing of 1, which keeps the table
        // one-to-one.
        table.put(2, "a");
        assertNull(table.getSecondValue(1));
        assertEquals(Integer.valueOf(2), table.getFirstValue("a"));
        table.put(2, "b");
        // Repointing 2 to b frees a in the reverse direction.
        assertNull(table.getFirstValue("a"));
        table.removeFirstKey(2);
        assertNull(table.getFirstValue("b"));
        table.put(3, "c");
        table.removeSecondKey("c");
        assertNull(table.getSecondValue(3));
    }
}
