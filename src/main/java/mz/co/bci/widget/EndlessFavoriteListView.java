/*
 * A list of favorites that loads more rows on scroll: it is its own scroll listener and calls
 * loadData when the last row comes into view. The isLoading flag allows one request at a time
 * until addNewData or setAdapter clears it. The context is wrapped in ContextWrapperEdgeEffect so
 * the overscroll glow can be tinted orange. Callers set the adapter and the listener before
 * scrolling, then pass each loaded batch to addNewData.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.ManageFavoritesEndlessAdapter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;

import uk.co.androidalliance.edgeeffectoverride.ContextWrapperEdgeEffect;

public class EndlessFavoriteListView extends ListView implements AbsListView.OnScrollListener
{
    private static final String TAG = "EndlessFavoriteListView";

    private ManageFavoritesEndlessAdapter favoritesEndlessAdapter;

    private EndlessFavoriteListener listener;

    /**
     * True from a load trigger until addNewData runs with an adapter present, or setAdapter is
     * called.
     */
    private boolean isLoading;

    public EndlessFavoriteListView(Context context, AttributeSet attrs, int defStyle)
    {
        // setEdgeEffectColor casts getContext() to this wrapper, so it depends on this wrapping.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        setOnScrollListener(this);
    }

    public EndlessFavoriteListView(Context context, AttributeSet attrs)
    {
        super(new ContextWrapperEdgeEffect(context), attrs);
        setOnScrollListener(this);
        int color = context.getColor(R.color.bci_orange);

        // Tints the overscroll glow through the wrapped context.
        setEdgeEffectColor(color);
    }

    public EndlessFavoriteListView(Context context)
    {
        super(context, null);
    }

    public void setListener(EndlessFavoriteListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // With no rows, totalItemCount is 0 and the end check would pass at once, so an empty or
        // missing adapter never triggers a load.
        if (getAdapter() == null) return;
        if (getAdapter().getCount() == 0) return;

        // Counts rows up to the last visible one, e.g. first 3 plus visible 5 gives 8. When this
        // reaches the end of the list and no load is pending, the listener is called, which must
        // already be set.
        int l = visibleItemCount + firstVisibleItem;
        if (l >= totalItemCount && !isLoading) {
            isLoading = true;
            listener.loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public int getSolidColor()
    {
        // Reported as the solid background for fading edges, so those edges fade to orange.
        return getContext().getColor(R.color.bci_orange);
    }

    public void setLoadingView(int resId)
    {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addNewData(List<Object> list)
    {
        if (this.favoritesEndlessAdapter == null) return;

        // Each item is cast to FavoriteMeter; another type throws ClassCastException after the
        // earlier items were already added.
        for (int i = 0 ; i < list.size() ; i++) this.favoritesEndlessAdapter.add((FavoriteMeter) list.get(i));

        // tell adapter we have new data
        this.favoritesEndlessAdapter.notifyDataSetChanged();

        // Clearing the flag lets the next scroll to the end trigger a load again.
        this.isLoading = false;

    }

    /**
     * Returns the listener set earlier, or null if none was set.
     */
    public EndlessFavoriteListener setListener()
    {
        return listener;
    }

    /**
     * This overloads rather than overrides setAdapter, so only this adapter type is kept for
     * addNewData and resets the loading flag.
     */
    public void setAdapter(ManageFavoritesEndlessAdapter adapter)
    {

        super.setAdapter(adapter);
        favoritesEndlessAdapter = adapter;
        isLoading = false;
    }

    @Override
    public void setEdgeEffectColor(int color)
    {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }

    /**
     * Called from onScroll when more favorites should be loaded.
     */
    public static interface EndlessFavoriteListener
    {
        /**
         * After a call, no more calls come until addNewData or setAdapter clears the loading flag.
         */
        public void loadData();
    }
}
