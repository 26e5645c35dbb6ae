/*
 * Tag-operation callback whose onMessage ignores both the success flag and the result.
 */
package com.garrenia.nativetoolkit;

import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

final class NativeToolKitTagCallBack implements TagManager.TCallBack     {
    public void onMessage(boolean isSuccess, ITagManager.Result result) {
    }
}
