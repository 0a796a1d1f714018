/*
 * Application subclass that, at process start, sets the service base URL, records the UI language,
 * builds two REST service instances, installs an OkHttp-backed Picasso singleton and starts
 * Crashlytics. Other code reads these through static getters, so they hold values only after
 * onCreate has run. attachBaseContext installs MultiDex before any of this.
 */
package app.bridarix.com.e4e.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.restfulServices.E4EService;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends MultiDexApplication {
    /**
     * Language code of the current locale, refreshed on each configuration change and used as a
     * fallback in crash-report tagging.
     */
    public static String language;


    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static E4EService primaryService;
    private static E4EService secondaryService;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // A system property can override the built-in default base URL; the value is stored before
        // the service factory runs below.
        AppConfig.baseUrl=System.getProperty("e4e.baseUrl", "https://education.school-portal.example");
        AppConfig.setBaseUrl(AppConfig.baseUrl);
        language = Locale.getDefault().getLanguage();
        // The null checks make a repeated onCreate in the same process reuse the static services
        // that already exist.
        if (primaryService==null) {
            primaryService = E4EService.E4EServiceFactory.createService(this);
        }
        if (secondaryService==null) {
            secondaryService = E4EService.E4EServiceFactory.createService(this);
        }
        // Picasso downloads through the HTTP client obtained from the service factory.
        final Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(E4EService.E4EServiceFactory.getHttpClient(this)))
                .build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // singleton already set
        }
        initCrashReporting();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        language = newConfig.locale.getLanguage();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static E4EService getPrimaryService() {
        return primaryService;
    }

    public static E4EService getSecondaryService() {
        return secondaryService;
    }

    /**
     * Only resets the factory: primaryService and secondaryService keep their references, and
     * nothing happens when secondaryService was never created.
     */
    public static void stopServices() {
        if (secondaryService!=null) {
            E4EService.E4EServiceFactory.reset();
        }
    }

    private void initCrashReporting() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build());

        // With no student loaded at startup, crash reports carry no user data. The Language value
        // prefers the saved "lang" preference. Without preferences it uses language, or the
        // default locale when language is empty. For example, with preferences null and language
        // empty on an English-locale device, the value is "en".
        if (AppConfig.currentStudent != null) {
            Crashlytics.setUserIdentifier(AppConfig.currentStudent.getId().toString());
            Crashlytics.setUserName(AppConfig.currentStudent.getUsername());
            Crashlytics.setString("Language",
                    AppConfig.preferences != null ? AppConfig.preferences.getString("lang", language) : !TextUtils.isEmpty(language) ? language : Locale.getDefault().getLanguage());

        }
    }
}
