/*
 * Keeps the New tab's faces through its own AppDataRepository. Reads and clearing are scoped by a
 * list key from the caller, while saving takes only the pictures, so the same key must be used to
 * read and clear one list.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.Picture;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The New tab's faces, kept under one list key.
 */
public class NewItemsViewModel extends AndroidViewModel {
    private final AppDataRepository repository;

    public NewItemsViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public LiveData<List<Picture>> getItems(String key) {
        return repository.getPictures(key);
    }

    public void clear(String key) {
        repository.deletePictures(key);
    }

    public void setItems(List<Picture> items) {
        repository.savePictures(items);
    }
}
