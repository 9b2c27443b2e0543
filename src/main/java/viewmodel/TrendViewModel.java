/*
 * Sends the Trend tab's face reads and writes straight to its own AppDataRepository and keeps no
 * list itself; getItems hands out the repository's LiveData.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.Slide;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The Trend tab's faces.
 */
public class TrendViewModel extends AndroidViewModel {
    private final AppDataRepository repository;

    public TrendViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public LiveData<List<Slide>> getItems() {
        return repository.getTrending();
    }

    public void clear() {
        repository.clearTrending();
    }

    public void setItems(List<Slide> items) {
        repository.saveTrending(items);
    }
}
