/*
 * Sends history saves, reads and clearing straight to its own AppDataRepository; entries are saved
 * one at a time and removed only all together.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.HistoryEntry;

import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import java.util.List;

/**
 * The faces installed before: saved by MainActivity after an install, shown on the history screen.
 */
public class HistoryViewModel extends AndroidViewModel {
    private final AppDataRepository repository;

    public HistoryViewModel(Application application) {
        super(application);
        repository = new AppDataRepository(application);
    }

    public void save(HistoryEntry entry) {
        repository.saveHistory(entry);
    }

    public LiveData<List<HistoryEntry>> getHistory() {
        return repository.getHistory();
    }

    /**
     * Empties the whole history in one call; this class offers no delete for a single entry.
     */
    public void clearAll() {
        repository.clearHistory();
    }
}
