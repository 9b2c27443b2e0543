/*
 * Sends the Store tab's album reads and writes straight to its own AppDataRepository and keeps no
 * album state itself. getItems hands out the repository's LiveData, while clear and setItems
 * change what is stored.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.Album;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The Store tab's albums.
 */
public class AlbumsViewModel extends AndroidViewModel {
    private final AppDataRepository repository;

    public AlbumsViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public LiveData<List<Album>> getItems() {
        return repository.getAlbums();
    }

    public void clear() {
        repository.clearAlbums();
    }

    public void setItems(List<Album> items) {
        repository.saveAlbums(items);
    }
}
