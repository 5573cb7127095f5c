package com.jaldevan.yhsdkunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The plugin's Test helpers. */
@RunWith(RobolectricTestRunner.class)
public class TestTest {

    @org.junit.Test
    public void testHashMapWritesOneTaggedLinePerEntry() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("n", 3);
        map.put("l", 4L);
        map.put("d", 1.5);
        map.put("f", 2.5f);
        map.put("b", true);
        map.put("s", "text");
        map.put("x", null);

        assertEquals("n : I 3\nl : L 4\nd : D 1.5\nf : F 2.5\nb : B true\ns : \"text\"\nx : [null]\n",
                Test.TestHashMap(map));
        assertEquals("", Test.TestHashMap(new HashMap<String, Object>()));
        assertNull(Test.TestHashMap(null));
    }

    @org.junit.Test
    public void getTestContentIsFixedText() {
        assertEquals("Test content from yhsdkunityplugin!! SAMPLEVENDOR", Test.GetTestContent());
    }
}
