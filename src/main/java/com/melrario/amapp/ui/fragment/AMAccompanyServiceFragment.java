/*
 * Shows the accompany-service screen with two radio groups: one switches between an
 * appointment-guide panel and a buy-service panel, the other picks one of four service tiers. The
 * tiers' content and price come from a list fetched by HTTP GET in onStart and parsed with Jackson
 * into serviceinfolist. The network callback writes that list and the tier handler reads it, and
 * tier changes fill nothing until the list holds at least four entries. The submit and
 * online-appointment buttons both read the stored login flag: when it is set, AMCardLoginFragment
 * replaces the content container on the back stack, otherwise AMLoginActivity is started through
 * the host activity. Views are injected in onCreateView, the host is cached and the first entrance
 * option checked in onActivityCreated, and the list is requested on each onStart.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AccompanyServiceInfo;
import com.melrario.amapp.entity.AccompanyServiceInfoJson;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AMAccompanyServiceFragment extends Fragment {
    private FragmentActivity parentActivity;

    /**
     * Tier group; its first four tier buttons correspond to serviceinfolist positions 0 to 3.
     */
    @ViewInject(R.id.accompany_service_rdp) private RadioGroup acsRadiogp;
    /**
     * Four indicator images, one per tier; onCheckedChanged leaves at most the checked tier's
     * image visible.
     */
    @ViewInject(R.id.newly_down_imgv) private ImageView newdownImgv;
    @ViewInject(R.id.normal_arrow_imgv) private ImageView normalImgv;
    @ViewInject(R.id.advanced_down_imgv) private ImageView advancedImgv;
    @ViewInject(R.id.speical_down_imgv) private ImageView speicalImgv;
    /**
     * Entrance group that chooses between the guide panel and the buy-service panel.
     */
    @ViewInject(R.id.accompany_type_gdg) private RadioGroup entranceRgp;
    @ViewInject(R.id.am_appointment_guide_layout) private LinearLayout appointmentguidelayout;
    @ViewInject(R.id.buy_accompany_service_layout) private LinearLayout buyservicelayout;
    @ViewInject(R.id.accompany_service_back_tv) private TextView backtv;
    @ViewInject(R.id.btn_submit_imgv) private ImageView submitbtn;
    @ViewInject(R.id.service_cnt_tv) private TextView serviceCnt;
    @ViewInject(R.id.company_price_tv) private TextView companyPriceTv;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private HttpUtils httputil = new HttpUtils();
    /**
     * Null until the first successful parse; each successful response replaces it, and failed
     * requests or parse errors leave it unchanged.
     */
    List<AccompanyServiceInfo> serviceinfolist;
    int[] prices={350,800,1200,1800};
    @OnClick({R.id.btn_submit_imgv,R.id.accompany_service_back_tv,R.id.appointment_online_btn})
    public void loginOnClick(View v) {
        // This is the manager that holds this fragment, so the replace and pop below act on that
        // same manager.
        FragmentManager fm = getFragmentManager();
        switch (v.getId()) {
            case R.id.btn_submit_imgv:
                boolean islogin = PreferenceHelper.readBoolean(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
                if (islogin) {
                    AMCardLoginFragment  fgmt = new AMCardLoginFragment();
                    // The card-login fragment replaces whatever fills content_with_title_layout;
                    // addToBackStack lets Back bring this screen back.
                    fm.beginTransaction().replace(R.id.content_with_title_layout, fgmt, AMCardLoginFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                }
                else {
                    Intent intent = new Intent(parentActivity, AMLoginActivity.class);
                    intent.putExtra(AMConstant.AM_INTENT_LOGINED, AMConstant.AM_INTENT_ACCOMPANY_SERVICES);
                    // Started on the host activity, so the result with request code 32 goes to the
                    // activity's onActivityResult, not to this fragment. The extra tells the login
                    // screen it was opened from accompany services.
                    parentActivity.startActivityForResult(intent, 32);
                }
                break;
            case R.id.appointment_online_btn:
                // Same flow as submit; the login flag is read again on each click, so a login done
                // meanwhile is seen.
                islogin = PreferenceHelper.readBoolean(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
                if (islogin) {
                    AMCardLoginFragment fgmt = new AMCardLoginFragment();
                    fm.beginTransaction().replace(R.id.content_with_title_layout,fgmt,
                            AMCardLoginFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                }
                else {
                    Intent intent = new Intent(parentActivity, AMLoginActivity.class);
                    intent.putExtra(AMConstant.AM_INTENT_LOGINED, AMConstant.AM_INTENT_ACCOMPANY_SERVICES);
                    parentActivity.startActivityForResult(intent, 32);
                }
                break;
            case R.id.accompany_service_back_tv:
                // Pops the top entry of this fragment's manager; with an empty back stack nothing
                // happens.
                fm.popBackStack();
                break;
            default:
                break;
        }
    }

    @OnRadioGroupCheckedChange({R.id.accompany_service_rdp,
            R.id.accompany_type_gdg
    })
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.accompany_service_rdp:
                // All four indicators are hidden first so that at most one shows. A cleared check
                // arrives with checkedId -1, so with a full list it falls to the default case and
                // leaves all four hidden, which is what the clearCheck in onSuccess produces
                // before its first tier is checked.
                newdownImgv.setVisibility(View.GONE);
                normalImgv.setVisibility(View.GONE);
                advancedImgv.setVisibility(View.GONE);
                speicalImgv.setVisibility(View.GONE);
                AccompanyServiceInfo serviceinfo = null;
                // Tier buttons map to list positions 0 to 3. Until a list of four tiers has loaded
                // (before its request finishes, or after it failed) a checked tier fills nothing;
                // the list's arrival checks the first tier.
                if (serviceinfolist == null || serviceinfolist.size() < 4) {
                    break;
                }
                switch (checkedId) {
                    case R.id.newly_service_rbtn:
                        newdownImgv.setVisibility(View.VISIBLE);
                        serviceinfo = serviceinfolist.get(0);
                        // Content and price are shown as text through String.valueOf.
                        serviceCnt.setText(String.valueOf(serviceinfo.content));
                        companyPriceTv.setText(String.valueOf(serviceinfo.price));
                        break;
                    case R.id.normal_service_rbtn:
                        normalImgv.setVisibility(View.VISIBLE);
                        serviceinfo = serviceinfolist.get(1);
                        serviceCnt.setText(String.valueOf(serviceinfo.content));
                        companyPriceTv.setText(String.valueOf(serviceinfo.price));
                        break;
                    case R.id.advanced_service_rbtn:
                        advancedImgv.setVisibility(View.VISIBLE);
                        serviceinfo = serviceinfolist.get(2);
                        serviceCnt.setText(String.valueOf(serviceinfo.content));
                        companyPriceTv.setText(String.valueOf(serviceinfo.price));
                        break;
                    case R.id.speical_service_rbtn:
                        speicalImgv.setVisibility(View.VISIBLE);
                        serviceinfo = serviceinfolist.get(3);
                        serviceCnt.setText(String.valueOf(serviceinfo.content));
                        companyPriceTv.setText(String.valueOf(serviceinfo.price));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.accompany_type_gdg:
                // Any other checked id leaves both panels as they are.
                if (R.id.appointment_route == checkedId) {
                    buyservicelayout.setVisibility(View.GONE);
                    appointmentguidelayout.setVisibility(View.VISIBLE);
                }
                else if (R.id.buy_route == checkedId) {
                    buyservicelayout.setVisibility(View.VISIBLE);
                    appointmentguidelayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_accompany_service, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
        // Checking the first entrance button fires the group's change listener, so
        // onCheckedChanged runs for the entrance group once the fragment starts.
        RadioButton bt = (RadioButton) entranceRgp.getChildAt(0);
        bt.setChecked(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        String url = AMConstant.AM_ACCOMPANY_SERVICE_CATEG_LIST;
        // A new GET is sent on every onStart, so coming back to this fragment refetches the list
        // and checks the first tier again.
        httputil.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            ObjectMapper objectmapper = new ObjectMapper();
            @Override
            public void onFailure(HttpException exception, String content) {
                // Only a tip is shown; serviceinfolist and the shown tier text stay as they were.
                MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonstr = responseInfo.result;
                AccompanyServiceInfoJson sinfojson = null;
                try {
                    sinfojson = objectmapper.readValue(jsonstr, AccompanyServiceInfoJson.class);
                    // saiList can be null or shorter than four entries; with one to three entries
                    // the first tier is still checked but onCheckedChanged fills nothing.
                    serviceinfolist = sinfojson.saiList;
                    // Selecting the first tier fills the content and price from entry 0 through
                    // onCheckedChanged. The check is cleared first, so a first tier checked before
                    // the list arrived is filled too.
                    if (serviceinfolist != null && serviceinfolist.size() > 0) {
                        acsRadiogp.clearCheck();
                        RadioButton bt = (RadioButton) acsRadiogp.getChildAt(0);
                        bt.setChecked(true);
                    }
                } catch (JsonParseException e) {
                    // Parse and mapping errors are only logged. readValue threw before the
                    // assignment, so serviceinfolist keeps its previous value and no tier is
                    // reselected.
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
