/*
 * Renderer stand-in: Robolectric has no EGL or GPU, so libGDX's AndroidApplication cannot start its
 * view there. This Robolectric shadow runs the same ApplicationListener on libGDX's LWJGL3 desktop
 * backend instead, in an 800x480 window on a thread of its own, with the preferences kept in the
 * activity's SharedPreferences as on a device. The window's Escape key is the device's Back key.
 * It is not the Android backend.
 */
package com.prirario.cyberbox.host;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import org.lwjgl.glfw.GLFW;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
    @RealObject
    private AndroidApplication application;
    private Thread thread;
    private Lwjgl3Application desktop;

    /** Activity's own lifecycle methods, which AndroidApplication's overrides would skip. */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onResume();

        @Direct
        void onPause();
    }

    /** Starts the game's loop and returns once that loop's Gdx.app is in place. */
    @Implementation
    protected void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // The config argument is ignored, unlike libGDX's AndroidApplication, which sets up its
        // view and input from it.
        Lwjgl3ApplicationConfiguration window = new Lwjgl3ApplicationConfiguration();
        window.setTitle("CyberBox 3D");
        window.setWindowedMode(800, 480);
        window.disableAudio(true);
        Gdx.app = null;
        thread = new Thread(() -> new Lwjgl3Application(listener, window) {
            @Override
            public Preferences getPreferences(String name) {
                return new AndroidPreferences(application.getSharedPreferences(name, Context.MODE_PRIVATE));
            }

            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public int getGdxKeyCode(int key) {
                        return key == GLFW.GLFW_KEY_ESCAPE ? Input.Keys.BACK : super.getGdxKeyCode(key);
                    }
                };
            }
        }, "libGDX");
        thread.start();
        while (Gdx.app == null && thread.isAlive())
            Thread.yield();
        desktop = (Lwjgl3Application) Gdx.app;
    }

    /** True while the game's window is open. */
    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /**
     * onResume and onPause run only Activity's own methods, skipping what libGDX's
     * AndroidApplication does there for its view.
     */
    @Implementation
    protected void onResume() {
        reflector(ActivityReflector.class, application).onResume();
    }

    @Implementation
    protected void onPause() {
        reflector(ActivityReflector.class, application).onPause();
    }

    /** Ends the game's loop and waits for its window to close. */
    @Implementation
    @Override
    protected void onDestroy() {
        if (desktop != null) {
            desktop.exit();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }
}
