/*
 * Shows the booking form for one doctor schedule slot, filled from the fragment arguments, and
 * submits the appointment. When the host activity is created, the user's saved patients are
 * fetched into contactlist. The patient picker builds parallel arrays from that set and records
 * the chosen patient id and ID card. Submit checks the form and the stored login flag, then
 * PostAMAppointmentTask builds a GET URL from the arguments and form fields, parses the reply, and
 * opens the success screen on a positive result. The bottom tab fragment is hidden while this
 * screen or the soft keyboard is up, and shown again on back or detach.
 */
package com.melrario.amapp.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AppointmentResultJson;
import com.melrario.amapp.entity.ContactsInfo;
import com.melrario.amapp.entity.ContactsListJson;
import com.melrario.amapp.ui.activity.AMAddContactsActivity;
import com.melrario.amapp.ui.activity.AMAppointmentSuccessActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.CustomMutiItemsDialog;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Implements the KeyboardLayout listener so keyboard show and hide events can toggle the bottom
 * tab bar. The host activity must be an AMHMainActivity, because getActivity() is cast to it.
 */
public class AMAppointDetailFragment extends Fragment implements KeyboardLayout.onKybdsChangeListener{
    @ViewInject(R.id.appointment_detail_back_tv) private TextView backTv;
    @ViewInject(R.id.hospital_name_tv) private TextView hospitalnametv;
    @ViewInject(R.id.regist_department_tv) private TextView departmentTv;
    @ViewInject(R.id.doctor_name_tv) private TextView doctorNameTv;
    @ViewInject(R.id.appointment_date) private TextView datetimeTv;
    @ViewInject(R.id.appointment_price) private TextView appointmentprice;
    @ViewInject(R.id.diagnose_type) private TextView diagnoseTv;
    @ViewInject(R.id.patients_name_edt) private EditText patientsNameEdt;
    @ViewInject(R.id.payment_type_layout) private RelativeLayout paymentTypeLayout;
    @ViewInject(R.id.idcard_edt) private EditText idcardEdt;
    @ViewInject(R.id.mobile_phone_edt) private EditText mobilephoneEdt;
    @ViewInject(R.id.first_diagnose_layout) private RelativeLayout firstDiagnoselayout;
    @ViewInject(R.id.first_diagnose_edt) private EditText firstdiagnoseEdt;
    @ViewInject(R.id.attend_card_type_layout) private RelativeLayout cardTypelayout;
    @ViewInject(R.id.attend_cardno_layout) private RelativeLayout cardnolayout;
    @ViewInject(R.id.attend_cardno_edt) private EditText medicalNoEdt;
    @ViewInject(R.id.patient_layout) private RelativeLayout patientlayout;
    @ViewInject(R.id.attend_card_edt) private TextView attendCardtv;
    @ViewInject(R.id.appointment_detail_keybroad_layout) private KeyboardLayout keyboardlayout;
    @ViewInject(R.id.btn_submit_imgv) private ImageView submitImgv;

    /**
     * Saved patients fetched for the logged-in user, plus any added through the add-contact
     * screen. Being a HashSet, its iteration order is not the order the server sent.
     */
    private Set<ContactsInfo> contactlist=new HashSet<ContactsInfo>();
    HttpUtils httputil;
    /**
     * The patient picker compares the list length against this to decide whether to offer the
     * new-patient button.
     */
    private final int MAX_CONTACT_COUNT = Integer.MAX_VALUE;


    private AMHMainActivity parentActivity;
    private String idcard; // of the picked patient; when it has none, the typed ID card is sent
    private int firstdiagnose=0; // 0: first visit, 1: return visit

    private int medicalCardType;    // index picked in the card type dialog
    private int choosePatientid=-1;  // -1 until a saved patient is picked

    /**
     * The HttpUtils client is created here, once per fragment instance, and reused by the
     * patient-list request in onActivityCreated.
     */
    public AMAppointDetailFragment(){
        httputil = new HttpUtils();
    }

