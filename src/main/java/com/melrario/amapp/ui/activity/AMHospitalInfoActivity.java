/*
 * Shows one hospital's details, all taken from intent extras, and turns the phone, address and
 * website rows into outside actions. onCreate fills the views: it keeps only the first number when
 * the phone extra lists several, hides the website row when there is no site, and loads the photo
 * through the image loader with placeholders. buttonClick then opens the dialer, a map search in
 * the browser, or the website. The phone and address handlers read back the text set in onCreate.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

@ContentView(R.layout.am_medical_inst_details)
public class AMHospitalInfoActivity extends BaseActivity {
    @OnClick({R.id.am_medinfo_back_tv, R.id.hospital_website_tv, R.id.hospital_address_tv, R.id.hospital_phone_tv })
    public void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.am_medinfo_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                break;
            case R.id.hospital_phone_tv:
                MsgDialogTip.showShort(aty, "拨号");
                // Uses the single number chosen in onCreate and opens the dialer with it without
                // placing the call.
                String phone = hospitalphoneTxt.getText().toString();
                Uri uri = Uri.parse("tel:"+phone);
                Intent it = new Intent();  
                it.setAction(Intent.ACTION_DIAL);  
                it.setData(uri);                          
                startActivity(it);
                break;
            case R.id.hospital_address_tv:
                String addrName = hospitaladdressTxt.getText().toString();
                // When no address is shown, the phone text becomes the map search term instead.
                if(TextUtils.isEmpty(addrName)){
                	addrName = hospitalphoneTxt.getText().toString();
                }
                Uri uriAddr = Uri.parse("http://map.baidu.com/?newmap=1&ie=utf-8&s=s%26wd%3D"+addrName);
                Intent intent = new Intent(Intent.ACTION_VIEW,uriAddr);
                startActivity(intent);
                break;
            case R.id.hospital_website_tv:
                String website = hospitalwebsiteTxt.getText().toString();
                Uri websiteUrl = null;
                int index = website.indexOf("http://");
                if (index >= 0) {
                    websiteUrl = Uri.parse("http://" + website.substring(index + "http://".length()));
                } else {
                    websiteUrl = Uri.parse(website.startsWith("https://") ? website : "http://" + website);
                }
                if (websiteUrl != null) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, websiteUrl);
                    startActivity(intent2);
                } else {
                    MsgDialogTip.showShort(aty, "该网站不是有效网址");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the layout named in @ContentView and every @ViewInject field; the text views
        // below are null before this.
        ViewUtils.inject(aty);

        // The phone extra must be present, because a null value would throw at indexOf.
        String phones=getIntent().getStringExtra(AMConstant.AM_HOSPITAL_PHONE_KEY);
        String splitstr="";
        String phone="";
        // Separators are tried in order: ASCII comma, full-width comma, then space. "123,456"
        // gives "123", "123，456" uses the full-width comma, and "123 456" splits on the space.
        // With no separator, the whole string is kept.
        int index = phones.indexOf(',');
        if(index<0) {
        	index = phones.indexOf('，');
        }else {
        	splitstr = ",";
        }
        if(index<0) {
        	index = phones.indexOf(' ');
        	if(index>=0) {
        		splitstr = " ";
        	}
        } else if(splitstr.length() == 0) {
        	splitstr = "，";
        }
        if(index>=0) {
        	// split takes a regular expression, and none of the three separators has special
        	// meaning in one.
        	String[] p = phones.split(splitstr);
        	phone = p[0];
        } else {
        	phone = phones;
        }
        hospitalphoneTxt.setText(phone);
        hospitaladdressTxt.setText(getIntent().getStringExtra(AMConstant.AM_HOSPITAL_ADDRESS_KEY));
        String website = getIntent().getStringExtra(AMConstant.AM_HOSPITAL_WEBSITE_KEY);
        hospitalwebsiteTxt.setText(website);
        // The website row is hidden when the extra is null or empty.
        if(TextUtils.isEmpty(website)) {
        	websitelayout.setVisibility(View.GONE);
        }else {
        	websitelayout.setVisibility(View.VISIBLE);
        }
        hospitalnameTxt.setText(getIntent().getStringExtra(AMConstant.AM_HOSPITAL_NAME_KEY));
        // Shows default_image while loading and default_hospital_pic when the URL is empty or
        // loading fails. Images are cached in memory and on disk and fade in over 1000 ms.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_hospital_pic).showImageOnFail(R.drawable.default_hospital_pic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(1000)).build();

        String imgurl = getIntent().getStringExtra(AMConstant.AM_HOSPITAL_IMG_KEY);
        // The image extra is formatted into the base photo path, so only the file part is expected
        // in the extra.
        String img= String.format(AMConstant.BASE_HOSPITAL_PHOTO_PATH,imgurl);
        this.imageLoader.displayImage(img, hospitalImgv, this.options , DefaultImageViewLoaderListener.getInstance());
    }

    /**
     * Container of the website row, made visible or hidden in onCreate.
     */
    @ViewInject(R.id.hosp_web_site_layout)
    private LinearLayout websitelayout;

    @ViewInject(R.id.hospital_phone_tv)
    private TextView hospitalphoneTxt;

    @ViewInject(R.id.hospital_address_tv)
    private TextView hospitaladdressTxt;

    @ViewInject(R.id.hospital_website_tv)
    private TextView hospitalwebsiteTxt;

    @ViewInject(R.id.hospital_name_tv)
    private TextView hospitalnameTxt;

    @ViewInject(R.id.hospital_info_imgv)
    private ImageView hospitalImgv;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
}
