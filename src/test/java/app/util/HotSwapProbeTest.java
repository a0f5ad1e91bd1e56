package app.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start: the decoder surface probe runs once per device and firmware, then its stored result is reused. */
@RunWith(RobolectricTestRunner.class)
public class HotSwapProbeTest {

    @Test
    public void storedResultIsReusedOnlyForTheSameDevice() {
        // The probe itself succeeds here, so a stored "unsupported" shows that it did not run again.
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE);
        HotSwapProbe.INSTANCE.setCachedResult(null);
        prefs.edit().putString("device_signature", HotSwapProbe.INSTANCE.deviceSignature())
                .putInt("schema_version", 1).putBoolean("supports_swap", false).commit();
        assertFalse(HotSwapProbe.INSTANCE.isHotSwapSupported(context));

        prefs.edit().putString("device_signature", "other|device").commit();
        assertNull(HotSwapProbe.INSTANCE.readCachedResult(context));
        prefs.edit().putString("device_signature", HotSwapProbe.INSTANCE.deviceSignature()).putInt("schema_version", 0).commit();
        assertNull(HotSwapProbe.INSTANCE.readCachedResult(context));
    }
}
