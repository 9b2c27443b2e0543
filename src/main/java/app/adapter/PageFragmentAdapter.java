/*
 * Supplies the ViewPager2 pages, with one page for each PageType constant. Each position is mapped
 * to a type through PageType.fromPosition, and a new fragment is built for that type. Negative
 * positions and types with no matching branch fall back to PageNewFragment.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ralrenia.miband5.fragment.PageLanguageFragment;
import com.ralrenia.miband5.fragment.PageNewFragment;
import com.ralrenia.miband5.fragment.PageStoreFragment;
import com.ralrenia.miband5.fragment.PageTrendFragment;
import com.ralrenia.miband5.fragment.PageYoursFragment;

import page.PageType;

public class PageFragmentAdapter extends FragmentStateAdapter
{

    public PageFragmentAdapter(Fragment parent)
    {
        super(parent);
    }

    @Override
    public Fragment createFragment(int position)
    {
        if (position < 0) {
            // Negative positions are never passed to fromPosition.
            return new PageNewFragment();
        }

        // Get page type by given position
        final PageType key = PageType.fromPosition(position);
        if (key == PageType.KEY_NEW) {
            return new PageNewFragment();
        } else if (key == PageType.KEY_STORE) {
            return new PageStoreFragment();
        } else if (key == PageType.KEY_TREND) {
            return new PageTrendFragment();
        } else if (key == PageType.KEY_YOURS) {
            return new PageYoursFragment();
        } else if (key == PageType.KEY_LANGUAGE) {
            return new PageLanguageFragment();
        }

        // Fallback to PageNewFragment in case of the page type or
        // position is something we do not recognize with
        return new PageNewFragment();
    }

    @Override
    public int getItemCount()
    {
        // Adding a PageType constant adds a page. Without a matching branch below, that page shows
        // PageNewFragment.
        return PageType.values().length;
    }
}
