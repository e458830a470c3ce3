/*
 * Covers the app update check. AboutUsActivity shows the installed version and compares it with
 * the version the server reports. The main screen offers an update dialog at start when the
 * server's version is newer. installed reads the intent handed to the package installer and served
 * fetches the archive from the server, so a test can compare the downloaded bytes with the served
 * bytes. Tests that change the server version through api.setAppVersion put the previous value
 * back in a finally block, even when an assertion fails.
 */
package com.draretia.huiyanshihuo.personal;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.personal.view.AboutAppActivity;
import com.draretia.huiyanshihuo.personal.view.AboutUsActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends SettingsCase {

    /** The file the installer was handed, after waiting for it. */
    private static File installed() {
        Intent next = Ui.started("the installer");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/vnd.android.package-archive", next.getType());
        // The intent must be ACTION_VIEW with the APK MIME type, and the path of its data URI is
        // read as the path of the local file.
        return new File(next.getData().getPath());
    }

    private byte[] served() throws Exception {
        // Reads the whole 1.1.0 archive as the server serves it, through a plain URL stream.
        return new URL(api.url("/apk/huiyanshihuo_1.1.0.apk")).openStream().readAllBytes();
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerOneForTheInstaller() throws Exception {
        PCSettingsActivity settings = settings(account(30));
        // Clears Robolectric's record of dialogs, so that getLatestDialog only sees dialogs opened
        // after this point.
        ShadowDialog.reset();
        Ui.click(settings, R.id.aboutUs);
        AboutUsActivity about = Ui.follow(AboutUsActivity.class);
        assertEquals("版本号 1.0", Ui.text(about, R.id.curVerName));
        Ui.until("the check", () -> about.findViewById(R.id.tv_mostNew).getVisibility() == View.VISIBLE);
        // 1.0 shows at once, while the check's result shows later. 检查更新 is expected here because
        // the server's version is newer; with no newer version the text is 已是最新版本.
        assertEquals("检查更新", Ui.text(about, R.id.tv_mostNew));

        Ui.click(about, R.id.btn_versionInstr);
        // The release notes are compared literally, including the newline between the two items.
        assertEquals("1. 识别更快\n2. 草稿箱支持搜索", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        Ui.click(about, R.id.aboutApp);
        assertEquals("版本号 1.0", Ui.text(Ui.follow(AboutAppActivity.class), R.id.tv_version));

        Ui.click(about, R.id.layout_updateVersion);
        // Tapping the update row lays a view over the screen that names the latest version, and
        // clickText presses its update button by its text.
        assertNotNull(Ui.find(about.getWindow().getDecorView(), "最新版本：1.1.0"));
        clickText(about.getWindow().getDecorView(), "立即更新");
        File apk = installed();
        assertEquals("huiyanshihuo_1.1.0.apk", apk.getName());
        // The installer must receive a file named after the version whose bytes match the served
        // archive exactly.
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aboutSaysTheVersionIsTheLatestWhenTheServerHasNoNewer() {
        // setAppVersion returns the previous server version, which is kept in was for the finally
        // block.
        String was = api.setAppVersion("1.0");
        try {
            PCSettingsActivity settings = settings(account(30));
            ShadowDialog.reset();
            Ui.click(settings, R.id.aboutUs);
            AboutUsActivity about = Ui.follow(AboutUsActivity.class);
            Ui.until("the check", () -> about.findViewById(R.id.tv_mostNew).getVisibility() == View.VISIBLE);
            assertEquals("已是最新版本", Ui.text(about, R.id.tv_mostNew));
            Ui.click(about, R.id.layout_updateVersion);
            assertNull(Ui.next());
            // With no newer version on the server, tapping the update row opens no screen and no
            // dialog.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            api.setAppVersion(was);
        }
    }

    @Test
    public void aTwoDigitPartIsNewerThanAOneDigitOneAtStartAndInAbout() {
        String was = api.setAppVersion("1.10");
        try {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // The installed versionName is 1.9 and the server has 1.10. Compared as plain strings,
            // 1.9 would look newer because '9' comes after '1'. The test expects the parts to be
            // compared as numbers, and 10 is greater than 9.
            shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
            ShadowDialog.reset();
            MainActivity main = mainScreen(account(30)).get();
            Ui.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // At start the main screen must show the update dialog by itself, naming 1.10.
            assertEquals("版本：1.10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            Ui.click(settings(main), R.id.aboutUs);
            AboutUsActivity about = Ui.follow(AboutUsActivity.class);
            Ui.until("the check", () -> about.findViewById(R.id.tv_mostNew).getVisibility() == View.VISIBLE);
            assertEquals("检查更新", Ui.text(about, R.id.tv_mostNew));
        } finally {
            api.setAppVersion(was);
        }
    }

    /** The update offered when the main screen starts; the archive is read as signed with the key given. */
    private Dialog downloadAtStart(byte[] key) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Signature installedKey = new Signature(new byte[]{1, 2, 3});
        // The installed package is given a fixed signature of the bytes 1, 2, 3. Callers pass the
        // same bytes as key to make the signatures match, and any other bytes to make them differ.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{installedKey};
        // Robolectric's package manager reads no archive: say what the device's would read from the download.
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature(key)};
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Downloads/huiyanshihuo_1.1.0.apk");
        // setPackageArchiveInfo answers only for this exact path in the cache dir's Downloads
        // folder, so the app's download has to be saved there for its signature to be read.
        shadowOf(pm).setPackageArchiveInfo(target.getAbsolutePath(), archive);

        mainScreen(account(30));
        Ui.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pd = ShadowDialog.getLatestDialog();
        assertEquals("版本：1.1.0", ((TextView) pd.findViewById(R.id.tv_version)).getText().toString());
        // Pressing btn_update in the dialog starts the download.
        pd.findViewById(R.id.btn_update).performClick();
        Ui.idle();
        return pd;
    }

    @Test
    public void theUpdateOfferedAtStartIsDownloadedWithProgressAndInstalled() throws Exception {
        Dialog pd = downloadAtStart(new byte[]{1, 2, 3});
        File apk = installed();
        assertNull(Ui.next()); // the installer opens once
        // The progress text must reach 100.0%, with one decimal place.
        assertEquals("当前进度：100.0%", ((TextView) pd.findViewById(R.id.tv_progress)).getText().toString());
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDownloadSignedWithAnotherKeyIsDeletedNotInstalled() throws Exception {
        Dialog pd = downloadAtStart(new byte[]{9, 9, 9});
        Ui.awaitToast("下载失败");
        assertFalse(pd.isShowing());
        // A key that differs from the installed one makes the download fail. The failure toast
        // shows, the dialog closes, the file is deleted from the cache dir, and no installer
        // opens.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Downloads/huiyanshihuo_1.1.0.apk").exists());
        assertNull(Ui.next());
    }
}
