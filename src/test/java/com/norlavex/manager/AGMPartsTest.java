/*
 * Robolectric tests of three components. AGMAdministrator.initApplication sets up crash reporting
 * only when given the Application object itself, and AGMProgress shows a title, a percentage
 * capped at the maximum and a running three-frame animation. AGMSplashScreen detaches itself and
 * calls back once its show and fade times have passed.
 */
package com.norlavex.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlavex.lib.R;
import com.norlavex.manager.bean.AGMProgress;
import com.norlavex.manager.components.AGMAdministrator;
import com.norlavex.manager.components.AGMSplashScreen;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Crash reporting from the game's Application, the progress dialog and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AGMPartsTest {
    @Test
    public void crashReportingIsSetUpOnlyFromTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // initStrategy is a static field, so it is reset first to keep an earlier test from
        // satisfying the check.
        CrashReport.initStrategy = null;
        // A ContextWrapper around the app is not the Application object, so nothing is set up.
        AGMAdministrator.initApplication(new ContextWrapper(app));
        assertNull(CrashReport.initStrategy);
        AGMAdministrator.initApplication(app);
        assertSame(app, CrashReport.initStrategy.context);
        assertTrue(CrashReport.initStrategy.uploadProcess);
    }

    @Test
    public void progressShowsGearsAndPercentUpToMax() {
        AGMProgress progress = new AGMProgress(Robolectric.setupActivity(Activity.class));
        progress.setTitle("Loading");
        progress.setMax(100);
        progress.show();
        progress.setProgress(40);
        // 140 is past the maximum of 100, and the text stays at 40%.
        progress.setProgress(140);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", ((TextView) progress.findViewById(R.id.textProgress)).getText().toString());
        assertEquals("Loading", ((TextView) progress.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, progress.findViewById(R.id.message).getVisibility());
        AnimationDrawable gears = (AnimationDrawable) progress.findViewById(R.id.imageProgress).getBackground();
        assertEquals(3, gears.getNumberOfFrames());
        assertTrue(gears.isRunning());
    }

    @Test
    public void splashShowsThenFadesAwayAndCallsBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the anonymous callback set a flag the test can read.
        final boolean[] ended = {false};
        AGMSplashScreen splash = new AGMSplashScreen(activity, R.drawable.icon, 1000, 300, new AGMSplashScreen.Callback() {
            @Override
            public Void onEnd() {
                ended[0] = true;
                return null;
            }
        });
        splash.showOneTime();
        assertTrue(splash.isShown());
        // The checks sit either side of 1300 ms, the sum of 1000 and 300: still shown at 900 ms,
        // detached with onEnd run by 1400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(splash.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(splash.getParent());
        assertTrue(ended[0]);
    }
}
