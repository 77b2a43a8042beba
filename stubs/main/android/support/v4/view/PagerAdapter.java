// Stand-in for the support library's android.support.v4.view.PagerAdapter: the members ViewPager and the project's adapters use.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** Puts the page at position into container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Takes the page at position, made by instantiateItem as object, out of container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);
}
