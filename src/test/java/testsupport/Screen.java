/*
 * Walks a view tree depth first, parents before children. It finds views by resource entry name
 * and lists visible texts, so tests and the launcher can read a screen without R ids. Both walks
 * skip views that are not VISIBLE, together with their children.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a shown window: views by their id's name and the texts a person sees.
 */
public final class Screen {
    private Screen() {
    }

    public static String name(View view) {
        try {
            // Ids with a zero top byte, such as those from View.generateViewId, are not resource
            // ids and get the empty name. A failed lookup, for example
            // Resources.NotFoundException, also gives "".
            return view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The first shown view whose id has this name, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, String idName) {
        // Views already laid out at zero size are skipped. The parentless root and views not yet
        // laid out are still searched.
        if (view.getVisibility() != View.VISIBLE || (view.getWidth() == 0 && view.getHeight() == 0 && view.getParent() != null && view.isLaidOut())) {
            return null;
        }
        // An empty idName matches the first visible view that has no resource name.
        if (idName.equals(name(view))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views, in order; a list counts its items. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A RecyclerView adds one line such as "[recyclerView: 4 items]", and the texts of its
        // laid-out children still follow it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            texts.add("[" + name(view) + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
