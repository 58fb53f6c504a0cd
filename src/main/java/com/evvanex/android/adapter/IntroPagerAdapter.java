/*
 * Supplies the pages of an intro pager, one page per drawable in introImages, in array order.
 * instantiateItem inflates a page, adds it to the container and returns the view itself as the
 * page key. That is why isViewFromObject compares by identity and destroyItem removes the same
 * object it was given.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvanex.android.R;

public class IntroPagerAdapter extends PagerAdapter{
	/**
	 * The page count and order come from this array, so adding a drawable here adds a page.
	 */
	int[] introImages = {
		R.drawable.introduce_1,
		R.drawable.introduce_2,
		R.drawable.introduce_3,
		R.drawable.introduce_4,
	};

	LayoutInflater inflater;
	Context context;

	public IntroPagerAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}

	@Override
	public int getCount() {
		return introImages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the page is added to the container explicitly two lines
		// below.
		View itemView = inflater.inflate(R.layout.introduce_image, container, false);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
		imageView.setImageResource(introImages[position]);
		container.addView(itemView);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// The keys are the inflated page roots, cast here and in destroyItem to LinearLayout. Any
		// other root type in introduce_image throws ClassCastException.
		return v == ((LinearLayout) obj);
	}
}
