package app.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.skin.AppLogger;
import executor.AppExecutors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Adapter based on ListAdapter, but without built-in item binding.
 *
 * @param <T> item type
 * @param <V> viewHolder type
 */
public abstract class DiffListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V>
{
    /**
     * Array of queued lists
     */
    private final ArrayDeque<List<T>> pendingLists;
    /**
     * Executors for background and main thread work
     */
    private final AppExecutors executors;
    /**
     * List of items currently in display
     */
    private List<T> items;

    /**
     * Default constructor
     */
    public DiffListAdapter()
    {
        // Invariant: the head of pendingLists is the list being diffed, and any later entries are
        // newer submissions waiting their turn. The queue is non-empty only while a diff is in
        // flight. It is touched from submitList and from main-thread callbacks, and ArrayDeque is
        // not thread-safe, so submitList must be called on the main thread.
        pendingLists = new ArrayDeque<>();
        executors = new AppExecutors();
        items = new ArrayList<>();
    }

    /**
     * Start the diff calculation of the given list in a background thread.
     * @param list List to compare with the current items
     */
    private void diffInBackground(List<T> list)
    {
        try {
            // The diff runs off the main thread, and only its result is posted back. A rejected
            // task is dropped silently.
            executors.background().execute(() -> calculateDiff(list));
        } catch (RejectedExecutionException ex) {
            // executor rejected the task
        }
    }

    /**
     * Apply diff into the adapter
     * @param list New list of items
     * @param diff Calculated difference
     */
    private void applyDiff(List<T> list, DiffUtil.DiffResult diff)
    {
        // items must be swapped before dispatching, so that getItemCount and getItem already
        // reflect the new list when RecyclerView reacts to the notifications.
        items = list;
        diff.dispatchUpdatesTo(this);
        // Only now is the applied list popped from the queue, so a waiting list is never diffed
        // against stale items.
        submitNext();
    }

    /**
     * Calculate the diff and hand the result to the main thread
     * @param list New list of items
     */
    private void calculateDiff(List<T> list)
    {
        List<T> preprocess = preprocess(list);
        // items is read here off the main thread. This is consistent only because one diff runs at
        // a time and items changes only in applyDiff, after this diff has finished.
        ListDiffCallback diffCallback = new ListDiffCallback(items, preprocess);
        // With move detection off, moved items are reported as a removal plus an insertion. This
        // is cheaper to compute.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(diffCallback, false);
        executors.mainThread().execute(() -> applyDiff(preprocess, diff));
    }

    /**
     * Pre-process incoming data before the diff calculation
     * @param list List of incoming data
     * @return List of data that had been applied pre-process
     */
    private List<T> preprocess(List<T> list)
    {
        return list;
    }

    /**
     * Intermediate submissions are skipped. For example, submitting A, B and C while A diffs gives
     * [A, B, C]. After A is applied, this leaves [B, C], keeps only C, and diffs C, so B is never
     * shown.
     */
    private void submitNext()
    {
        // Remove old list from the list
        pendingLists.remove();

        if (!pendingLists.isEmpty()) {
            // New list still in the array
            // Save latest list
            List<T> latest = pendingLists.peekLast();
            // Clear all list
            pendingLists.clear();
            // Add the newest as the first item
            pendingLists.add(latest);

            // Start diff calculation
            diffInBackground(latest);
        }
    }

    /**
     * Positions at or beyond the end return null. Callers must check for null. A negative position
     * reaches List.get and throws.
     */
    T getItem(int position)
    {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public List<T> getCurrentList()
    {
        // Returns the newest submitted list, which may not be displayed yet.
        return pendingLists.isEmpty() ? items : pendingLists.peekLast();
    }

    /**
     * Submit list into this adapter
     *
     * @param list Items that will be shown in the recycled view
     */
    public void submitList(final List<T> list)
    {
        // A null list is ignored. To clear the display, submit an empty list.
        if (null == list) {
            return;
        }

        // save latest submitted list as "queue"
        pendingLists.add(list);
        // A size of 1 means no diff was running. A larger queue means a diff is in flight and
        // submitNext will pick this list up later.
        if (pendingLists.size() == 1) {
            // There is only one in queue, which means start the diff calculate
            diffInBackground(list);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * A {@link DiffUtil.Callback} implementation that uses {@link List} to compute the diff {@link List}.
     */
    private class ListDiffCallback extends DiffUtil.Callback
    {
        private final List<T> mOldList, mNewList;

        ListDiffCallback(List<T> oldList, List<T> newList)
        {
            mOldList = oldList;
            mNewList = newList;
        }

        @Override
        public boolean areContentsTheSame(int pOld, int pNew)
        {
            try {
                T oldItem = mOldList.get(pOld);
                T newItem = mNewList.get(pNew);
                // && binds tighter than ||. When exactly one item is null, the null check fails
                // before hashCode is called. Two nulls match through ==. Different objects with
                // equal hashCodes count as the same.
                return oldItem == newItem || (oldItem == null) == (newItem == null)
                        && oldItem.hashCode() == newItem.hashCode();
            } catch (IndexOutOfBoundsException ex) {
                AppLogger.getInstance().log("areContentsTheSame" + ex.getMessage());
                return true;
            }
        }

        @Override
        public boolean areItemsTheSame(int pOld, int pNew)
        {
            try {
                final T o, n;
                o = mOldList.get(pOld);
                n = mNewList.get(pNew);
                return o == n || (o == null) == (n == null) && o.hashCode() == n.hashCode();
            } catch (IndexOutOfBoundsException ex) {
                AppLogger.getInstance().log("areItemsTheSame" + ex.getMessage());
                return true;
            }
        }

        @Override
        public int getNewListSize()
        {
            // A null list counts as empty.
            return mNewList == null ? 0 : mNewList.size();
        }

        @Override
        public int getOldListSize()
        {
            return mOldList == null ? 0 : mOldList.size();
        }
    }
}
