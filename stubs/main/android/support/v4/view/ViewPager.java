// Stand-in for the support library's android.support.v4.view.ViewPager: shows the adapter's current page and tells the listener when the page changes.
package android.support.v4.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private Object currentObject;

    public ViewPager(Context context) {
        super(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        currentObject = adapter != null && adapter.getCount() > 0 ? adapter.instantiateItem(this, 0) : null;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows page item in place of the current one; an item out of range or already shown is ignored. */
    public void setCurrentItem(int item) {
        if (adapter == null || item == currentItem || item < 0 || item >= adapter.getCount()) {
            return;
        }
        if (currentObject != null) {
            adapter.destroyItem(this, currentItem, currentObject);
        }
        currentObject = adapter.instantiateItem(this, item);
        currentItem = item;
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }
}
