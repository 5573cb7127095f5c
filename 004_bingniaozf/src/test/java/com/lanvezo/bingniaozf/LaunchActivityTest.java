/*
 * Each test sets how the center or BN server answers, launches LaunchActivity and waits for one
 * outcome: a MainActivity intent, the alert layout or a toast. Together the tests cover a new
 * version that is downloaded and unpacked, a repeated version that reuses the files, the 1.0.0
 * answer that clears the cache, unreadable or failed answers, and an SDK init failure.
 */
package com.lanvezo.bingniaozf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** LaunchActivity: SDK init, the hot-update check with the center server, the game download. */
public class LaunchActivityTest extends GameRun {

    @Test
    public void newVersionIsDownloadedAndUnzipped_thenTheSameVersionStartsTheGameAtOnce() throws Exception {
        // No hot version is stored in this test, so 1.0.2 is new and this launch downloads
        // game.zip; the second launch below finds 1.0.2 stored and skips the download.
        center.setVersion("1.0.2");
        LaunchActivity launch = launch().get();
        Intent game = started(launch);
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(PRELOAD, game.getStringExtra("preloadPath"));

        Map<String, String> asked = center.received("/hotPath").get(0);
        assertEquals(DeviceIdUtil.getDeviceId(launch), asked.get("d_uid"));
        assertEquals("1.0.0", asked.get("versionName"));
        assertEquals("sku_001", asked.get("SKU"));
        assertEquals("bngame01", asked.get("game"));
        assertEquals("bnapp01", asked.get("bingniaoAppId"));
        assertEquals("正在更新版本,请稍后...", ((TextView) launch.findViewById(R.id.checkingText)).getText().toString());
        String progress = ((TextView) launch.findViewById(R.id.seekText)).getText().toString();
        // The progress text shows megabytes with one decimal, e.g. 正在下载:0.4M/1.3M.
        assertTrue(progress, progress.matches("正在下载:\\d+\\.\\dM/\\d+\\.\\dM"));
        assertEquals(center.files().get("index.html"),
                new String(Files.readAllBytes(new File(GAME_DIR, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(GAME_DIR, "js/main.js").exists());
        // The archive is removed once unpacked, leaving only extracted files such as js/main.js.
        assertFalse(new File(GAME_DIR, "game.zip").exists());
        assertEquals("1.0.2", storedHotVersion());
        assertEquals("1.0.2", ((MyApplication) launch.getApplication()).getHotVersion());

        Intent again = started(launch().get());
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Each launch asks for version.json, but only the first fetches game.zip.
        assertEquals(2, center.received("/version.json").size());
        assertEquals(1, center.received("/game.zip").size());
        assertTrue(new File(GAME_DIR, "index.html").exists());
    }

    @Test
    public void version100ClearsTheCacheAndStartsTheGame_withTheServersGameListFlag() throws Exception {
        center.setVersion("1.0.0");
        center.setGameList("yes");
        // Reset first, so the assertion at the end proves that the launch set the flag from the
        // server's "yes".
        MainActivity.showgamelist = false;
        // A game file is created beforehand so that its removal, along with the whole preload
        // tree, can be seen.
        assertTrue(GAME_DIR.mkdirs() && new File(GAME_DIR, "index.html").createNewFile());
        Intent game = started(launch().get());
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertFalse(new File(PRELOAD).exists());
        assertEquals(0, center.received("/game.zip").size());
        assertTrue(MainActivity.showgamelist);
    }

    @Test
    public void unreadableAnswerShowsTheAlert_whoseCloseStoresTheVersionAndClears() throws Exception {
        // With the center answering for a different game id, the launch shows the alert instead of
        // starting the game.
        center.setGameId("another_game");
        storeHotVersion("1.0.5");
        assertTrue(GAME_DIR.mkdirs());
        final LaunchActivity launch = launch().get();
        final View alert = launch.findViewById(R.id.alertLayout);
        await(() -> alert.getVisibility() == View.VISIBLE);

        launch.findViewById(R.id.alert_closeBtn).performClick();
        // Closing the alert replaces the stored 1.0.5 with 1.0.0 and deletes the preload tree
        // created above.
        assertEquals("1.0.0", storedHotVersion());
        assertFalse(new File(PRELOAD).exists());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void unreachableCenterShowsTheAlert_whoseCloseFinishes() throws Exception {
        // Stopped before the launch, so the hot-path request cannot connect.
        center.stop();
        final LaunchActivity launch = launch().get();
        final View alert = launch.findViewById(R.id.alertLayout);
        await(() -> alert.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(launch).peekNextStartedActivity());

        launch.findViewById(R.id.alert_closeBtn).performClick();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void failedVersionRequestShowsTheAlert() throws Exception {
        center.setVersion(null);
        final LaunchActivity launch = launch().get();
        final View alert = launch.findViewById(R.id.alertLayout);
        await(() -> alert.getVisibility() == View.VISIBLE);
        // Exactly one version.json request shows that the failure is not retried.
        assertEquals(1, center.received("/version.json").size());
        assertNull(shadowOf(launch).peekNextStartedActivity());
    }

    @Test
    public void initFailureToastsTheMessage() throws Exception {
        bn.stop();
        launch();
        await(() -> "sdk初始化失败：网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // No hot-path request is made when the SDK init fails.
        assertEquals(0, center.received("/hotPath").size());
    }
}
