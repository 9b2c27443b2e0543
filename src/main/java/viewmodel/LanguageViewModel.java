package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * The ViewModel of the screens that keep no data of their own (home, menu, languages).
 */
public class LanguageViewModel extends ViewModel {
}
