/*
 * Unlike the other list ViewModels it goes through ItemRepository, not AppDataRepository. getApps
 * reads the stored apps, while clearApps and setApps remove or insert them, so swapping a list
 * takes both calls.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import album.AppInfo;

import com.ralrenia.miband5.data.room_sqlite.ItemRepository;

import java.util.List;

/**
 * The more-apps list.
 */
public class MoreAppViewModel extends AndroidViewModel {
    private final ItemRepository repository;

    public MoreAppViewModel(Application application) {
        super(application);
        repository = new ItemRepository(application);
    }

    public LiveData<List<AppInfo>> getApps() {
        return repository.getItems();
    }

    public void clearApps() {
        repository.deleteAll();
    }

    public void setApps(List<AppInfo> apps) {
        repository.insertAll(apps);
    }
}
