/*
 * A ListView that asks its EndlessListener for another page when the user scrolls to the end, then
 * appends that page through addNewData. onScroll calls loadData once and sets isLoading, so later
 * scroll events send no further request until addNewData appends a page and clears the flag.
 * addNewData puts the rows into the EndlessAdapter from setAdapter, else the
 * PendingOperationsEndlessAdapter from setPendingAdapter, else a plain ArrayAdapter. The
 * constructors that take attributes wrap the context in ContextWrapperEdgeEffect, which
 * setEdgeEffectColor relies on.
 */
package mz.co.bci.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.EndlessAdapter;
import mz.co.bci.components.Adapters.PendingOperationsEndlessAdapter;
import mz.co.bci.jsonparser.Objects.PendingOperation;

import uk.co.androidalliance.edgeeffectoverride.ContextWrapperEdgeEffect;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    private final static String TAG = "EndlessListView";

    /**
     * Called from onScroll with no null check, so it must be set before a non-empty list is
     * scrolled to its end.
     */
    private EndlessListener listener;

    /**
     * True from the loadData request until addNewData appends a page.
     */
    private boolean isLoading;

    /**
     * Typed copies of the displayed adapter, kept so addNewData can append with the right element
     * type; setting one does not clear the other.
     */
    private EndlessAdapter adapter;

    private PendingOperationsEndlessAdapter pendingAdapter;

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        // getContext() then returns the wrapper, which setEdgeEffectColor casts to.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        setOnScrollListener(this);
        setEdgeEffectColor(context.getResources().getColor(R.color.bci_orange));
    }

    public EndlessListView(Context context) {
        super(context, null);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    public interface EndlessListener {
        void loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int first, int visible, int count) {

        // These checks stop an empty list from requesting data, since 0 + 0 >= 0 would pass the
        // test below.
        if (getAdapter() == null) return;
        if (getAdapter().getCount() == 0) return;

        // With first 10, visible 5 and count 15, the sum 15 reaches the count and a page is
        // requested; with count 20 it is not.
        if ((first + visible) >= count && !isLoading) {
            isLoading = true;
            listener.loadData();
        }
    }

    @Override
    public  int getSolidColor () {
       return getResources().getColor(R.color.bci_orange);
    }


    public void setLoadingView(int resId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * The ListView displays the adapter and this class keeps its typed reference for addNewData.
     */
    public void setAdapter(EndlessAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setPendingAdapter (PendingOperationsEndlessAdapter pendingAdapter) {
        super.setAdapter(pendingAdapter);
        this.pendingAdapter = pendingAdapter;
    }



    /**
     * The general adapter takes precedence. With the pending adapter, every element must be a
     * PendingOperation. isLoading is cleared only if the list has an adapter.
     */
    @SuppressWarnings("unchecked")
    public void addNewData (List<?> list) {

        if (adapter != null) {
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            isLoading = false;
        } else if (pendingAdapter != null) {
            for (int i = 0; i < list.size(); i++) {
                // A non-PendingOperation element throws ClassCastException partway through,
                // leaving earlier rows added and isLoading still true.
                pendingAdapter.add((PendingOperation) list.get(i));
            }
            pendingAdapter.notifyDataSetChanged();
            isLoading = false;

        } else if (getAdapter() instanceof ArrayAdapter) {
            // Lists set through ListView.setAdapter with their own ArrayAdapter (messages,
            // beneficiaries, ...) take the new page there.
            ((ArrayAdapter<Object>) getAdapter()).addAll((List<Object>) list);
            // No notify is needed here, because ArrayAdapter.addAll notifies by default.
            isLoading = false;
        }
    }

    public EndlessListener setListener () {
        return this.listener;
    }

    /**
     * Works only when the list was built by a constructor that wrapped its context.
     */
    @Override
    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }
}
