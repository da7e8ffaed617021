/*
 * Lets the user pick a patient for an advisory request and submit it, along with the complaint,
 * details and help text carried in the intent that opened this screen. onStart fetches the user's
 * patient list into choosePersonitems and preselects the first entry by setting patientId. Tapping
 * the name field opens a picker over that same list, or the add-contact screen. Submit is refused
 * while patientId is 0; otherwise it starts PostAdvisorTask, which posts the form and, on result
 * 1, clears the other activities and opens the success screen.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.BaseResponseJson;
import com.melrario.amapp.entity.ContactsInfo;
import com.melrario.amapp.entity.ContactsListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.CustomMutiItemsDialog;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_fill_advisory_step3)
public class AMAdvisoryFillInfoStep3Activity extends BaseActivity {

    /**
     * Holds the patients from the list request, in server order. A picker row's position is parsed
     * back as an index into this list, so the rows must be built from it in the same order.
     */
    List<ContactsInfo> choosePersonitems = new ArrayList<ContactsInfo>();

    @ViewInject(R.id.patient_name_edt)
    private EditText patientEdt;

    /**
     * Stays 0 until the patient list loads or the user picks one. A submission waits for one.
     */
    private int patientId = 0;

    DisplayImageOptions options;


    @OnClick({R.id.patient_name_edt, R.id.am_fill_advisory_back_tv, R.id.advisory_submit_btn})
    public void buttonclick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.am_fill_advisory_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                break;
            case R.id.advisory_submit_btn:
                // If the list request failed or returned no contacts and nothing was picked, this
                // blocks submission until a contact is added and chosen.
                if (patientId == 0) {
                    MsgDialogTip.showShort(aty, R.string.fill_patient_name_please);
                    break;
                }
                Intent intent = getIntent();
                // The three texts are passed in complaint, details, help order, and
                // getDataInBackground reads them as params 0, 1 and 2.
                String complaint = intent.getStringExtra("complaint");
                String details = intent.getStringExtra("details");
                String help = intent.getStringExtra("help");

                mProgressDialog = showProgressDialog();
                PostAdvisorTask task = new PostAdvisorTask();
                task.execute(complaint, details, help);
                break;

            case R.id.patient_name_edt:
                String new_patient = getString(R.string.new_patient);
                // The rows are rebuilt from the current choosePersonitems on every tap, so row i
                // names choosePersonitems.get(i). Before the list loads, both arrays are empty.
                String[] items = new String[choosePersonitems.size()];

                final int[] patientIds = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = choosePersonitems.get(i).name;
                    patientIds[i] = choosePersonitems.get(i).id;
                }
                // Button 0 is a list item; button 2 (the new_patient row) opens the add-contact
                // screen.
                CustomMutiItemsDialog.showAlert(aty, "", items, new_patient, new CustomMutiItemsDialog.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton, String itemid, String text) {
                        switch (whichButton) {
                            case 0:
                                // itemid is read as the row position in text form, for example "1"
                                // for the second row, and indexes choosePersonitems directly. The
                                // tag keeps that position on the field.
                                int index = Integer.parseInt(itemid);
                                patientId = choosePersonitems.get(index).id;

                                patientEdt.setText(text);
                                patientEdt.setTag(itemid);
                                break;
                            case 2:// 添加新就诊人
                                // The new contact is not selected here. When this screen comes
                                // back into view, onStart refetches the list and selects its first
                                // entry.
                                Intent intent = new Intent();
                                intent.setClass(aty, AMAddContactsActivity.class);
                                startActivityForResult(intent, AMConstant.AM_INTENT_ADD_CONTACT);
                                break;
                        }
                    }
                });
                break;
        }

    }

    /**
     * getDataInBackground builds and posts the form and returns a response object, which
     * finishGetData handles. doOnException only dismisses the progress dialog, so a thrown error
     * shows no message.
     */
    class PostAdvisorTask extends GetDataAsyncTask<String, BaseResponseJson> {
        ObjectMapper mapper = new ObjectMapper();

        @Override
        public void doOnException(Throwable result) {
            dismissDialog(mProgressDialog);
        }

        @Override
        public BaseResponseJson getDataInBackground(String... params) {

            String posturl = AMConstant.SUBMIT_ADVICE;

            // The logged-in user's id from the shared settings file, the same value onStart uses
            // for the list request.
            int userid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);

            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("complaint", params[0]));
            data.add(new BasicNameValuePair("details", params[1]));
            data.add(new BasicNameValuePair("help", params[2]));
            // 2 for a pre-consultation (诊前咨询), 1 for a remote advisory (远程咨询).
            data.add(new BasicNameValuePair("type", getIntent().getBooleanExtra("before_consult", false) ? "2" : "1"));
            // patientId is read when this runs rather than when the button was tapped, so it
            // reflects the selection current at that moment.
            data.add(new BasicNameValuePair("patientId", String.valueOf(patientId)));

            data.add(new BasicNameValuePair("userid", String.valueOf(userid)));

            // The posted form has six fields: complaint, details, help, type, patientId and
            // userid.
            String jsonstr = WebConnection.doPost(posturl, data);

            // If parsing fails (an empty body when the request failed), this instance with result 0
            // and a general error message is returned instead of null, so finishGetData shows it.
            BaseResponseJson json = new BaseResponseJson();
            json.setMessage("未知错误，请稍后再试!");
            try {
                json = mapper.readValue(jsonstr, BaseResponseJson.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json;

        }

        @Override
        public void finishGetData(BaseResponseJson jsonresult) {
            dismissDialog(mProgressDialog);
            // Only result 1 counts as success. Any other value just shows the message and keeps
            // this screen open for another try.
            if (jsonresult.getResult() == 1) { // 提交成功到成功页面
                MsgDialogTip.showShort(aty, jsonresult.getMessage());

                Intent intent = new Intent();
                intent.setClass(aty, AMAdvisorySuccessActivity.class);
                //清除其他activity
                ExtActivityManager.create().clearOthersActivity(AMHMainActivity.class, RESULT_OK);
                startActivity(intent);
            } else {
                MsgDialogTip.showShort(aty, jsonresult.getMessage());
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and the view injection, because a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this, this);

        // Uses a placeholder while loading and the doctor photo for an empty URI or a failure.
        // Caching is in memory and on disk, EXIF orientation is respected, and images fade in over
        // 1000 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.doctor_photo)
                .showImageOnFail(R.drawable.doctor_photo)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, not only on creation, so returning from the add-contact
        // screen reloads the list.
        int uid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
        // The uid is formatted into the path: uid 42 gives WS_PATH followed by
        // /api/patientList/42.
        httputil.send(HttpRequest.HttpMethod.GET, String.format(AMConstant.WS_PATH + "/api/patientList/%d", uid), new RequestCallBack<String>() {

            ObjectMapper objectmapper = new ObjectMapper();

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure, the list and patientId keep their previous values. If nothing has
                // loaded yet, submit stays blocked.
                MsgDialogTip.showShort(aty, R.string.network_unavailable);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonstr = responseInfo.result;

                try {
                    ContactsListJson docjson = objectmapper.readValue(jsonstr, ContactsListJson.class);


                    // A null or empty contacts list leaves the previous list and selection
                    // untouched, and parse errors are only logged. Otherwise the list is replaced
                    // and the first contact is selected, overwriting any earlier pick.
                    if (docjson.contacts != null && docjson.contacts.size() > 0) {
                        choosePersonitems.clear();

                        for (ContactsInfo amitem : docjson.contacts) {
                            choosePersonitems.add(amitem);
                        }
                        patientEdt.setText(choosePersonitems.get(0).getName());
                        patientId = choosePersonitems.get(0).id;
                    }
                } catch (JsonParseException e) {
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
