// Stand-in for the video player library's data-source factory: plain, keeps what it is given.
package datasource;

import android.content.Context;

public class DataSourceFactory {

    final Context context;
    final String userAgent;
    final TransferListener listener;

    public DataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
