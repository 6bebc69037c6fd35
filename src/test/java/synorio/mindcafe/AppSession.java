package synorio.mindcafe;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import synorio.mindcafe.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

/** Driven by {@link RunApp}; the name keeps it out of surefire's default test patterns. */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
    private static StubServer server;

    /** Before the application is created, so that it already talks to the stub server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The stand-in for the app's server, on loopback only.
        server = StubServer.start();
        System.setProperty("mindcafe.api.url", server.url());
        System.setProperty("mindcafe.log.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        // A device id, as a device has one (Robolectric's is null).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "run-device");
        AppDriver driver = new AppDriver(System.out, server);
        driver.launch(startIntent());
        List<String> failed = new ArrayList<>();
        for (String command : System.getProperty("app.script", "show").split(";")) {
            try {
                driver.execute(command);
            } catch (Exception | Error e) {
                // The run goes on, so later commands still show what the app did.
                e.printStackTrace(System.out);
                failed.add(command.trim());
            }
        }
        if (!failed.isEmpty()) throw new AssertionError("commands failed: " + failed);
    }

    /** -Dapp.activity (with -Dapp.extras="k=v,...") or else the manifest's launcher. */
    private static Intent startIntent() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("app.activity", "");
        if (activity.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launching " + launch.getComponent().flattenToShortString());
            return launch;
        }
        String name = activity.startsWith(".") ? app.getPackageName() + activity : activity;
        System.out.println("launching " + name);
        return AppDriver.putExtras(new Intent(app, Class.forName(name)), System.getProperty("app.extras", ""));
    }
}
