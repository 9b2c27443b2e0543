/*
 * Sends favourite reads, saves and deletes straight to its own AppDataRepository and keeps no list
 * itself, so observers of getItems see whatever the repository's bookmark LiveData emits.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.Bookmark;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The favourites: saved by the download screens through MainActivity, shown on the Yours tab.
 */
public class BookmarksViewModel extends AndroidViewModel {
    private final AppDataRepository repository;

    public BookmarksViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    /**
     * Saves the whole list in one repository call rather than one bookmark at a time.
     */
    public void saveAll(List<Bookmark> bookmarks) {
        repository.saveBookmarks(bookmarks);
    }

    /** Removes the favourite with this bookmark id. */
    public void delete(String bookmarkId) {
        repository.deleteBookmark(bookmarkId);
    }

    public LiveData<List<Bookmark>> getItems() {
        return repository.getBookmarks();
    }
}
