/*
 * Checks small helpers under Robolectric: CountingHashMap's count per key, StringChunker's split
 * into fixed sizes, StorageUtils.formatBytes, JsonUtils.mapToJson on a map that holds a list, and
 * Logger.canUseNetwork on the default Robolectric context.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtania.myplay.activity.data.audiocaching.CountingHashMap;
import com.ixtania.myplay.activity.data.audiocaching.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilitiesTest {

    @Test
    public void countingMapKeepsKeyUntilRemovedAsOftenAsPut() {
        CountingHashMap<String, String> map = new CountingHashMap<>();
        map.put("track", "a");
        map.put("track", "b");
        // The key was put twice. The first remove returns the latest value "b" but keeps the key;
        // only the second remove clears it.
        assertEquals("b", map.remove("track"));
        assertTrue(map.containsKey("track"));
        map.remove("track");
        assertFalse(map.containsKey("track"));
    }

    @Test
    public void chunksAndFormatsFollowTheirRules() {
        // Seven characters in chunks of 3 give 3, 3 and a short last chunk of 1. Six characters
        // give exactly two chunks, with no empty third.
        assertEquals(Arrays.asList("abc", "def", "g"), StringChunker.splitIntoChunksOfSize("abcdefg", 3));
        assertEquals(2, StringChunker.splitIntoChunksOfSize("abcdef", 3).size());
        // 1536 / 1024 = 1.5 gives "1.5 KB". 1023.9 stays below 1024 and is shown as the whole
        // number 1023, not rounded up to 1024.
        assertEquals("1.5 KB", StorageUtils.formatBytes(1536));
        assertEquals("1023 bytes", StorageUtils.formatBytes(1023.9));
    }

    @Test
    public void jsonOfNestedMapAndNetworkGate() throws Exception {
        JSONObject json = JsonUtils.mapToJson(Collections.singletonMap("ids", Arrays.asList(1, 2)));
        // The nested list comes back as a JSONArray, so index 1 reads 2.
        assertEquals(2, json.getJSONArray("ids").getInt(1));
        // Not offline and online: the network may be used.
        assertTrue(Logger.canUseNetwork(RuntimeEnvironment.getApplication()));
    }
}
