// Stand-in for the video player library's media-source factory: plain, a source is its data
// factory and the media's Uri.
package mediasource;

import android.net.Uri;

import datasource.DataSourceFactory;

public class MediaSourceFactory {

    final DataSourceFactory dataSourceFactory;
    final Uri uri;

    MediaSourceFactory(DataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static class Builder {
        private final DataSourceFactory dataSourceFactory;

        public Builder(DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSourceFactory createSource(Uri uri) {
            return new MediaSourceFactory(dataSourceFactory, uri);
        }
    }
}
