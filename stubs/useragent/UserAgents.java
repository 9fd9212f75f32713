// Stand-in for the video player library's user-agent helper.
package useragent;

import android.content.Context;
import android.os.Build;

public class UserAgents {
    public static String userAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
