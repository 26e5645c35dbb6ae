/*
 * Checks that dialogs report the pressed button to Unity and that email goes out through a
 * chooser. The host prints each new dialog once, and a later "@press" line clicks a button on that
 * same dialog. The expected intent text follows UnityHost.describe: extras are sorted by key, and
 * nested intents appear in brackets.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogEmailTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    /**
     * Reads the button name from the newest OnDialogPress message.
     */
    private String pressed() throws Exception {
        return UnityHost.last("OnDialogPress").getString("button");
    }

    @Test
    public void confirmAndAlertReportTheButtonPressed() throws Exception {
        // Buttons print in positive, neutral, negative order, so the empty middle bracket shows
        // that the dialog has no neutral button.
        assertEquals("dialog Quit?: Leave the game? [Yes] [] [No]\n", host.run("NativeToolKitCtr.showConfirm\tQuit?\tLeave the game?\tYes\tNo"));
        host.run("@press\tpos");
        assertEquals("pos", pressed());
        // Dialog and press can share one run, because settle records the new dialog before the
        // "@press" line is handled.
        host.run("NativeToolKitCtr.showConfirm\tQuit?\tLeave the game?\tYes\tNo\n@press\tneg");
        assertEquals("neg", pressed());
        assertEquals("dialog Note: Saved [OK] [] []\n", host.run("NativeToolKitCtr.showAlert\tNote\tSaved\tOK"));
        host.run("@press\tpos");
        assertEquals("pos", pressed());
    }

    @Test
    public void rateOpensTheStorePageOnlyOnItsPositiveButton() throws Exception {
        // The trailing newline lets a "@press" line be appended as a second line.
        String rate = "NativeToolKitCtr.rateThisApp\tRate\tLike it?\tRate now\tLater\tNever\n";
        // Only the positive button is expected to open the store page, with the app's own package
        // id.
        assertEquals("dialog Rate: Like it? [Rate now] [Later] [Never]\n"
                + "started activity android.intent.action.VIEW data=market://details?id=com.garrenia.nativetoolkit\n", host.run(rate + "@press\tpos"));
        assertEquals("pos", pressed());
        assertEquals("dialog Rate: Like it? [Rate now] [Later] [Never]\n", host.run(rate + "@press\tneutral"));
        assertEquals("neutral", pressed());
        host.run(rate + "@press\tneg");
        assertEquals("neg", pressed());
    }

    @Test
    public void emailGoesToAChooserWithAddressesAndAttachment() throws Exception {
        assertEquals("started activity android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND "
                + "type=message/rfc822 android.intent.extra.BCC=[] android.intent.extra.CC=[c@example.com] "
                + "android.intent.extra.EMAIL=[a@example.com, b@example.com] android.intent.extra.STREAM=file://"
                + new java.io.File("examples/photo.png").getAbsolutePath() + " android.intent.extra.SUBJECT=Hi "
                + "android.intent.extra.TEXT=Body] android.intent.extra.TITLE=Send email\n",
                host.run("NativeToolKitCtr.sendEmail\tHi\tBody\ta@example.com, b@example.com\tc@example.com\t\texamples/photo.png"));
        // Without an attachment there is no STREAM extra, and the empty CC field gives [].
        assertEquals("started activity android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND "
                + "type=message/rfc822 android.intent.extra.BCC=[d@example.com] android.intent.extra.CC=[] "
                + "android.intent.extra.EMAIL=[a@example.com] android.intent.extra.SUBJECT=Hi android.intent.extra.TEXT=Body] "
                + "android.intent.extra.TITLE=Send email\n",
                host.run("NativeToolKitCtr.sendEmail\tHi\tBody\ta@example.com\t\td@example.com\t"));
    }
}
