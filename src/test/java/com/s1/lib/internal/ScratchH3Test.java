package com.s1.lib.internal;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import testsupport.HostedApp;
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class ScratchH3Test {
  @Test public void run() throws Exception {
    ShadowLog.stream = System.out;
    for (int i = 0; i < 120; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
    for (int i = 0; i < 80; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
  }
}
