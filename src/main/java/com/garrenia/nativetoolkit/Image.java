package com.garrenia.nativetoolkit;

import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;

import java.io.File;

public class Image {
    /**
     * Returns 0 when saved to the gallery, -1 when the file does not exist, -2 when saving failed.
     */
    public int Save(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        try {
            BitmapUtil.saveImageToGallery(MainActivity.getUnityActivity(), path, file.getName());
            return 0;
        } catch (Exception e) {
            Debug.Error(e.toString());
            return -2;
        }
    }
}
