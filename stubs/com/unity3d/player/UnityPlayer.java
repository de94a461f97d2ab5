// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (Unity is not available here):
// UnitySendMessage prints one line per message and keeps it for the example and the tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static final List<String> messages = new ArrayList<>();

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String line = "UnitySendMessage " + gameObject + "." + method + "(\"" + arg + "\")";
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println(line);
	}
}
