/*
 * A second tag-operation callback, also ignoring the success flag and the result.
 */
package com.garrenia.nativetoolkit;

import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

final class NativeToolKitTagCallBackAlt implements TagManager.TCallBack     {
    public void onMessage(boolean isSuccess, ITagManager.Result result) {
    }
}
