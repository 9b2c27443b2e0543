/*
 * Keeps the search query in a LiveData and switches the album list to match it, while results
 * fetched by the screen are stored through the repository.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import album.Album;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The albums the search screen loads, filtered by the query typed.
 */
public class SearchViewModel extends AndroidViewModel {
    private final AppDataRepository repository;
    /**
     * Starts as an empty string so every album shows before anything is typed, and so the
     * switchMap lambda never sees null.
     */
    private final MutableLiveData<String> query = new MutableLiveData<>("");
    private final LiveData<List<Album>> albums;

    public SearchViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
        // An empty query follows all stored albums; any other text follows only the albums the
        // repository matches by that tag. Each new query drops the previous source.
        albums = Transformations.switchMap(query,
                text -> text.isEmpty() ? repository.getAlbums() : repository.getAlbumsByTag(text));
    }

    public void setSearchQuery(String query) {
        // Null becomes the empty query, which shows the full list and keeps isEmpty from being
        // called on null.
        this.query.setValue(query == null ? "" : query);
    }

    public LiveData<List<Album>> getAlbums() {
        return albums;
    }

    public void clearResults() {
        repository.clearAlbums();
    }

    public void setResults(List<Album> results) {
        repository.saveAlbums(results);
    }
}
