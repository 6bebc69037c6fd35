package synorio.mindcafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import synorio.mindcafe.volley.queue.RequestQueueHolder;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the part of the system for a Robolectric run: keeps the stack of activities, builds each
 * activity the app starts, hands results back when one finishes, and finds, clicks and prints
 * views of the top activity and its dialogs. Used by AppSession; tests can use it too.
 */
public final class AppDriver {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The app's Volley requests from queued until finished (after their answer was handled). */
    private static final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
    /** The queue whose requests are followed; the app has one for the whole process. */
    private static RequestQueue tracked;

    private final List<Entry> stack = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen;
    /** The latest activity built; its shadow reads the global list of started activities. */
    private Activity anchor;

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** Builds and sets up the activity of a start intent, then follows what it does. */
    public Activity launch(Intent intent) {
        push(intent, -1);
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
            // The started-activity lists are global; any activity's shadow reads them.
            ShadowActivity.IntentForResult started = anchor == null ? null : shadowOf(anchor).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(anchor).getNextStartedActivity();
                push(started.intent, started.requestCode);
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

    /** Lets background threads (Volley) post their results: idles the main looper for about ms. */
    public void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            Thread.sleep(50);
            settle();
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

    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            out.println("started (outside the app) " + intent);
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1), "finished (task cleared) ");
        } else if (below != null) {
            quietly(() -> below.controller.pause());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        anchor = controller.get();
        Entry entry = new Entry(controller, intent, requestCode);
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

    /** Removes a finished activity; its result goes to the one below when that one asked for it. */
    private void pop(int index) {
        Entry done = stack.remove(index);
        if (index == 0) {
            close(done, "finished ");
            if (stack.isEmpty()) out.println("no activity left");
            return;
        }
        Entry below = stack.get(index - 1);
        if (done.requestCode >= 0) {
            ShadowActivity s = shadowOf(done.controller.get());
            shadowOf(below.controller.get()).receiveResult(done.intent, s.getResultCode(), s.getResultIntent());
            out.println("result " + s.getResultCode() + " to " + below.controller.get().getClass().getName());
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
        boolean byText = target.length() > 1 && target.startsWith("\"") && target.endsWith("\"");
        String text = byText ? target.substring(1, target.length() - 1) : null;
        for (View root : roots()) {
            layout(root);
            View v = byText ? findText(root, text) : findId(root, target);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no visible view " + (byText ? "with text " : "with id ") + target);
    }

    private static View findId(View root, String name) {
        String pkg = name.startsWith("android:") ? "android" : RuntimeEnvironment.getApplication().getPackageName();
        int id = root.getResources().getIdentifier(name.substring(name.indexOf(':') + 1), "id", pkg);
        View v = id == 0 ? null : root.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        View v = find(target);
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
        v.performClick();
        settle();
    }

    /** Back: cancels the top dialog if one shows, else presses back in the activity. */
    @SuppressWarnings("deprecation")
    public void back() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
        else if (current() != null) current().onBackPressed();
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
            out.println(indent + kind + (((ImageView) v).getDrawable() != null ? " [image]" : " [empty]")
                    + (v.isClickable() ? " [clickable]" : ""));
        } else if (!id.isEmpty() && v.isClickable()) {
            out.println(indent + kind + " [clickable]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    // ---- the script ----

    /** Runs one script command: type ID TEXT | click ID | click "TEXT" | back | wait [MS] | show | toast. */
    public void execute(String command) throws InterruptedException {
        String c = command.trim();
        if (c.isEmpty()) return;
        out.println("> " + c);
        String verb = c.split("\\s+", 2)[0];
        String rest = c.substring(verb.length()).trim();
        switch (verb) {
            case "type": {
                String[] p = rest.split("\\s+", 2);
                type(p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "click":
                click(rest);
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
            default:
                throw new IllegalArgumentException("unknown command: " + c);
        }
    }
}
