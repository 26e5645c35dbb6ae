/*
 * Robolectric tests that drive Share through UnityHost. Each host.run script is a set of lines,
 * each either a tab-separated method call or an @install or @result directive. The returned
 * transcript of started activities, toasts and return values is compared exactly. Messages sent to
 * the game are checked afterwards with UnityHost.last, by method name. The remote cases expect
 * ${http}/examples/photo.png to give the same bytes as the local example file.
 */
package com.dradelin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.garrenia.nativetoolkit.UnityHost;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Common prefix of a chooser that wraps a SEND intent. Each expected line closes the inner
     * intent with ] before the chooser's title extra.
     */
    private static final String CHOOSER = "started activity android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND ";
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host, which launch
     * starts beforehand.
     */
    private final UnityHost host = new UnityHost();
    private String photo;

    @Before
    public void launch() throws Exception {
        host.launch();
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds examples.
        photo = new File("examples/photo.png").getAbsolutePath();
    }

    private static String stateCode(String method) throws Exception {
        return UnityHost.last(method).getString("stateCode");
    }

    @Test
    public void systemShareSendsTextOrImage() throws Exception {
        // The expected chooser title is the literal "share to：" with its full-width colon.
        assertEquals(CHOOSER + "type=text/plain android.intent.extra.TEXT=Hello] android.intent.extra.TITLE=share to：\n",
                host.run("Share.ShareText\tHello"));
        assertEquals(CHOOSER + "type=text/plain android.intent.extra.TEXT=Play https://a.example] android.intent.extra.TITLE=Invite\n"
                + CHOOSER + "type=image/* android.intent.extra.STREAM=file://" + photo + "] android.intent.extra.TITLE=share\n",
                host.run("Share.ShareBySystem\t{\"title\":\"Invite\",\"content\":\"Play\",\"url\":\"https://a.example\"}\n"
                        + "Share.ShareBySystem\t{\"imagePath\":\"" + photo + "\"}"));
        // A remote imagePath is downloaded first. The test cuts the file path out of the STREAM
        // extra and expects a non-empty shareTemp.png in a share folder.
        String remote = host.run("Share.ShareBySystem\t{\"imagePath\":\"${http}/examples/photo.png\"}");
        String shared = remote.substring(remote.indexOf("STREAM=file://") + 14, remote.indexOf(']'));
        assertTrue(shared.endsWith("/share/shareTemp.png") && new File(shared).length() > 0);
        // A failed download and a request with neither content nor image both start nothing, so
        // the transcript is empty.
        assertEquals("", host.run("Share.ShareBySystem\t{\"imagePath\":\"${http}/examples/missing.png\"}"));
        assertEquals("", host.run("Share.ShareBySystem\t{\"title\":\"Invite\"}"));
    }

    @Test
    public void shareToAnAppNeedsItInstalled() throws Exception {
        String whatsapp = "Share.ShareToApp\t{\"packageName\":\"com.whatsapp\",\"imageUrl\":\"" + photo + "\"}";
        // Without the package, ShareToApp only toasts and IsInstalled returns false. After
        // @install, the same call targets the package directly.
        assertEquals("toast App have not been installed.\nreturned false\n", host.run(whatsapp + "\nShare.IsInstalled\tcom.whatsapp"));
        assertEquals("started activity android.intent.action.SEND type=image/* package=com.whatsapp android.intent.extra.STREAM=file://"
                + photo + "\nreturned true\n", host.run("@install\tcom.whatsapp\n" + whatsapp + "\nShare.IsInstalled\tcom.whatsapp"));
    }

    @Test
    public void lineOpensTextOrImageAndAnswersUnity() throws Exception {
        // LINE text is the content and url joined by a space, then form-encoded: spaces become +
        // and the url's : and / become %3A and %2F.
        assertEquals("started activity android.intent.action.VIEW data=line://msg/text/Hi+https%3A%2F%2Fa.example\n",
                host.run("Share.ShareToApp\t{\"packageName\":\"line\",\"content\":\"Hi\",\"url\":\"https://a.example\"}"));
        // @result feeds a result code to the pending activity. -1 is RESULT_OK, which
        // MainActivity's LINE branch turns into stateCode "0"; 0 is RESULT_CANCELED and gives "1".
        host.run("@result\t-1");
        assertEquals("0", stateCode("LineShareCallback"));
        assertEquals("started activity android.intent.action.VIEW data=line://msg/image/" + photo + "\n",
                host.run("Share.ShareToApp\t{\"packageName\":\"line\",\"imageUrl\":\"" + photo + "\"}"));
        host.run("@result\t0");
        assertEquals("1", stateCode("LineShareCallback"));
        String remote = host.run("Share.ShareImgToLine\t${http}/examples/photo.png");
        // A remote image is saved as Pictures/TempSharePic.png. The next line compares its size
        // with the local example to confirm the whole file arrived.
        assertTrue(remote, remote.endsWith("/Pictures/TempSharePic.png\n"));
        assertEquals(new File("examples/photo.png").length(), new File(remote.substring(remote.indexOf("/image/") + 7).trim()).length());
        assertEquals("", host.run("Share.ShareImgToLine\t${http}/examples/missing.png"));
        // A failed download sends LineShareCallback with "-1" and opens nothing.
        assertEquals("-1", stateCode("LineShareCallback"));
        // ShareLine encodes its text the same way, so "a b" becomes a+b.
        assertEquals("started activity android.intent.action.VIEW data=line://msg/text/a+b\n", host.run("Share.ShareLine\ta b"));
    }

    @Test
    public void twitterGoesToTheTweetPagePinnedToAnInstalledApp() throws Exception {
        // The tweet text and url go in as query parameters, with the url percent-encoded.
        String tweet = "started activity android.intent.action.VIEW data=https://twitter.com/intent/tweet?text=Hi&url=https%3A%2F%2Fa.example";
        assertEquals(tweet + "\n", host.run("Share.ShareTwitter\tHi\thttps://a.example"));
        // With both packages registered, and com.twitter.android handling VIEW https links,
        // ShareToApp for com.twitter opens the tweet page pinned to com.twitter.android.
        assertEquals(tweet + " package=com.twitter.android\n", host.run("@install\tcom.twitter\n"
                + "@install\tcom.twitter.android\tandroid.intent.action.VIEW\thttps\n"
                + "Share.ShareToApp\t{\"packageName\":\"com.twitter\",\"content\":\"Hi\",\"url\":\"https://a.example\"}"));
    }

    @Test
    public void facebookDialogResultReachesUnity() throws Exception {
        // The text share is expected to target com.facebook.katana with link and quote. @result -1
        // then yields FacebookShareCalllback stateCode "0" through the callback manager that
        // MainActivity forwards to.
        assertEquals("started activity android.intent.action.SEND type=text/plain package=com.facebook.katana link=https://a.example quote=Hi\n",
                host.run("Share.facebookTextShare\tHi\thttps://a.example"));
        host.run("@result\t-1");
        assertEquals("0", stateCode("FacebookShareCalllback"));
        // The local image share carries a decoded Bitmap in photos, so only the start of the line
        // is checked.
        assertTrue(host.run("Share.facebookImageShareLocal\t" + photo).contains("type=image/* package=com.facebook.katana photos=[android.graphics.Bitmap"));
        host.run("@result\t0");
        assertEquals("1", stateCode("FacebookShareCalllback"));
        assertTrue(host.run("Share.facebookImageShareUrl\t${http}/examples/photo.png").contains("package=com.facebook.katana photos=["));
        assertEquals("started activity android.intent.action.SEND type=video/* package=com.facebook.katana android.intent.extra.STREAM=file:///sdcard/a.mp4\n",
                host.run("Share.fecebookVideoShare\t/sdcard/a.mp4"));
    }

    @Test
    public void facebookWithoutTheSdkFails() throws Exception {
        // Clears FacebookSdk's private initialized flag by reflection, so the share sees an
        // uninitialized SDK. The test expects no activity and a stateCode "-1" answer with the
        // info text.
        Field initialized = FacebookSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        assertEquals("", host.run("Share.facebookTextShare\tHi\t"));
        assertEquals("{\"Method\":\"FacebookShareCalllback\",\"stateCode\":\"-1\",\"info\":\"Facebook Init faild!\"}",
                UnityHost.last("FacebookShareCalllback").toString());
    }

    @Test
    public void messengerNeedsItInstalled() throws Exception {
        String share = "Share.facebookMessageUrlShare\tHi\thttps://a.example\t";
        // With Messenger (com.facebook.orca) missing, the share only toasts. Once it is installed,
        // an empty last argument sends text only, and a photo path adds the image stream with the
        // same text.
        assertEquals("toast Messenger have not been installed.\n", host.run(share));
        assertEquals("started activity android.intent.action.SEND type=text/plain package=com.facebook.orca android.intent.extra.TEXT=Hi https://a.example\n"
                + "started activity android.intent.action.SEND type=image/* package=com.facebook.orca android.intent.extra.STREAM=file://"
                + photo + " android.intent.extra.TEXT=Hi https://a.example\n", host.run("@install\tcom.facebook.orca\n" + share + "\n" + share + photo));
    }
}
