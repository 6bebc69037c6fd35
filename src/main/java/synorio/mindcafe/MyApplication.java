/*
 * Sets up the application process. It installs MultiDex and registers a foreground tracker as soon
 * as the base context attaches, then initializes Firebase, the Facebook SDK and Realm in onCreate.
 * The inner tracker counts started activities and writes appState, which isInForeground and
 * isReturnedToForeground read.
 */
package synorio.mindcafe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {
    /**
     * Constant order matters because the foreground checks compare ordinals, with BACKGROUND
     * first.
     */
    public enum ForegroundState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }

    public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Android starts the next activity before stopping the previous one, so moving between
            // screens goes 1, 2, 1 and never reaches zero. Example: launch gives 1 and
            // RETURNED_TO_FOREGROUND, a second screen gives 2 and FOREGROUND, and pressing home
            // brings the count to 0 and BACKGROUND.
            ++activityCount;
            if (activityCount == 1) {
                // Returned to the foreground
                appState = ForegroundState.RETURNED_TO_FOREGROUND;
            } else if (activityCount > 1) {
                appState = ForegroundState.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --activityCount;
            if (activityCount == 0) {
                appState = ForegroundState.BACKGROUND;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

    }

    /**
     * Null until the first activity starts, so both checks below must only run after that.
     */
    ForegroundState appState;

    public boolean isInForeground(){
        return appState.ordinal() > ForegroundState.BACKGROUND.ordinal();
    }

    public boolean isReturnedToForeground(){
        return appState.ordinal() == ForegroundState.RETURNED_TO_FOREGROUND.ordinal();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to follow super.attachBaseContext and come before code from
        // secondary dex files loads.
        MultiDex.install(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Realm.init(this);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();

        // A schema change wipes the local Realm file instead of migrating it.
        builder.deleteRealmIfMigrationNeeded();
        Realm.setDefaultConfiguration(builder.build());

    }

}
