package synorio.mindcafe.people;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.AppTestBase;

/**
 * A fresh stub server per test, the app pointed at it, a signed-in session and the shared driver.
 * Seed users: 1 마음지기 (follows 2), 2 새벽별 (follows 1 and 3), 3 가랑비, 4 운영지기 (AI).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PeopleTestBase extends AppTestBase {

    Activity launch(Class<? extends Activity> cls, String... extras) throws InterruptedException {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Activity a = driver.launch(intent);
        driver.waitFor(1500);
        return a;
    }

    int rows(String recyclerId) {
        RecyclerView rv = (RecyclerView) driver.find(recyclerId);
        return rv.getAdapter().getItemCount();
    }
}
