/*
 * Carries the face chosen on one screen to the download screens through an in-memory LiveData and
 * reads the favourites from its own repository. The choosing screen calls enqueue and the download
 * screen observes getSelectedItem.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import album.Bookmark;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

import model.DownloadItem;

/**
 * The face chosen on another screen, handed to the download screens, and the favourites they mark.
 */
public class DownloadViewModel extends AndroidViewModel {
    private final MutableLiveData<DownloadItem> selectedItem = new MutableLiveData<>();
    private final AppDataRepository repository;

    public DownloadViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public void enqueue(DownloadItem item) {
        // Replaces rather than queues: a second call overwrites the first, and an observer sees
        // only the latest item. setValue needs the main thread.
        selectedItem.setValue(item);
    }

    public LiveData<DownloadItem> getSelectedItem() {
        return selectedItem;
    }

    public LiveData<List<Bookmark>> getFavorites() {
        return repository.getBookmarks();
    }
}
