package com.dradelin.Common;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Common {
	
	//回传给Unity: the "Method" key names the handler of the NativeToolkit game object
	static public void SendToUnity(JSONObject json){
		UnityPlayer.UnitySendMessage("NativeToolkit", json.optString("Method"), json.toString());
	}
}
