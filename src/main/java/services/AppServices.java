package services;

import com.android.gallery.model.Album;

import java.util.List;

/**
 * The album list of the gallery screen that is up, for the editors to add the folder they saved
 * into. {@link #getInstance()} is null until the video tab has loaded its list.
 */
public class AppServices {

    private static AppServices instance;

    private final List<Album> albums;

    private AppServices(List<Album> albums) {
        this.albums = albums;
    }

    public static AppServices getInstance() {
        return instance;
    }

    /** Called by the main screen's video tab with its album list when it loads it. */
    public static void attach(List<Album> albums) {
        instance = new AppServices(albums);
    }

    /** Adds the folder, or one more file to it when the list holds it already. */
    public void addMediaItem(Album album) {
        for (Album known : albums) {
            if (known.getPath().equals(album.getPath())) {
                known.setCount(known.getCount() + album.getCount());
                return;
            }
        }
        albums.add(album);
    }
}
