/*
 * Builds the home screen: an endless advertisement pager that a timer advances, five indicator
 * views that track the page, a city label, and shortcut buttons that lead to the appointment,
 * medical agency, expert advice and accompany fragments or to activities. Setup is split across
 * onCreate (image options and URL array), onCreateView (view injection, indicator array, page
 * listener) and onActivityCreated (sliders, pager adapter, city text, timer). The timer runs
 * between onResume and onPause, and posts through a Handler that turns each tick into a page
 * change. Results from the city picker and the login screen come back through onActivityResult.
 */
package com.melrario.amapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMAdvisory4DepartmentDiseaseActivity;
import com.melrario.amapp.ui.activity.AMAdvisoryFillInfoStep1Activity;
import com.melrario.amapp.ui.activity.AMChooseCityAreaActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.view.AdvSliderView;
import com.melrario.common.AMConstant;
import com.melrario.ui.widget.BaseSliderView;
import com.melrario.ui.widget.InfiniteViewPager;
import com.melrario.ui.widget.ViewPagerEx;
import com.melrario.ui.widget.adapter.InfinitePagerAdapter;
import com.melrario.ui.widget.adapter.SliderAdapter;
import com.melrario.utils.LightweightTimer;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class AMHomeFragment extends Fragment implements ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderClickListener
{
    
    /**
     * Set in onActivityCreated; the click handler, the slider setup and activity results all use
     * it.
     */
    private FragmentActivity parentActivity;
    @ViewInject(R.id.adv_vp)
    private InfiniteViewPager adViewPager;
    private List<ImageView> imgvlst;
    
    private LinearLayout appointmentlayout;
    private LinearLayout medicalInstlayout;
    private LinearLayout remoteadvisorylayout;
    private LinearLayout accomanyServicelayout;
    @ViewInject(R.id.scroll_tv1)
    private TextView tv1;
    @ViewInject(R.id.scroll_tv2)
    private TextView tv2;
    @ViewInject(R.id.scroll_tv3)
    private TextView tv3;
    @ViewInject(R.id.scroll_tv4)
    private TextView tv4;
    @ViewInject(R.id.scroll_tv5)
    private TextView tv5;
    private SliderAdapter mSliderAdapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    private TextView[] tvarray=new TextView[5];
    DisplayImageOptions options; 
    private ImageLoader imgloader;
    private String[] testurls;
    /**
     * Local drawables for the five slides.
     */
    int[] adv={R.drawable.adv1,R.drawable.adv2,R.drawable.adv3,
    		R.drawable.adv4,R.drawable.adv5};
    
    LightweightTimer lweight;
  
    @ViewInject(R.id.choose_city_tv)
    private TextView chooseCityTv;
    
    @OnClick({R.id.choose_city_tv,R.id.appointment_imgv,R.id.medical_inst_imgv,R.id.health_knowledge_imgv,
    	R.id.appointment_reg_lnalyout,R.id.medicalInstlayout,R.id.before_consult_lnlayout
    	,R.id.collect_remote_lnlayout,R.id.accompany_service_lnlayout})
    public void buttonOnClick(View v){
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        
        switch (v.getId())
        {
	        case R.id.choose_city_tv:
	        	Intent intent=new Intent(parentActivity,AMChooseCityAreaActivity.class);
	        	// onActivityResult matches request code 49 to show the chosen city.
	        	startActivityForResult(intent, 49);
	        	break;
	        	
	        case R.id.appointment_reg_lnalyout:
	        case R.id.appointment_imgv:
		        AMAppointRegistFragment fgmt = new AMAppointRegistFragment();
		        // Each fragment is added with its simple class name as tag, so later screens can
		        // find it with findFragmentByTag; AMFilterHospitalFragment looks up
		        // AMAppointRegistFragment this way.
		        fm.beginTransaction().replace(R.id.content_with_title_layout, fgmt, AMAppointRegistFragment.class.getSimpleName()).addToBackStack(null)
		        	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		        break;
		        
	        case R.id.medical_inst_imgv:
	        case R.id.medicalInstlayout:
		        AMMedicalAgencyFragment medicalFgmt = new AMMedicalAgencyFragment();
		        fm.beginTransaction().replace(R.id.content_with_title_layout, medicalFgmt, AMMedicalAgencyFragment.class.getSimpleName()).addToBackStack(null)
		        	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		        break;
		        
	        case R.id.health_knowledge_imgv:
	        	AMExpertAdviceFragment expertFgmt = new AMExpertAdviceFragment();
	        	fm.beginTransaction().replace(R.id.content_with_title_layout, expertFgmt, AMExpertAdviceFragment.class.getSimpleName()).addToBackStack(null)
	        		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	        	break;
	        	
	        case R.id.accompany_service_lnlayout:
	        	AMAccompanyServiceFragment accompanyFgmt = new AMAccompanyServiceFragment();
	        	fm.beginTransaction().replace(R.id.content_with_title_layout, accompanyFgmt, AMAccompanyServiceFragment.class.getSimpleName()).addToBackStack(null)
	        		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	        	break;
	        	
	        case R.id.collect_remote_lnlayout:
	        	intent = new Intent(parentActivity, AMAdvisory4DepartmentDiseaseActivity.class);
	        	startActivity(intent);
	        	break;
	        	
	        case R.id.before_consult_lnlayout:
	        	// A user who is not logged in is sent to login first; after a successful login,
	        	// onActivityResult opens the step 1 screen.
	        	boolean islogin = PreferenceHelper.readBoolean(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
                
                if(!islogin){
                	 intent = new Intent(parentActivity, AMLoginActivity.class);
                     intent.putExtra(AMConstant.AM_INTENT_LOGINED, AMConstant.AM_INTENT_BEFORE_ADVISORY_LOGIN);
                     startActivityForResult(intent,AMConstant.AM_INTENT_BEFORE_ADVISORY_LOGIN);
                	// Leaves the switch so step 1 is not started before login finishes.
                	break;
                }
              
                intent = new Intent(parentActivity, AMAdvisoryFillInfoStep1Activity.class);
                intent.putExtra("before_consult", true);
                // Started from the activity, not the fragment, so the result goes to the
                // activity's onActivityResult rather than this fragment's.
                parentActivity.startActivityForResult(intent,AMConstant.AM_INTENT_BEFORE_ADVISORY_MAIN);
                
                break;

        }
    }


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
       
        super.onCreate(savedInstanceState);
        // Placeholders for loading, empty URI and failure, memory and disk caching, and rounded
        // corners of radius 20.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_image)
        .showImageForEmptyUri(R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20)).build();
        imgloader=ImageLoader.getInstance();
        testurls=getResources().getStringArray(R.array.img_array);
        

    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.am_home_new_layout, container, false);
        ViewUtils.inject(this, view);
        
        imgvlst=new ArrayList<ImageView>();
        // Must be filled before the pager reports a page, since onPageSelected indexes this array
        // from 0 to 4.
        tvarray[0]=tv1;
        tvarray[1]=tv2;
        tvarray[2]=tv3;
        tvarray[3]=tv4;
        tvarray[4]=tv5;
        adViewPager.setOnPageChangeListener(this);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        parentActivity = getActivity();
        
        
        mSliderAdapter = new SliderAdapter(parentActivity);
        // Five slides, each tagged with its index as its description and showing adv[i] stretched
        // with FIT_XY.
        for(int i=0;i<5;i++){
        		AdvSliderView advSlideView = new AdvSliderView(parentActivity);
        		advSlideView.description(String.valueOf(i));
        		if(i<5){
        			advSlideView.setImgScaleType(ImageView.ScaleType.FIT_XY);
        			advSlideView.image(adv[i]);
        		}else{
        			advSlideView.image(testurls[i%5+2]);
        		}
        		advSlideView.setOnSliderClickListener(this);
        		mSliderAdapter.addSlider(advSlideView);
        }
     
       
        // The infinite wrapper lets the page index grow past the five slides, which is why
        // onPageSelected reduces it modulo 5.
        PagerAdapter wrappedAdapter = new InfinitePagerAdapter(mSliderAdapter);
        adViewPager.setAdapter(wrappedAdapter);
        
        
        // The saved city, or the fixed default label when none has been stored.
        String cityarea = PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE
                , AMConstant.AM_CITY_AREA_KEY, "上海");

        chooseCityTv.setText(cityarea);

        // Created only after the pager has its adapter; onResume starts it, and onPause and
        // onDetach stop it.
        lweight = new LightweightTimer(runnable, 3000);
    }
    
   
    
    Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// The runnable only posts a message, so the page change runs on the thread whose
			// Looper the Handler was built with, the one that constructed the fragment.
			changePagerHandler.sendEmptyMessage(0);
		}
	};
	
	// Advances the advertisement pager each time the timer fires
	Handler changePagerHandler = new Handler(new Handler.Callback()
	{

        @Override
        public boolean handleMessage(Message msg)
        {
            int currentPage = adViewPager.getCurrentItem();
            int nextPage = (currentPage + 1) % adViewPager.getChildCount();
            adViewPager.nextItem();
            return false;
        }
    });

    /**
     * Builds five full-size ImageViews up front and hands out the prebuilt view for each position;
     * imgvlst must already exist, so it can only be built after onCreateView.
     */
    class AdvPagerAdapter extends PagerAdapter
    {
        public AdvPagerAdapter()
        {
            for (int i = 0; i < getCount(); i++)
            {
                ImageView imgv = new ImageView(getActivity());
                imgv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imgv.setImageResource(R.drawable.about_us_head);
                imgv.setScaleType(ImageView.ScaleType.FIT_XY); 

                imgvlst.add(imgv);
            }
        }

        @Override
        public int getCount()
        {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = imgvlst.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    	
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    	
    }
    
    // Highlights the scroll bar indicators up to the selected page
    @Override
    public void onPageSelected(int index)
    {
       // Example: index 7 gives i = 2. Every indicator is first cleared to transparent, then the
       // cases fall through from 2 down to 0, so indicators 0, 1 and 2 get the scroll bar
       // background.
       int i= index%5;
       for(int j=0;j<5;j++){
    	   tvarray[j].setBackgroundColor(Color.argb(0, 0, 0, 0));
       }
       
       switch (i) {
		case 4:
			tvarray[4].setBackgroundResource(R.drawable.scroll_bar);
		case 3:
			tvarray[3].setBackgroundResource(R.drawable.scroll_bar);
		case 2:
			tvarray[2].setBackgroundResource(R.drawable.scroll_bar);
		case 1:
			tvarray[1].setBackgroundResource(R.drawable.scroll_bar);
		case 0:
			tvarray[0].setBackgroundResource(R.drawable.scroll_bar);	
		default:
			break;
		}
       
    }
    
    @Override
    public void onSliderClick(BaseSliderView slider)
    {
       slider.getDescription();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the city name returned by the picker replaces the label.
		if(49==requestCode){
			if(resultCode==Activity.RESULT_OK){
				String cityname=data.getStringExtra(AMConstant.AM_CITY_AREA_KEY);
				
				chooseCityTv.setText(cityname);
			}
		}else if(AMConstant.AM_INTENT_BEFORE_ADVISORY_LOGIN==requestCode){
			
			// After a successful login the advisory step 1 screen opens, the same as for a user
			// who was already logged in.
			if(resultCode==Activity.RESULT_OK){
				Intent intent = new Intent(parentActivity,AMAdvisoryFillInfoStep1Activity.class);
				intent.putExtra("before_consult", true);
				parentActivity.startActivityForResult(intent,AMConstant.AM_INTENT_BEFORE_ADVISORY_MAIN);	
			}
		}
			
	}
    
    public void onResume()
    {
  	      super.onResume();
  	      // lweight is created in onActivityCreated, which runs before the first onResume.
  	      lweight.start();
    }
      
    public void onPause()
    {
  	      super.onPause();
  	      lweight.stop();
    }
      
    @Override    
    public void onDetach()
    {    
      super.onDetach();    
      // Stopped and dropped here; onActivityCreated creates a new timer if the fragment is
      // attached again.
      if(lweight!=null){
    	  lweight.stop();
    	  lweight=null;
      }
    }    
	
}
