// Stand-in for Unity's player: Unity is the host engine that loads the plug-in and is not rebuilt.
// UnitySendMessage prints each message and keeps them in order for the example and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String> s_messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + ":" + arg;
        synchronized (s_messages) {
            s_messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }

    /** The messages sent so far, each as "obj.method:arg". */
    public static List<String> messages() {
        synchronized (s_messages) {
            return new ArrayList<>(s_messages);
        }
    }

    public static void clear() {
        synchronized (s_messages) {
            s_messages.clear();
        }
    }
}
