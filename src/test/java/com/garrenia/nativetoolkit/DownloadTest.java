/*
 * Checks that downloadApp fetches a file from the host's loopback HTTP server, reports progress to
 * Unity and starts the package installer. "${http}" in a line becomes the server's base URL, which
 * serves the working directory.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void fileArrivesWholeWithRisingProgress() throws Exception {
        // Seed 7 makes the 400,000 bytes the same on every run. This size is expected to yield
        // more than two progress messages.
        byte[] body = new byte[400_000];
        new Random(7).nextBytes(body);
        File served = new File("target/served.apk");
        Files.write(served.toPath(), body);
        File saved = new File("target/downloads/game.apk");
        // The old copy is deleted first, so the byte comparison sees only this run's download.
        saved.delete();
        host.run("NativeToolKitCtr.downloadApp\t${http}/target/served.apk\t" + saved.getPath());
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        int last = -1;
        int messages = 0;
        // Progress must rise strictly from message to message and end at 100.
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("OnDownloadChange")) {
                int progress = new JSONObject(message[2]).getInt("progress");
                assertTrue(progress > last);
                last = progress;
                messages++;
            }
        }
        assertEquals(100, last);
        assertTrue(messages > 2);
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        // The server answers 404 for a missing file, and the app is expected to report progress
        // -1.
        host.run("NativeToolKitCtr.downloadApp\t${http}/target/none.apk\ttarget/downloads/none.apk");
        assertEquals(-1, UnityHost.last("OnDownloadChange").getInt("progress"));
    }

    @Test
    public void installApkStartsTheInstaller() throws Exception {
        assertEquals("started activity android.intent.action.VIEW data=file:///sdcard/game.apk "
                + "type=application/vnd.android.package-archive\n", host.run("NativeToolKitCtr.installApk\t/sdcard/game.apk"));
    }
}
