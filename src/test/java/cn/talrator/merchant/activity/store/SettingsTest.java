/*
 * Tests the settings screen: the account phone, logout, and the version check, whose answer the
 * tests steer through the stub.latestVersion and stub.forceUpdate system properties. With neither
 * property set, the check toasts that the app is current. A newer version opens an update dialog
 * whose now button leads to a download dialog, and a forced update can be neither put off nor
 * cancelled. The @After method clears both properties.
 */
package cn.talrator.merchant.activity.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: the account, log out, and the version check with its update dialog and download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * System properties last for the whole JVM, so without this a newer or forced version would
     * leak into later tests, including tests in other classes.
     */
    @After
    public void latestVersionBackToTheApps() {
        System.clearProperty("stub.latestVersion");
        System.clearProperty("stub.forceUpdate");
    }

    @Test
    public void showsThePhoneAndLogOutGoesBackToLogin() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        SettingActivity settings = Harness.open(SettingActivity.class);
        assertTrue(Harness.texts(settings).contains(shop.phone));

        settings.findViewById(R.id._im_logout).performClick();
        // The logout confirmation is a list dialog; item 0 starts LoginActivity and finishes the
        // settings screen.
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(LoginActivity.class.getName(), Harness.started(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withTheAppsVersionTheCheckSaysItIsTheLatest() throws Exception {
        Harness.merchant(3, "568");
        SettingActivity settings = Harness.open(SettingActivity.class);
        settings.findViewById(R.id.im_version).performClick();
        // With no stub property set, the latest version matches the app's, so only the toast
        // appears and no dialog.
        assertEquals("已经是最新版本", Harness.toast());
    }

    @Test
    public void aNewerVersionShowsItsNotesAndNowDownloadsTheFileToTheSignatureCheck() throws Exception {
        System.setProperty("stub.latestVersion", "2");
        // Mounted external storage gives the download somewhere to write the apk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harness.merchant(3, "568");
        SettingActivity settings = Harness.open(SettingActivity.class);
        settings.findViewById(R.id.im_version).performClick();
        Harness.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("更新内容：\n新版本 2 已发布", ((TextView) update.findViewById(R.id.dialog_comtent)).getText().toString());
        // A newer version shows the dialog with its notes and no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        update.findViewById(R.id.tx_now_update).performClick();
        // The update dialog closes and a download dialog with a progress bar takes its place; for
        // an ordinary update its cancel button stays visible.
        assertFalse(update.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        ProgressBar progress = download.findViewById(R.id.update_progress);
        assertEquals(View.VISIBLE, download.findViewById(R.id.tx_cancle).getVisibility());
        // The download ends asynchronously: the first log under the Updata tag reports a failed
        // signature check, progress still reads 100, and no apk is left at download/Merchant.apk.
        Harness.until(() -> !ShadowLog.getLogsForTag("Updata").isEmpty());
        assertEquals("apk signature mismatch", ShadowLog.getLogsForTag("Updata").get(0).msg);
        assertEquals(100, progress.getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/Merchant.apk").exists());
        Harness.until(() -> !download.isShowing());
    }

    @Test
    public void laterClosesAnOrdinaryUpdateButAForcedOneCanNeitherBePutOffNorCancelled() throws Exception {
        System.setProperty("stub.latestVersion", "2");
        Harness.merchant(3, "568");
        SettingActivity settings = Harness.open(SettingActivity.class);
        settings.findViewById(R.id.im_version).performClick();
        Harness.until(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.tx_later_update).performClick();
        assertFalse(update.isShowing());

        System.setProperty("stub.forceUpdate", "true");
        settings.findViewById(R.id.im_version).performClick();
        // The second check opens a new dialog, so the wait is for any dialog other than the one
        // already dismissed.
        Harness.until(() -> ShadowDialog.getLatestDialog() != update);
        Dialog forced = ShadowDialog.getLatestDialog();
        // A forced dialog can't be cancelled, its later button only toasts and leaves it showing,
        // and its download dialog hides the cancel button.
        assertFalse(Shadows.shadowOf(forced).isCancelable());
        forced.findViewById(R.id.tx_later_update).performClick();
        assertEquals("此次更新很重要，请务必更新", ShadowToast.getTextOfLatestToast());
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.tx_now_update).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tx_cancle).getVisibility());
    }
}
