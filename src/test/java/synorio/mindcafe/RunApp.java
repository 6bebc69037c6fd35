package synorio.mindcafe;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Starts the program" under Robolectric outside the test suite: runs {@link AppSession} (a
 * Robolectric-run class, not picked up by surefire) against the stub server and prints what is on
 * screen. Commands come from -Dapp.script, separated by ';':
 *   type ID TEXT | click ID [N] | click "TEXT" | back | wait [MS] | show | toast | scroll ID [N] | page ID N
 *   | facebook TOKEN | push k=v&k=v | notification | alarm | home | relaunch k=v,... | expire | days N | grant
 * (the README tells what each does).
 * -Dapp.activity=CLASS opens that activity instead of the launcher, with -Dapp.extras="k=v,k2:boolean=true".
 * Run: mvn -q test-compile exec:exec@run-app -Dapp.script="show"
 */
public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
