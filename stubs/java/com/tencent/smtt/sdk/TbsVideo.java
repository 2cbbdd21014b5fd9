// Stand-in for the Tencent X5 web SDK (com.tencent.smtt), written for this project: plays a video
// URL by handing it to whichever installed app views videos.
package com.tencent.smtt.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class TbsVideo {

    public static void openVideo(Context context, String url) {
        // Hands the URL to another app, while X5 plays it in its own player.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("TbsVideo", "no video player for " + url);
        }
    }
}