    @OnClick({R.id.appointment_detail_back_tv,R.id.patient_layout,R.id.patients_name_edt,
            R.id.first_diagnose_layout,R.id.attend_card_type_layout,R.id.attend_card_edt,
            R.id.first_diagnose_edt,R.id.btn_submit_imgv})
    private void buttonOnclick(View view) {
        // Only the back case uses this manager. parentActivity must already be set, which
        // onCreateView does before any view can be clicked.
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        switch(view.getId()){
            case R.id.appointment_detail_back_tv:
                fm.popBackStack();
                // Popping the back stack does not bring the tab bar back by itself, so it is shown
                // again here.
                showBottom(true);
                break;
            case R.id.patient_layout:
            case R.id.patients_name_edt:
                // Three parallel arrays are filled in one pass over the set, so index i refers to
                // the same contact in all of them. The dialog's item index can then be mapped back
                // to the patient id and ID card.
                int size = contactlist.size();
                String[] choosePersonitems = new String[size];
                final int[] patientIds = new int[size];
                final String [] idcards = new String[size];
                int i = 0;
                for (Iterator<ContactsInfo> iter = contactlist.iterator(); iter.hasNext();) {
                    ContactsInfo info = iter.next();
                    choosePersonitems[i] = info.getName();
                    patientIds[i] = info.id;
                    idcards[i] = info.idcard;
                    i++;
                }
                final String new_patient =getString(R.string.new_patient);
                // If the list is shorter than MAX_CONTACT_COUNT, the new-patient label is passed
                // as the extra button text; otherwise an empty label is passed.
                CustomMutiItemsDialog.showAlert(parentActivity,"",choosePersonitems,
                        (choosePersonitems.length<MAX_CONTACT_COUNT)?new_patient:"",new CustomMutiItemsDialog.OnAlertSelectId() {
                            public void onClick(int whichButton, String itemid, String text) {
                                // whichButton 0 is handled as a row pick, with itemid holding the
                                // row index as a string. Value 2 is handled as the extra
                                // new-patient button. Any other value leaves the form unchanged.
                                switch (whichButton) {
                                    case 0:
                                        int pindex =  Integer.parseInt(itemid);
                                        // Remembers the picked patient's id and ID card for the
                                        // submit request. Until a pick happens, choosePatientid
                                        // stays -1 and idcard stays null.
                                        choosePatientid = patientIds[pindex];
                                        idcard = idcards[pindex];
                                        patientsNameEdt.setText(text);
                                        break;
                                    case 2:
                                        MsgDialogTip.showShort(parentActivity, new_patient);
                                        Intent intent = new Intent();
                                        intent.setClass(parentActivity, AMAddContactsActivity.class);
                                        // The result comes back in onActivityResult under
                                        // AddContactRequestId.
                                        startActivityForResult(intent,AddContactRequestId);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.first_diagnose_layout:
            case R.id.first_diagnose_edt:
                final String[] chooseTypeitems = getResources().getStringArray(R.array.choose_attend_type);
                CustomMutiItemsDialog.showAlert(parentActivity,"",chooseTypeitems,
                        null,new CustomMutiItemsDialog.OnAlertSelectId() {
                            public void onClick(int whichButton,String itemid, String value) {
                                switch (whichButton) {
                                    case 0:
                                        // Only the exact return-visit label sets the flag to 1.
                                        // Every other entry of the array, and any label text that
                                        // differs, counts as a first visit.
                                        if("复诊".equals(value)) {
                                            firstdiagnose = 1;
                                            firstdiagnoseEdt.setText(value);
                                        } else {
                                            firstdiagnose = 0;
                                            firstdiagnoseEdt.setText(value);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.attend_card_type_layout:
            case R.id.attend_card_edt:
                final String[] cardTypeitems = getResources().getStringArray(R.array.choose_card_type);
                CustomMutiItemsDialog.showAlert(parentActivity,"",cardTypeitems,
                        null,new CustomMutiItemsDialog.OnAlertSelectId() {
                            public void onClick(int whichButton,String itemid,String value) {
                                switch (whichButton) {
                                    case 0:
                                    case 1:
                                        // Both values 0 and 1 are treated as a pick here. The row
                                        // index from the card type array becomes medicalCardType,
                                        // which is sent as-is with the appointment.
                                        medicalCardType =Integer.parseInt(itemid);
                                        attendCardtv.setText(value);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.btn_submit_imgv:
                // Ignores taps that come too quickly after the previous one, so a double tap does
                // not post two appointments.
                if(!CommonUtils.isFastDoubleClick()){
                    // The patient name and the card number are the only fields checked before
                    // sending. ID card and phone may be empty.
                    if(TextUtils.isEmpty(patientsNameEdt.getText().toString())){
                        MsgDialogTip.showShort(parentActivity, R.string.fill_patient_name_please);
                        return;
                    }
                    if(TextUtils.isEmpty(medicalNoEdt.getText().toString())){
                        MsgDialogTip.showShort(parentActivity,"请填写卡号");
                        return;
                    }
                    parentActivity.hideInputMethod();

                    // Login state is read from the stored preference flag, not checked with the
                    // server.
                    boolean islogin = PreferenceHelper.readBoolean(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
                    if (islogin) {
                        int userid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("hospitalId", (getArguments().getInt("hospitalId")) + "");
                        params.addQueryStringParameter("doctorId", (getArguments().getInt("doctorid") + ""));
                        params.addQueryStringParameter("diagnoseDateId", getArguments().getInt("diagnoseid") + "");
                        params.addQueryStringParameter("divisionId", getArguments().getInt("divisionId") + "");
                        params.addQueryStringParameter("weekDay", getArguments().getInt("weekDay") + "");
                        params.addQueryStringParameter("createoper", String.valueOf(userid));
                        params.addQueryStringParameter("date", getArguments().getString("date"));
                        params.addQueryStringParameter("consumerName", patientsNameEdt.getText().toString());

                        params.addQueryStringParameter("consumerIdNo", idcardEdt.getText().toString());
                        params.addQueryStringParameter("consumerPhone", mobilephoneEdt.getText().toString());
                        params.addQueryStringParameter("medicalNo", medicalNoEdt.getText().toString());

                        params.addQueryStringParameter("isFirstDiagnose", String.valueOf(firstdiagnose));
                        params.addQueryStringParameter("dayTime", getArguments().getInt("dayTime")+"");
                        params.addQueryStringParameter("detailId", "1");
                        params.addQueryStringParameter("regtime", "");

                        HttpUtils http = new HttpUtils();
                        http.configCurrentHttpCacheExpiry(10000);
                        http.configSoTimeout(30000).configTimeout(30000);
                        // The request itself, including all parameters, is built inside
                        // PostAMAppointmentTask when it runs.
                        PostAMAppointmentTask task = new PostAMAppointmentTask();
                        task.execute();
                    } else {
                        Intent intent = new Intent(parentActivity, AMLoginActivity.class);
                        // onActivityResult has no case for this request code, so the user must tap
                        // submit again after logging in.
                        startActivityForResult(intent, AM_LOGIN_SUCCESS_CODE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are inflated and then bound to the @ViewInject fields. The fields are null before
        // ViewUtils.inject runs.
        View view = inflater.inflate(R.layout.am_appointment_detail_info, container, false);
        ViewUtils.inject(this, view);

        // Reads the bottom tab bar's current height while it is still shown, and stores it on the
        // keyboard layout's tag as a string.
        int height = getBottomHeight();

        keyboardlayout.setOnkbdStateListener(this);
        keyboardlayout.setTag(String.valueOf(height));
        // The fragment arguments must be present. They carry the doctor, date, week-day and
        // time-slot names, the diagnose type, the hospital and department, and optionally the
        // price.
        doctorNameTv.setText(getArguments().getString("doctorIdName"));
        datetimeTv.setText(getArguments().getString("date") + " "
                        + getArguments().getString("weekDayName") + " "
                        + getArguments().getString("dayTimeName")
        );

        diagnoseTv.setText(getArguments().getString("diagnoseTypeName"));
        paymentTypeLayout.setVisibility(View.GONE);

        String hospitalname = getArguments().getString(AMConstant.AM_DOCTOR_HOSPITAL_KEY);
        String departmentname = getArguments().getString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY);

        hospitalnametv.setText(hospitalname);
        departmentTv.setText(departmentname);

        // A missing or non-positive price shows the fixed hospital-standard text. For example,
        // 25.0f is shown as ￥25.0元, using float-to-string formatting.
        float price = getArguments().getFloat("price", 0);
        appointmentprice.setText(price>0 ? "￥"+price +"元":"按医院标准收费");

        // parentActivity is filled here, because onActivityCreated and the click handlers need it.
        if(parentActivity==null){
            parentActivity=(AMHMainActivity)getActivity();
        }
        PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME);

        // Hides the tab bar while this form is open; it comes back on back, keyboard hide, or
        // detach.
        showBottom(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats the lazy lookup in case this callback runs on an instance whose parentActivity
        // has not been set yet.
        if (parentActivity == null) {
            parentActivity = (AMHMainActivity) getActivity();
        }
        int uid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
        final ProgressDialog mProgressDialog = parentActivity.showProgressDialog();

        // Sends an asynchronous GET for the patient list, with the stored user id substituted into
        // the path. The progress dialog is shown right after the call and dismissed in both
        // callbacks.
        httputil.send(HttpRequest.HttpMethod.GET,
                String.format(AMConstant.WS_PATH + "/api/patientList/%d", uid),
                new RequestCallBack<String>() {
                    ObjectMapper objectmapper = new ObjectMapper();
                    @Override
                    public void onFailure(HttpException exception, String content) {
                        dismissDialog(mProgressDialog);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Adds every returned contact to the set. If parsing fails, the stack
                        // trace is printed and the set keeps whatever it already held, so the
                        // picker may simply show fewer or no rows.
                        String jsonstr = responseInfo.result;
                        try {
                            ContactsListJson docjson=objectmapper.readValue(jsonstr, ContactsListJson.class);
                            if(docjson.contacts!=null){
                                for (ContactsInfo contactsInfo : docjson.contacts) {
                                    contactlist.add(contactsInfo);
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally so the dialog is closed whether parsing succeeded
                            // or threw.
                            dismissDialog(mProgressDialog);
                        }
                    }
                });
        mProgressDialog.show();
        // Keeps the keyboard hidden on entry and makes the window resize when it opens. The resize
        // is what lets KeyboardLayout detect the keyboard and report its state here.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Dismisses only a non-null dialog that is still showing, so it can be called from any
     * callback without checking first.
     */
    void dismissDialog(Dialog dialog){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onKeyBoardStateChange(int state) {
        // -3: keyboard shown, -2: keyboard hidden
        switch (state){
            case -3:
                // Hiding the tab bar while typing keeps it from taking the resized space above the
                // keyboard.
                showBottom(false);
                break;
            case -2:
                showBottom(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the fragment in R.id.bottom_tab_fragment. A transaction is committed only
     * when the state actually changes, and nothing happens if that fragment is absent.
     */
    private void showBottom(boolean show){
        FragmentManager fm = getFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        if(tabfmgt!=null){
            if(show){
                if(tabfmgt.isHidden()){
                    // commitAllowingStateLoss lets this run even after the activity has saved its
                    // state, as can happen when it is called from onDetach.
                    fm.beginTransaction().
                            show(tabfmgt).
                            commitAllowingStateLoss();
                }
            }else{
                if(tabfmgt.isVisible()) {
                    fm.beginTransaction().
                            hide(tabfmgt).
                            commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Requires the bottom tab fragment and its view to exist. The height is 0 if that view has not
     * been laid out yet.
     */
    public int getBottomHeight(){
        FragmentManager fm = getFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        return tabfmgt.getView().getHeight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AM_APPOINTMENT_SUCCESS_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    // After the success screen returns OK, the host switches to bottom tab index
                    // 2.
                    parentActivity.changeBottomTab(2);
                }
                break;
            case AddContactRequestId:
                String pname;
                if (Activity.RESULT_OK == resultCode) {
                    // Only the new patient's name is taken from the add-contact result. The new
                    // entry gets no id or ID card here, so picking it sends the typed ID card if
                    // its ID card is empty.
                    pname = data.getStringExtra("patientname");

                    ContactsInfo contactsinfo=new ContactsInfo();
                    contactsinfo.name = pname;
                    contactlist.add(contactsinfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the tab bar however this fragment is removed.
        showBottom(true);
    }

    final int AM_LOGIN_SUCCESS_CODE = AMConstant.AM_INTENT_APPOINTMENT_LOGINED;
    final int AM_APPOINTMENT_SUCCESS_CODE = AMConstant.AM_INTENT_APPOINTMENT_SUCCESS;
    final int AddContactRequestId = AMConstant.AM_INTENT_ADD_CONTACT;


    /**
     * Posts the appointment off the main thread and reports the outcome. The real request and
     * result handling live in dataTaskHandler; onPreExecute and doOnException open and close the
     * progress dialog.
     */
    class PostAMAppointmentTask extends GetDataAsyncTask<String, AppointmentResultJson> {

        ProgressDialog mProgressDialog;
        DataTaskHandler<String, AppointmentResultJson> dataTaskHandler = new DataTaskHandler<String, AppointmentResultJson>() {
            ObjectMapper objectMapper = new ObjectMapper();

            @Override
            public AppointmentResultJson getDataInBackground(String... args) {
                // Parameters are read from the arguments, the form and the picker state when the
                // task runs, not when submit was tapped.
                Map<String, String> params = new HashMap<String, String>();

                int userid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);

                params.put("hospitalId", (getArguments().getInt("hospitalId")) + "");
                params.put("doctorId", (getArguments().getInt("doctorid") + ""));
                params.put("diagnoseDateId", getArguments().getInt("diagnoseid") + "");
                params.put("divisionId", getArguments().getInt("divisionId") + "");
                params.put("weekDay", getArguments().getInt("weekDay") + "");
                params.put("createoper", String.valueOf(userid));
                params.put("date", getArguments().getString("date"));
                params.put("consumerName", patientsNameEdt.getText().toString());

                // If a saved patient with a non-empty ID card was picked, that ID card is sent;
                // otherwise the text in the ID card field is sent. The same choice fills "idcard"
                // below.
                params.put("consumerIdNo", TextUtils.isEmpty(idcard) ? idcardEdt.getText().toString() : idcard);

                params.put("consumerPhone", mobilephoneEdt.getText().toString());
                params.put("medicalNo", medicalNoEdt.getText().toString());

                params.put("isFirstDiagnose", String.valueOf(firstdiagnose));
                params.put("dayTime",getArguments().getInt("dayTime")+"");
                params.put("detailId", "0");
                params.put("regtime", "");

                // This is -1 when no saved patient was picked.
                params.put("patientId", String.valueOf(choosePatientid));
                params.put("medicalCardType", String.valueOf(medicalCardType));
                params.put("idcard", TextUtils.isEmpty(idcard) ? idcardEdt.getText().toString() : idcard);

                // Builds base?key=value&… with every value URI-encoded. HashMap order decides the
                // parameter order. For example, {consumerName: "A B"} gives
                // base?consumerName=A%20B&, and then the trailing character is cut off.
                StringBuilder sb = new StringBuilder(AMConstant.POST_APPOINTMENT_DETAIL);
                sb.append('?');
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null value, such as a missing "date" argument, are left out
                    // instead of being sent as "null".
                    if (entry.getValue() != null && !TextUtils.isEmpty(entry.getKey())) {
                        sb.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');
                    }
                }
                // Drops the final '&'. If no entry had been appended, this would drop the '?'
                // instead.
                sb.setLength(sb.length() - 1);

                String jsonstr = WebConnection.doGet(sb.toString());
                AppointmentResultJson listjson = null;
                // A parse failure leaves listjson null, and finishGetData treats null as the
                // generic retry-later failure.
                try {
                    listjson = objectMapper.readValue(jsonstr, AppointmentResultJson.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return listjson;
            }

            @Override
            public void finishGetData(AppointmentResultJson result) {
                if (result != null) {
                    // Only a positive result code counts as success; zero or negative shows the
                    // server's message.
                    if (result.result > 0) {
                        MsgDialogTip.showShort(parentActivity, "预约成功!");
                        // The success screen gets the patient name, doctor name and date. Its OK
                        // result is handled as AM_APPOINTMENT_SUCCESS_CODE in onActivityResult.
                        Intent intent = new Intent(parentActivity, AMAppointmentSuccessActivity.class);
                        intent.putExtra(AMConstant.AM_PATIENT_NAME, patientsNameEdt.getText().toString());
                        intent.putExtra(AMConstant.AM_DOCTOR_NAME_KEY, getArguments().getString("doctorIdName"));
                        intent.putExtra(AMConstant.AM_APPOINTMENT_DATE, getArguments().getString("date"));
                        startActivityForResult(intent, AM_APPOINTMENT_SUCCESS_CODE);
                    } else {
                        MsgDialogTip.showShort(parentActivity, "预约失败: " + result.message);
                    }
                } else {
                    MsgDialogTip.showShort(parentActivity, "预约失败，请稍后在试!");
                }
                // The dialog from onPreExecute is closed after every outcome here.
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        };

        /**
         * Field initializers run before this constructor body, so the handler assigned to the base
         * class field is already built and non-null.
         */
        public PostAMAppointmentTask() {
            // hand the handler above to the base task
            super.dataTaskHandler = dataTaskHandler;
        }

        @Override
        public void onPreExecute() {
            // The dialog can be cancelled by the user, but the cancel listener does nothing, so
            // cancelling only closes the dialog.
            mProgressDialog = ProgressDialog.show(parentActivity, "提交数据中...", "提交数据中请稍等", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }

        @Override
        public void doOnException(Throwable result) {
            // Closes the progress dialog if the task reports an exception, so it is not left on
            // screen.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }

        @Override
        public AppointmentResultJson getDataInBackground(String... params) {
            return null;
        }

        @Override
        public void finishGetData(AppointmentResultJson result) {
        }
    }
}
