/*
 * Checks image and contact picking, camera shots and saving to the gallery. A call starts a picker
 * for result, and a "@result" line answers it: with a file copied into the camera's output URI, or
 * with a URI or path as data. UnityHost.Phone serves contacts and media, so row ids and titles
 * come from UnityHost.contacts and UnityHost.media.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    /**
     * Requires the newest OnPickImage message to have the given action and stateCode 0, then
     * decodes the image file it names.
     */
    private static Bitmap picked(int action) throws Exception {
        JSONObject json = UnityHost.last("OnPickImage");
        assertEquals(action, json.getInt("action"));
        assertEquals(0, json.getInt("stateCode"));
        return BitmapFactory.decodeFile(json.getString("path"));
    }

    @Test
    public void galleryPickIsCroppedToTheAskedSizeOrKept() throws Exception {
        assertTrue(host.run("NativeToolKitCtr.pickImageFromGallery\t{\"_width\":\"30\",\"_height\":\"40\"}")
                .contains("started activity android.intent.action.PICK data=content://media/external/images/media\n"));
        // -1 is Activity.RESULT_OK, and the path is answered as a file URI.
        host.run("@result\t-1\texamples/photo.png");
        Bitmap cropped = picked(0);
        assertEquals(30, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        host.run("NativeToolKitCtr.pickImageFromGallery\t{\"_width\":\"30\"}\n@result\t-1\texamples/photo.png");
        // With only a width asked, no crop is done, and the image keeps its own width of 64.
        assertEquals(64, picked(0).getWidth());
    }

    @Test
    public void cameraShotAsksForThePermissionFirst() throws Exception {
        // An empty request with a denied permission fails as action 1, stateCode -1.
        host.run("NativeToolKitCtr.takeCameraShot\t{}\n@deny");
        assertEquals("{\"Method\":\"OnPickImage\",\"action\":1,\"stateCode\":-1}", UnityHost.last("OnPickImage").toString());
        // Granting answers the pending permission request. The capture intent then carries an
        // output URI in the media provider, and "@result" copies the photo into it.
        assertTrue(host.run("NativeToolKitCtr.takeCameraShot\t{\"_width\":\"8\",\"_height\":\"8\"}\n@grant\tandroid.permission.CAMERA")
                .contains("started activity android.media.action.IMAGE_CAPTURE output=content://media/external/images/media/"));
        host.run("@result\t-1\texamples/photo.png");
        assertEquals(8, picked(1).getHeight());
    }

    @Test
    public void contactPickSendsNameAndNumber() throws Exception {
        // The last path segment 2 selects row id 2, Bob, in Phone.query.
        host.run("@contact\tAnn\t5550101\n@contact\tBob\t5550102\nNativeToolKitCtr.pickContact\t{}\n"
                + "@result\t-1\tcontent://com.android.contacts/data/phones/2");
        assertEquals("{\"Method\":\"OnPickContact\",\"action\":2,\"stateCode\":0,\"name\":\"Bob\",\"number\":\"5550102\"}",
                UnityHost.last("OnPickContact").toString());
    }

    @Test
    public void cancelledOrMissingPickFails() throws Exception {
        // 0 is Activity.RESULT_CANCELED. Row id 9 matches no contact, so that pick fails too.
        host.run("NativeToolKitCtr.pickImageFromGallery\t{}\n@result\t0");
        assertEquals("{\"Method\":\"OnPickImage\",\"action\":0,\"stateCode\":-1}", UnityHost.last("OnPickImage").toString());
        host.run("NativeToolKitCtr.pickContact\t{}\n@result\t-1\tcontent://com.android.contacts/data/phones/9");
        assertEquals("{\"Method\":\"OnPickContact\",\"action\":2,\"stateCode\":-1}", UnityHost.last("OnPickContact").toString());
    }

    @Test
    public void imagesAreAddedToTheGallery() throws Exception {
        // addImageToGalleryV2 is expected to store the title it is given as the media row's title.
        host.run("NativeToolKitCtr.addImageToGalleryV2\texamples/photo.png\tHoliday");
        assertEquals("{\"Method\":\"AddImageToGallery\",\"res\":0}", UnityHost.last("AddImageToGallery").toString());
        assertEquals("Holiday", UnityHost.media.get(0)[1]);
        host.run("NativeToolKitCtr.addImageToGalleryV2\texamples/none.png\tHoliday");
        assertEquals("{\"Method\":\"AddImageToGallery\",\"res\":-1,\"info\":\"File not found\"}", UnityHost.last("AddImageToGallery").toString());
        // A directory is expected to give res -2, which differs from the -1 a missing file gives.
        host.run("NativeToolKitCtr.addImageToGalleryV2\texamples\tFolder");
        assertEquals(-2, UnityHost.last("AddImageToGallery").getInt("res"));
        // addImageToGallery returns the same codes directly. The row at index 2 must hold the
        // photo's bytes and be titled with its file name.
        assertEquals("returned 0\nreturned -1\nreturned -2\n", host.run("NativeToolKitCtr.addImageToGallery\texamples/photo.png\n"
                + "NativeToolKitCtr.addImageToGallery\texamples/none.png\nNativeToolKitCtr.addImageToGallery\texamples"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/photo.png")),
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(UnityHost.media.get(2)[0])));
        assertEquals("photo.png", UnityHost.media.get(2)[1]);
    }
}
