package synorio.mindcafe.ui.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The base of the app's screens: gives them the analytics logger.
 */
public class BaseActivity extends AppCompatActivity {

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public void logEvent(String name, Bundle params) {
        getAnalytics().logEvent(name, params);
    }
}
