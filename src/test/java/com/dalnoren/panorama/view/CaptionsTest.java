/*
 * Feeds SRT lines to Captions and checks that setCaptionsRAW consumes the list, keeps only the
 * well-formed blocks and turns timestamps into seconds.
 */
package com.dalnoren.panorama.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptionsTest {

    @Test
    public void parsesSrtAndDropsMalformedBlocks() {
        Captions captions = new Captions(RuntimeEnvironment.getApplication());
        ArrayList<String> lines = new ArrayList<>(Arrays.asList(
                "1", "00:00:12,229 --> 00:00:13,653", "caption text", "second line", "", "",
                "x", "bad", "text", "",
                "2", "01:02:03,5 --> 01:02:04,000", "last"));
        captions.setCaptionsRAW(lines);

        // The list passed in is emptied, so a caller can't read it again afterwards.
        assertEquals(0, lines.size());
        // The block that starts with "x" has no timestamp line and is dropped.
        assertEquals(2, captions.captions.size());
        assertEquals("c: 1\n12.229-->13.653\ntext: caption text\nsecond line", captions.captions.get(0).toString());
        // 01:02:03,5 is 3600 + 120 + 3 = 3723 s plus 5 ms: the part after the comma is read as
        // milliseconds, not as a decimal fraction, which gives 3723.005.
        assertEquals(3723.005, captions.captions.get(1).startTime, 1e-9);
        assertEquals(3724.0, captions.captions.get(1).endTime, 1e-9);
    }
}
