/*
 * Launcher stand-in for the Android host: starts CyberBoxApplication under Robolectric, with the
 * renderer stand-in showing the game in a window, runs the main looper, prints each activity
 * started for a result and answers it as a user would (the sign-in screen signs in, the others are
 * backed out of), and ends when the window closes. The mouse is the finger.
 */
package com.prirario.cyberbox.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;
import com.prirario.cyberbox.core.GoogleConnector;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        ActivityController<CyberBoxApplication> controller = Robolectric.buildActivity(CyberBoxApplication.class).setup();
        CyberBoxApplication app = controller.get();
        ShadowAndroidApplication window = Shadow.extract(app);
        while (window.isRunning()) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = window.getNextStartedActivityForResult();
            if (started != null) {
                boolean signIn = started.requestCode == GoogleConnector.CONNECTOR_RELOGIN;
                System.out.println("Started for result " + started.requestCode + ": " + started.intent
                        + (signIn ? ", answered RESULT_OK" : ", answered RESULT_CANCELED"));
                window.receiveResult(started.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
            }
            Thread.sleep(15);
        }
        controller.pause().stop().destroy();
    }
}
