// Stand-in for the Umeng push SDK's message (com.umeng.message.entity), written for this project:
// the two fields the app reads from a tapped notification.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String url;
    public Map<String, String> extra = new HashMap<String, String>();
}
