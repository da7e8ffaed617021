/*
 * Lets the user pick one of two payment options, UnionPay or Alipay, and then continue to the
 * advisory form. Each option row stores its checked state as a Boolean view tag, set to false in
 * onCreate. A tap on a row marks it checked and clears the other row, so at most one is checked.
 * The pay button opens AMAdvisoryFillInfoStep1Activity, and the back link finishes this activity.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrario.amapp.R;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 订单支付界面
 *
 */
@ContentView(R.layout.am_payment_layout)
public class AMPaymentActivity extends BaseActivity{

    /**
     * Image loader settings: a placeholder while loading, doctor_photo for an empty URI or a
     * failed load, memory and disk caching, EXIF orientation honoured, and a 1000 ms fade-in.
     */
    DisplayImageOptions options;
    
    @ViewInject(R.id.go2payment_btn)
    private Button paymentbutton;
    
    @ViewInject(R.id.unionpay_chkimgv)
    ImageView unionpaychkImgv;
    
    @ViewInject(R.id.alipay_chkimgv)
    ImageView alipaychkImgv;
    
    @ViewInject(R.id.unionpay_lnlayout)
    LinearLayout unionpaylnlayout;
    
    @ViewInject(R.id.alipay_lnlayout)
    LinearLayout alipaylnlayout;
    @OnClick({R.id.advisor_doctor_list_back_tv,R.id.unionpay_lnlayout,R.id.alipay_lnlayout,R.id.go2payment_btn})
    public void buttonclick(View v){
        switch(v.getId()){
            case R.id.advisor_doctor_list_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                break;
            case R.id.unionpay_lnlayout:
                // Unboxing the tag depends on onCreate having set it; a null tag would throw here.
                boolean uncheckstate = (Boolean) v.getTag();
                // Tapping a row that is already checked leaves it checked; the other row is
                // cleared in either case.
                if(!uncheckstate){
                    unionpaychkImgv.setImageResource(R.drawable.payment_checked);
                    unionpaylnlayout.setTag(true);
                }
                alipaychkImgv.setImageResource(R.drawable.payment_unchecked);
                alipaylnlayout.setTag(false);
                break;
            case R.id.alipay_lnlayout:
                boolean  checkstate = (Boolean) v.getTag();
                if(!checkstate){
                    alipaychkImgv.setImageResource(R.drawable.payment_checked);
                    alipaylnlayout.setTag(true);
                }
                unionpaychkImgv.setImageResource(R.drawable.payment_unchecked);
                unionpaylnlayout.setTag(false);
                break;
            case R.id.go2payment_btn:
                Intent intent = new Intent();
                intent.setClass(aty, AMAdvisoryFillInfoStep1Activity.class);
                startActivity(intent);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler, so the fields below are usable from
        // here on.
        ViewUtils.inject(this,this);
        options=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_image)
        .showImageForEmptyUri(R.drawable.doctor_photo)
        .showImageOnFail(R.drawable.doctor_photo)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(1000))
        .build();
        
        // Both rows start unchecked; these tags must exist before any tap reaches buttonclick.
        alipaylnlayout.setTag(false);
        unionpaylnlayout.setTag(false);
        
        
    }

   

}
