/*
 * Checks the settings entries that lead away from the settings screen. Terms and privacy start an
 * intent that is then replayed into AboutActivity to read the page its WebView loaded. The licence
 * entry opens the open-source licence menu, and invite opens a share dialog with three targets and
 * a close button. The started intents are read from Robolectric's queue for the settings activity
 * rather than followed.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.AboutActivity;
import synorio.mindcafe.ui.view.SettingsActivity;

/** Job 6: terms and privacy, open-source licences, and inviting a friend. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndInviteTest extends SettingsTestBase {

    @Test
    public void termsAndPrivacyLoadTheirPages() {
        // Built with Robolectric here so that the activity object is at hand for shadowOf and
        // findViewById.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.settingTermLayout).performClick();
        // The intent from each entry is only recorded, so loadedUrl starts AboutActivity with it
        // to see which page it opens.
        assertEquals("http://www.service.example/static/etc/service.html", loadedUrl(shadowOf(settings).getNextStartedActivity()));

        settings.findViewById(R.id.settingPrivacyLayout).performClick();
        assertEquals("http://www.service.example/static/etc/personalinfo.html", loadedUrl(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void licencesOpenTheLicenceScreen() {
        launch(SettingsActivity.class);
        driver.click("open_source_license_layout");

        assertTrue(driver.current() instanceof OssLicensesMenuActivity);
        // The licence screen's title is the app's own licence string.
        assertEquals(app.getString(R.string.setting_open_source_license), driver.current().getTitle().toString());
    }

    @Test
    public void inviteSharesByKakaoTalkTextMessageAndEmail() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingInviteLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_popup_kakaotalkLayout).performClick();
        Intent kakao = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, kakao.getAction());
        // The first share target sends ACTION_SEND with the store link for the app's package in
        // its text.
        assertTrue(kakao.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=synorio.mindcafe"));

        dialog.findViewById(R.id.share_popup_smsLayout).performClick();
        Intent sms = shadowOf(settings).getNextStartedActivity();
        // The SMS target uses the platform's mms-sms MIME type and puts the link in sms_body.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains("details?id=synorio.mindcafe"));

        dialog.findViewById(R.id.share_popup_emailLayout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // Email goes through a chooser, and the wrapped send intent sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());

        dialog.findViewById(R.id.share_popup_close_image_view).performClick();
        // The close image dismisses the dialog, so it is no longer showing.
        assertFalse(dialog.isShowing());
    }

    /**
     * Starts AboutActivity with the intent and returns the URL its WebView last loaded, as
     * recorded by Robolectric's WebView shadow.
     */
    private static String loadedUrl(Intent intent) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        return shadowOf((WebView) about.findViewById(R.id.aboutContentWv)).getLastLoadedUrl();
    }
}
