/*
 * Shows a first-run guide as a paged view. Each page has a center image and a parallax transform,
 * with a dot indicator below. The background image switches per page, and its alpha changes while
 * a page is dragged. Tapping the last page's center image, or last_imgv, marks the guide as seen
 * in preferences. It then opens AMHMainActivity unless the launching intent has from_more set to
 * true, and finishes. The page count comes from bgResouces, so centerRes and the dot children must
 * have at least as many entries.
 */
package com.melrario.amapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.common.KJLoger;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.widget.KJViewPager;
import com.melrario.ui.widget.ViewPagerEx;
import com.melrario.ui.widget.anime.IntEvaluator;
import com.melrario.ui.widget.anime.ParallaxTransformer;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.am_guide)
public class AMGuideActivity extends BaseActivity implements KJViewPager.OnViewChangeListener, ViewPagerEx.OnPageChangeListener{
	
	@ViewInject(R.id.guide_kjviewpager) private KJViewPager gdkjviewpager;
	@ViewInject(R.id.guide_viewpager) private ViewPagerEx viewpager;
	@ViewInject(R.id.dot_lnlayout) private LinearLayout dotlnlayout;
	@ViewInject(R.id.am_guidelayout) private RelativeLayout guidelayout;
	
	private List<View> imgvlist = new ArrayList<View>();
	/**
	 * Both coefficients are only passed to ParallaxTransformer.
	 */
	final float PARALLAX_COEFFICIENT = 1.2f;
    final float DISTANCE_COEFFICIENT = 0.5f;
    /**
     * Screen width in pixels; multiplied by the page count into mTotalScrollWidth, which is only
     * logged here.
     */
    int mPageWidth;
    int mTotalScrollWidth;
    IntEvaluator mColorEvaluator = new IntEvaluator();
    /**
     * Alpha bounds for the background: 0x28 is 40 and 0xE6 is 230, out of 255.
     */
    int mGuideStartBackgroundColor = 0x28;
    int mGuideEndBackgroundColor = 0xE6;
	
	@OnClick({R.id.last_imgv})
	public void pagerOnClick(View v) {
		switch (v.getId()) {
		case R.id.last_imgv:
			// Does the same as the adapter's last-page listener.
			PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_NOT_FIRST_VISIT, true);
			if (!getIntent().getBooleanExtra("from_more", false)) {
				startActivity(new Intent(aty, AMHMainActivity.class));
			}
			ExtActivityManager.create().finishActivity(aty);
			break;
		default:
			break;
		}
		
	}
	
	/**系统方法*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标示栏
        ViewUtils.inject(this);
        gdkjviewpager = (KJViewPager)findViewById(R.id.guide_kjviewpager);
        // Only this pager's view changes are routed to OnViewChange; the other pager reports
        // through onPageSelected.
        gdkjviewpager.setOnViewChangeListener(this);
        GuidePagerAdapter mAdapter = new GuidePagerAdapter(this);
		viewpager.setAdapter(mAdapter);
		viewpager.setOnPageChangeListener(this);
		viewpager.setPageTransformer(true, new ParallaxTransformer(
				PARALLAX_COEFFICIENT, DISTANCE_COEFFICIENT));
		((ImageView)dotlnlayout.getChildAt(0)).setImageResource(R.drawable.circle_selected);
		mPageWidth = getWindowManager().getDefaultDisplay().getWidth();
		mTotalScrollWidth = mPageWidth * mAdapter.getCount();
		KJLoger.debug("mPageWidth : " + mPageWidth);
		KJLoger.debug("mTotalScrollWidth : " + mTotalScrollWidth );
    }
    
    
    /**
     * One background per page; its length is the adapter's page count.
     */
    int[] bgResouces = new int[]{
    		R.drawable.guide1_bg, R.drawable.guide2_bg, R.drawable.guide3_bg};
    
	@Override
	public void OnViewChange(int index) {
		// index indexes this three-entry array, so it must stay below its length.
		guidelayout.setBackgroundResource(bgResouces[index]);
		int count = dotlnlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// i % count always equals i here because i < count.
			ImageView imgv = (ImageView) dotlnlayout.getChildAt(i%count);
			imgv.setImageResource(i==index?R.drawable.circle_selected:R.drawable.circle_unselected);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The ratio is 1 at a page boundary and 0 halfway between pages. For example, offset 0.25
		// gives |0.25 - 0.5| * 2 = 0.5.
		float ratio = Math.abs(positionOffset-0.5f)*2;
		Integer alpha = mColorEvaluator.evaluate(ratio, mGuideStartBackgroundColor, mGuideEndBackgroundColor);
		// The % 255 keeps the alpha passed to the drawable below 255.
		guidelayout.getBackground().setAlpha(alpha % 255);
		KJLoger.debug("positionOffset := " + positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		OnViewChange(position);
	}
	
	/**
	 * Builds every page once in its constructor and reuses those views on each instantiateItem.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		final int[] centerRes = new int[] { R.drawable.guide1_center,
				R.drawable.guide2_center, R.drawable.guide3_center };
    	
    	private final View.OnClickListener clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is true only on the last page's image, so taps on other pages do
				// nothing.
				Boolean flag = (Boolean)v.getTag();
				if (flag) {
					PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_NOT_FIRST_VISIT, true);
					if (!getIntent().getBooleanExtra("from_more", false)) {
						startActivity(new Intent(aty, AMHMainActivity.class));
					}
					ExtActivityManager.create().finishActivity(aty);
				}
			}
		};

    	public GuidePagerAdapter(Context context) {
    		// bgResouces is an outer-instance field that is already set when onCreate builds this
    		// adapter, so getCount works inside the constructor.
    		int count = getCount();
    		LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < count; i++) {
				View view = inflater.inflate(R.layout.am_guide_vp_layout, null);
				ImageView imgv = (ImageView) view.findViewById(R.id.center_imgv);
				imgv.setImageResource(centerRes[i]);
				// Tags only the final page's image as true.
				imgv.setTag(i == count-1);
				imgv.setOnClickListener(clicklistener);
				imgvlist.add(view);
			}
		}
	    @Override
	    public int getCount() {
	        return bgResouces.length;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	// position is always below getCount, so the modulo leaves it unchanged.
	    	View v = imgvlist.get(position%getCount());
	    	container.addView(v);
	        return v;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removing the view from its container lets the same view be added again when the page
	        // is re-instantiated.
	        container.removeView((View) object);
	    }
	}
}
