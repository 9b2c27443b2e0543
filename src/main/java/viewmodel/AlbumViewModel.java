/*
 * Turns an album request into the stored photos of that page and holds the page-strip list. A
 * screen calls loadAlbum to set the request and observes getPhotos. After a fetch, clearPage drops
 * the old photos of that page before setPhotos saves the new ones. The page list is set and read
 * directly.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import album.Photo;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

import model.AlbumRequest;
import model.NumberPage;

/**
 * The page of an album that an album screen shows, and its page strip.
 */
public class AlbumViewModel extends AndroidViewModel {
    private final AppDataRepository repository;
    /**
     * Holds no value until loadAlbum runs, so getPhotos emits nothing before the first request.
     */
    private final MutableLiveData<AlbumRequest> request = new MutableLiveData<>();
    private final MutableLiveData<List<NumberPage>> pages = new MutableLiveData<>();

    public AlbumViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public void loadAlbum(AlbumRequest request) {
        // setValue must run on the main thread; a call from any other thread throws.
        this.request.setValue(request);
    }

    /**
     * The photos of the page requested last, for one screen: each call starts with none, so a new
     * album screen never first gets the page that the screen before it showed.
     */
    public LiveData<List<Photo>> getPhotos() {
        // switchMap follows only the repository LiveData for the newest request and drops the
        // previous one, so updates to an old page stop arriving once another page is requested.
        return Transformations.switchMap(request,
                album -> repository.getImagesOfAlbum(album.getAlbumId(), album.getPage()));
    }

    public void setPhotos(List<Photo> items) {
        repository.saveImages(items);
    }

    /** Drops the kept photos of this album page, before the new ones are saved. */
    public void clearPage(String albumId, int page) {
        repository.clearImagesOfAlbumPage(albumId, page);
    }

    public LiveData<List<NumberPage>> getPages() {
        return pages;
    }

    public void setPages(List<NumberPage> items) {
        // Also a main-thread-only setValue; the list is held here in memory and not stored through
        // the repository.
        pages.setValue(items);
    }
}
