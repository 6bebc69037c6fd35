package synorio.mindcafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import synorio.mindcafe.fcm.MyFirebaseMessagingService;
import synorio.mindcafe.stub.StubServer;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.queue.RequestQueueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Plays the part of the system for a Robolectric run: keeps the stack of activities, builds each
 * activity the app starts, hands results back when one finishes, and finds, clicks and prints
 * views of the top activity and its dialogs. Used by AppSession; tests can use it too.
 */
public final class AppDriver {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /** The screen its result goes to, and the intent that screen asked with; null when none asked. */
        Entry resultTo;
        final Intent request;

        Entry(ActivityController<? extends Activity> controller, Entry resultTo, Intent request) {
            this.controller = controller;
            this.resultTo = resultTo;
            this.request = request;
        }
    }

    /** The app's Volley requests from queued until finished (after their answer was handled). */
    private static final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
    /** The queue whose requests are followed; the app has one for the whole process. */
    private static RequestQueue tracked;

    private final List<Entry> stack = new ArrayList<>();
    private final PrintStream out;
    /** The app's server (the stub), whose clock and sessions a run moves on; null where none runs. */
    private final StubServer server;
    private int toastsSeen;
    /** The latest activity built; its shadow reads the global list of started activities. */
    private Activity anchor;
    /** The time of the alarm delivered last: the device's clock as the app has seen it. */
    private long clock;
    /** The permission request answered last, so that each is answered once. */
    private Object answeredPermissions;
    /** The downloads the host has finished, by id. */
    private final Set<Long> downloaded = new HashSet<>();
    /** The notifications already printed. */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

    public AppDriver(PrintStream out, StubServer server) {
        this.out = out;
        this.server = server;
        // A share chooser, as every device has; the app shares only when one resolves.
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // The device's media player: any file or URL is accepted and plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds and sets up the activity of a start intent, then follows what it does. */
    public Activity launch(Intent intent) {
        push(intent, -1, null);
        settle();
        return current();
    }

    /** The top activity, or null when all have finished. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper's due tasks, then follows started and finished activities until calm. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            printNotifications();
            // The starts asked for since the last look, oldest first: the latest ends on top.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next = nextStarted(); next != null; next = nextStarted()) started.add(0, next);
            if (!started.isEmpty()) {
                Entry starter = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                started.forEach(next -> push(next.intent, next.requestCode, starter));
                continue;
            }
            int finishing = -1;
            for (int i = stack.size() - 1; i >= 0 && finishing < 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) finishing = i;
            }
            if (finishing < 0) return;
            pop(finishing);
        }
    }

    /** Prints the title and text of each notification the app has posted since the last look. */
    private void printNotifications() {
        for (Notification n : notifications()) {
            if (notified.add(n)) {
                out.println("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The notifications the app shows. */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The latest activity start asked for; the started-activity lists are global, any activity's shadow reads them. */
    private ShadowActivity.IntentForResult nextStarted() {
        ShadowActivity.IntentForResult started = anchor == null ? null : shadowOf(anchor).getNextStartedActivityForResult();
        if (started != null) shadowOf(anchor).getNextStartedActivity();
        return started;
    }

    /**
     * Lets background threads (Volley) post their results and the host's downloads finish: idles
     * the main looper for about ms.
     */
    public void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            Thread.sleep(50);
            download();
            settle();
        }
    }

    /**
     * The host's DownloadManager: fetches each file the app enqueued into its destination, marks
     * it successful and sends DOWNLOAD_COMPLETE.
     */
    private void download() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= manager.getRequestCount(); id++) {
            if (manager.getRequest(id) == null || !downloaded.add(id)) continue;
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(manager.getRequest(id));
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            out.println("downloaded " + request.getUri());
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /**
     * Follows the requests of the app's queue, listening once per queue; called before each test,
     * it forgets requests of the test before, whose answers its looper no longer delivers.
     */
    public static synchronized void trackRequests(Context context) {
        inFlight.clear();
        RequestQueue queue = RequestQueueHolder.getInstance(context).getRequestQueue();
        if (queue == tracked) return;
        tracked = queue;
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
        });
    }

    /** Idles the main looper until the app has handled the answer of every request (at most about 10 s). */
    public static void awaitRequests() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inFlight.isEmpty()) return;
            Thread.sleep(50);
        }
    }

    /** Draws the top activity's window: a sliding drawer moves on only in a draw (computeScroll). */
    private void draw() {
        Activity a = current();
        if (a == null) return;
        View root = a.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Builds the activity of an intent on top; starter is the screen that asked for it (null: the system). */
    private void push(Intent intent, int requestCode, Entry starter) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            out.println("started (outside the app) " + intent);
            Intent shared = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            if (shared != null && shared.hasExtra(Intent.EXTRA_SUBJECT)) out.println("shared subject: " + shared.getStringExtra(Intent.EXTRA_SUBJECT));
            if (shared != null && shared.hasExtra(Intent.EXTRA_TEXT)) out.println("shared text: " + shared.getStringExtra(Intent.EXTRA_TEXT));
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Entry resultTo = requestCode >= 0 ? starter : null;
        Intent request = intent;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && starter != null) {
            // The result the new screen finishes with goes to the one that asked for its starter.
            resultTo = starter.resultTo;
            request = starter.request;
            starter.resultTo = null;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1), "finished (task cleared) ");
        } else if (below != null) {
            quietly(() -> below.controller.pause());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        anchor = controller.get();
        Entry entry = new Entry(controller, resultTo, request);
        stack.add(entry);
        out.println("started " + cls.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        try {
            controller.setup();
        } catch (RuntimeException e) {
            stack.remove(entry);
            throw e;
        }
        // As on a device, the one below stops once the new one is up: MyApplication counts the
        // started activities to tell a return to the foreground (the app lock asks then).
        if (below != null && stack.contains(below)) quietly(() -> below.controller.stop());
    }

    /** Removes a finished activity; its result goes to the screen that asked for it, a forwarded one's to the first asker. */
    private void pop(int index) {
        Entry done = stack.remove(index);
        if (index == 0) {
            close(done, "finished ");
            if (stack.isEmpty()) out.println("no activity left");
            return;
        }
        Entry below = stack.get(index - 1);
        if (done.resultTo != null && stack.contains(done.resultTo)) {
            ShadowActivity s = shadowOf(done.controller.get());
            Activity asker = done.resultTo.controller.get();
            shadowOf(asker).receiveResult(done.request, s.getResultCode(), s.getResultIntent());
            out.println("result " + s.getResultCode() + " to " + asker.getClass().getName());
        }
        // As on a device, the one below comes back before the finished one stops.
        if (index == stack.size()) {
            quietly(() -> done.controller.pause());
            quietly(() -> below.controller.restart().resume());
        }
        close(done, "finished ");
    }

    private void close(Entry e, String label) {
        quietly(() -> e.controller.pause().stop().destroy());
        out.println(label + e.controller.get().getClass().getName());
    }

    private static void quietly(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException ignored) {
            // A lifecycle step the activity already passed; the next one still runs.
        }
    }

    /** The app's activity class an intent names or resolves to, or null for other apps. */
    private static Class<? extends Activity> resolve(Intent intent) {
        ComponentName c = intent.getComponent();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (c == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !pkg.equals(info.activityInfo.packageName)) return null;
            c = new ComponentName(pkg, info.activityInfo.name);
        }
        try {
            return Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    // ---- views ----

    /** The showing dialogs (dialog fragments included) of the top activity, oldest first. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == current())) showing.add(d);
        }
        return showing;
    }

    /** Root views to search, top first: the showing dialogs, newest first, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** A visible view by id name ("submitBt", "android:button1") or, quoted, by its exact text. */
    public View find(String target) {
        return find(target, 1);
    }

    /** The nth (from 1) visible view with that id or text: the top dialog's first, then the activity's. */
    public View find(String target, int n) {
        boolean byText = target.length() > 1 && target.startsWith("\"") && target.endsWith("\"");
        String text = byText ? target.substring(1, target.length() - 1) : null;
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            layout(root);
            if (byText) {
                collect(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), found);
            } else {
                int id = idOf(root, target);
                collect(root, v -> id != 0 && v.getId() == id, found);
            }
            if (found.size() >= n) return found.get(n - 1);
        }
        throw new IllegalArgumentException("no visible view " + (n > 1 ? "number " + n + " " : "") + (byText ? "with text " : "with id ") + target);
    }

    private static int idOf(View root, String name) {
        String pkg = name.startsWith("android:") ? "android" : RuntimeEnvironment.getApplication().getPackageName();
        return root.getResources().getIdentifier(name.substring(name.indexOf(':') + 1), "id", pkg);
    }

    /** The shown views under v that match, in layout order. */
    private static void collect(View v, Predicate<View> match, List<View> found) {
        if (!v.isShown()) return;
        if (match.test(v)) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), match, found);
        }
    }

    public void type(String id, String text) {
        ((TextView) find(id)).setText(text);
        settle();
    }

    /**
     * Clicks a view; one found by text that takes no clicks itself passes the click to the
     * nearest clickable ancestor, or to its list's item click.
     */
    public void click(String target) {
        click(target, 1);
    }

    /** Clicks the nth (from 1) visible view with that id or text. */
    public void click(String target, int n) {
        View v = find(target, n);
        if (target.startsWith("\"")) {
            View child = v;
            while (!child.isClickable() && child.getParent() instanceof View) {
                ViewParent parent = child.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    settle();
                    return;
                }
                child = (View) parent;
            }
            v = child.isClickable() ? child : v;
        }
        if (!v.isClickable() || !v.isEnabled()) {
            // A finger's tap reaches no listener of a view that takes none.
            out.println(target + " took no tap (" + (v.isEnabled() ? "not clickable" : "disabled") + ")");
            return;
        }
        v.performClick();
        settle();
    }

    // ---- the host's other parts ----

    /** Answers the top activity's pending permission request as allowed. */
    public void grant() {
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        if (request == null || request == answeredPermissions) throw new IllegalStateException("no permission request pending");
        answeredPermissions = request;
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /**
     * The push service: hands the app's messaging service a message, with the device's running
     * task (the app's top activity, or the launcher's) as ActivityManager reports it.
     */
    public void push(Map<String, String> data) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = current() != null ? current().getComponentName()
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        settle();
    }

    /** Taps the newest notification: its intent starts what it names. */
    public void notification() throws PendingIntent.CanceledException {
        List<Notification> all = notifications();
        if (all.isEmpty()) throw new IllegalStateException("no notification");
        Collections.max(all, Comparator.comparingLong(n -> n.when)).contentIntent.send();
        // The system starts it, not a screen waiting for a result.
        ShadowActivity.IntentForResult started = nextStarted();
        if (started != null) push(started.intent, -1, null);
        settle();
    }

    /**
     * The alarm clock: delivers the app's alarm that is due next, with the device's clock (the
     * local time that the app reads) moved on to its time; a repeating alarm stays set.
     */
    public void alarm() throws PendingIntent.CanceledException {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = nextAlarm();
        if (next == null) throw new IllegalStateException("no alarm set");
        long at = dueTime(next);
        if (next.interval == 0) manager.cancel(next.operation);
        long now = System.currentTimeMillis();
        clock = Math.max(Math.max(clock, now), at);
        out.println("alarm at " + new Date(clock));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(clock) + (int) (clock - now), zone.getID()));
        try {
            next.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        settle();
    }

    /** The alarm due next after the device's clock, a repeating one counted at its next time; or null. */
    public ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (next == null || dueTime(a) < dueTime(next)) next = a;
        }
        return next;
    }

    private long dueTime(ShadowAlarmManager.ScheduledAlarm a) {
        long t = a.triggerAtTime;
        while (a.interval > 0 && t <= clock) t += a.interval;
        return t;
    }

    /** Home, then back to the app: the top activity goes to the background and returns. */
    public void home() {
        Entry top = stack.get(stack.size() - 1);
        top.controller.pause().stop();
        top.controller.restart().resume();
        settle();
    }

    /** Starts the launcher again with extras, as tapping a notification does; the login stays. */
    public void relaunch(String extras) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launch(putExtras(intent, extras));
    }

    /** Puts "k=v,k2=v2" into an intent as string extras; "k:boolean=true" as a boolean one. */
    public static Intent putExtras(Intent intent, String extras) {
        pairs(extras, ",").forEach((k, v) -> {
            if (k.endsWith(":boolean")) intent.putExtra(k.substring(0, k.length() - ":boolean".length()), Boolean.parseBoolean(v));
            else intent.putExtra(k, v);
        });
        return intent;
    }

    /** The key=value pairs of a text, split at the separator. */
    private static Map<String, String> pairs(String text, String separator) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split(separator)) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) out.put(kv[0].trim(), kv[1]);
        }
        return out;
    }

    /**
     * Facebook's sign-in: answers the login button's request with a login result that carries a
     * local access token, as Facebook's login screen does (the SDK's result classes are
     * package-private, hence reflection).
     */
    public void facebook(String token) throws ReflectiveOperationException {
        List<String> permissions = Arrays.asList("email", "public_profile");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-" + token,
                permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(permissions),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-" + token);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(current()).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, data);
        settle();
    }

    /** The server's sessions end, as its timeout ends them. */
    public void expire() {
        server.state().expireSessions();
    }

    /** Days pass: the signed-in user's self-diagnosis start moves days back. */
    public void days(int days) {
        server.state().moveDiagnosisStart(UserProperties.getUserId(app()), days);
    }

    /** Back: cancels the top dialog if one shows, else presses back in the activity. */
    @SuppressWarnings("deprecation")
    public void back() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
        else if (current() != null) current().onBackPressed();
        settle();
    }

    /**
     * Scrolls the nth (from 1) visible list (or scroll view) with that id to its end, as a finger
     * does: its scroll listeners page on.
     */
    public void scroll(String id, int n) {
        View list = find(id, n);
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, Math.max(1, list.getHeight()));
            layout(list.getRootView());
        }
        settle();
    }

    /** Turns a ViewPager to its nth page (from 1), as a swipe does. */
    public void page(String id, int n) {
        ((ViewPager) find(id)).setCurrentItem(n - 1, false);
        settle();
    }

    /** The latest toast's text, or null. */
    public String toast() {
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Prints the top activity's visible views, those of each showing dialog, and a new toast. */
    public void show() {
        settle();
        Activity a = current();
        if (a == null) {
            out.println("no activity");
            return;
        }
        View root = a.getWindow().getDecorView();
        layout(root);
        out.println("activity " + a.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + "), title: " + a.getTitle());
        dump(root, "  ");
        for (Dialog d : dialogs()) {
            if (d.getWindow() == null) continue;
            View decor = d.getWindow().getDecorView();
            layout(decor);
            out.println("dialog " + d.getClass().getName());
            dump(decor, "  ");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) out.println("toast \"" + toast() + "\"");
    }

    /** Measures and lays out a window so that lists create their rows. */
    private static void layout(View root) {
        DisplayMetrics m = root.getResources().getDisplayMetrics();
        int w = root.getWidth() > 0 ? root.getWidth() : m.widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : m.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                String name = v.getResources().getResourceEntryName(v.getId());
                id = (v.getId() >>> 24) == 0x01 ? "#android:" + name : "#" + name;
            } catch (RuntimeException ignored) {
                // A generated id without a name.
            }
        }
        String kind = v.getClass().getSimpleName() + id;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? "\"" + t.getText() + "\""
                    : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : "\"\"";
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]") : "";
            out.println(indent + kind + " " + text + state + (v.isEnabled() ? "" : " [disabled]"));
        } else if (v instanceof ImageView) {
            // An image view without an image shows its background (a button's state, say).
            boolean hasImage = ((ImageView) v).getDrawable() != null;
            Drawable d = hasImage ? ((ImageView) v).getDrawable() : v.getBackground();
            String label = hasImage ? "image" : "background";
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            String image = d == null ? " [empty]" : res > 0 ? " [" + label + " " + v.getResources().getResourceEntryName(res) + "]" : " [" + label + "]";
            out.println(indent + kind + image + (v.isClickable() ? " [clickable]" : ""));
        } else if (!id.isEmpty() && v.isClickable()) {
            out.println(indent + kind + " [clickable]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    // ---- the script ----

    /** Runs one script command (see RunApp). */
    public void execute(String command) throws Exception {
        String c = command.trim();
        if (c.isEmpty()) return;
        out.println("> " + c);
        String verb = c.split("\\s+", 2)[0];
        String rest = c.substring(verb.length()).trim();
        // An id and, last, a number: "click row_layout 2", "page pager 3".
        String[] idAndNumber = rest.split("\\s+(?=\\d+$)");
        int n = idAndNumber.length > 1 ? Integer.parseInt(idAndNumber[1]) : 1;
        switch (verb) {
            case "type": {
                String[] p = rest.split("\\s+", 2);
                type(p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "click":
                click(rest.startsWith("\"") ? rest : idAndNumber[0], rest.startsWith("\"") ? 1 : n);
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(rest.isEmpty() ? 1000 : Long.parseLong(rest));
                break;
            case "show":
                show();
                break;
            case "toast":
                out.println("toast \"" + toast() + "\"");
                break;
            case "scroll":
                scroll(idAndNumber[0], n);
                break;
            case "page":
                page(idAndNumber[0], n);
                break;
            case "facebook":
                facebook(rest);
                break;
            case "push":
                push(pairs(rest, "&"));
                break;
            case "notification":
                notification();
                break;
            case "alarm":
                alarm();
                break;
            case "home":
                home();
                break;
            case "relaunch":
                relaunch(rest);
                break;
            case "expire":
                expire();
                break;
            case "days":
                days(Integer.parseInt(rest));
                break;
            case "grant":
                grant();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + c);
        }
    }
}
