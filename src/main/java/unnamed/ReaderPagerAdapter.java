/*
 * Serves a list of prebuilt views as pager pages and tracks a current page index; the list only
 * grows, and each page object is the view itself.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralnenor.models.BluetoothReader;

import java.util.ArrayList;

public class ReaderPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;
	public int currentPage;
	final BluetoothReader reader;

	public ReaderPagerAdapter(BluetoothReader reader) {
		this.currentPage = 0;
		this.pageViews = new ArrayList<>();
		this.reader = reader;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = pageViews.get(position);
		container.removeView(page);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns the new page count, so the first page added returns 1.
	 */
	public int addPage(View view) {
		pageViews.add(view);
		return pageViews.size();
	}

	/**
	 * currentPage rises on every call, even past the end; with three pages, successive calls move
	 * it to 1, 2 and 3 and return true, true, false.
	 */
	public boolean advancePage() {
		currentPage += 1;
		boolean isNotEnd = false;

		if (currentPage < getCount()){
			isNotEnd = true;
		}

		return isNotEnd;
	}
}
