/*
 * Builds the app-wide dependency component when the process starts and exposes it, and the
 * Application itself, through static getters. Both fields are null until onCreate runs, so reading
 * either getter earlier throws an uninitialized-property exception instead of returning null.
 * Companion only forwards to the same static getters.
 */
package jp.evralin.dandoliworks;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import jp.evralin.dandoliworks.di.AppComponent;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    public static AppComponent appComponent;
    public static Application instance;
    public static final Companion Companion = new Companion();

    /**
     * The null check is the only guard: any call made before onCreate has assigned appComponent
     * ends in Intrinsics throwing, never in a null result.
     */
    public static final AppComponent getAppComponent() {
        AppComponent component = appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        return component;
    }

    public static final Application getInstance() {
        Application application = instance;
        if (application == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
        }
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onCreate() {
        super.onCreate();

        // The component is created from this Application before instance is set; code running
        // inside create must not call getInstance, which would still throw at this point.
        appComponent = AppComponent.COMPANION.create(this);
        instance = this;

        getString(R.string.channel_name);
    }

    public static final class Companion {
        private Companion() {
        }

        public final AppComponent getAppComponent() {
            return App.getAppComponent();
        }

        public final Application getInstance() {
            return App.getInstance();
        }
    }
}
