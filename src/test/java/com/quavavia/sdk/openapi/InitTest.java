/*
 * Checks one init: the game gets only init 1, LLService is started, and the first-start flag is
 * written.
 */
package com.quavavia.sdk.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.quavavia.sdklib.open.LLService;
import com.quavavia.sdklib.utils.SpUtils;

import org.junit.Test;

public class InitTest extends SdkTestBase {
    @Test
    public void initAnswersFromServerStartsServiceAndWritesFirstStart() {
        initSdk();
        assertEquals("[init 1]", events.toString());
        assertEquals(LLService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Read with default true, so false shows the flag was written.
        assertFalse(SpUtils.getBoolean(app(), "sp_llsdk_first_start", true));
    }
}
