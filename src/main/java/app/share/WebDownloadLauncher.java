/*
 * Hands a URL to whichever app handles viewing it, outside this app.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebDownloadLauncher {
    /** Opens the download page outside the app. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
