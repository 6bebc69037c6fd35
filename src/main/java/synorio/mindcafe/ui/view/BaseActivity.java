package synorio.mindcafe.ui.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import synorio.mindcafe.MyApplication;
import synorio.mindcafe.ui.view.refactoring.lock.view.SetLockPasswordActivity;
import synorio.mindcafe.util2.AppConfig;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The base of the app's screens: gives them the analytics logger, and asks for the lock PIN when
 * the app comes back to the foreground with the lock on.
 */
public class BaseActivity extends AppCompatActivity {

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public void logEvent(String name, Bundle params) {
        getAnalytics().logEvent(name, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart() has let MyApplication count this start, so the state is set here.
        if (AppConfig.isAppLockScreenEnabled(this) && ((MyApplication) getApplication()).isReturnedToForeground()) {
            Intent intent = new Intent(this, SetLockPasswordActivity.class);
            intent.putExtra("lockScreen", true);
            startActivity(intent);
        }
    }
}
