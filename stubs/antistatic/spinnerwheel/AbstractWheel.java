/*
 * Stand-in for the spinner wheel library (antistatic.spinnerwheel), which no registry here serves:
 * a view that shows the adapter's current item, with only the members that the app calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbstractWheel extends FrameLayout {
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean cyclic;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        removeAllViews();
        addView(adapter.getItem(index, this));
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Moves by itemsToScroll at once; the listeners hear that it finished time ms later. */
    public void scroll(int itemsToScroll, int time) {
        for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingStarted(this);
        int count = adapter.getItemsCount();
        int item = currentItem + itemsToScroll;
        setCurrentItem(cyclic ? Math.floorMod(item, count) : Math.max(0, Math.min(count - 1, item)));
        handler.postDelayed(() -> {
            for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingFinished(this);
        }, time);
    }
}
