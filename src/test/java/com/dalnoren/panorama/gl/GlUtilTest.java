package com.dalnoren.panorama.gl;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class GlUtilTest {

    @Test
    public void dataThatIsNoImageLeavesTheTextureEmpty() {
        // As on a device, data that is no image decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // There is no assertion: the test passes as long as the null bitmap causes no throw.
        GlUtil.loadTexture(new ByteArrayInputStream(new byte[]{1, 2, 3}));
    }
}
