/*
 * Static helpers that open screens of the com.synorio.mindpro app through explicit component
 * intents. If startActivity throws ActivityNotFoundException, each helper opens that app's store
 * listing instead. Both launch intents use FLAG_ACTIVITY_NEW_TASK, so a non-activity Context can
 * start them.
 */
package synorio.mindcafe.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MindproLauncher {
    private static void openMindproOnMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=com.synorio.mindpro");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(goToMarket);
    }

    public static void openMindproSplash(final Context context) {
        try {
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setComponent(new ComponentName("com.synorio.mindpro", "com.synorio.mindpro.ui.view.main.view.SplashActivity"));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            openMindproOnMarket(context);
        }
    }

    public static void openMindproProductSelect(final Context context, String counselorId) {
        try {
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setComponent(new ComponentName("com.synorio.mindpro", "com.synorio.mindpro.ui.view.findpro.view.SelectProductActivity"));
            // The receiving activity reads the counselor under the key "counselorId".
            i.putExtra("counselorId", counselorId);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            openMindproOnMarket(context);
        }

        // Runs after either the launch or the store fallback, so an activity caller closes in both
        // cases. A non-activity context is left as is.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
