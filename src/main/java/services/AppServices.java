package services;

import com.android.gallery.model.Album;

import java.util.List;

/**
 * The album list of the gallery screen that is up, for the editors to add the folder they saved
 * into. {@link #getInstance()} is null while no gallery screen holds one.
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

    /** Called by the gallery screen with its album list when it shows it, and with null when it goes. */
    public static void attach(List<Album> albums) {
        instance = albums == null ? null : new AppServices(albums);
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
