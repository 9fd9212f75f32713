// Stand-in for the third-party start-up SDK that AppController initializes: does nothing.
package sdk.startup.core;

import android.content.Context;

public class SdkInitializer {
    public static void initialize(Context context) {
    }
}
