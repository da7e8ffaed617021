/*
 * Shows the stored user's saved patient contacts in a list, with links to go back or to add a
 * contact. Each time the screen starts and the network is up, onStart reads the user id from
 * preferences, shows a progress dialog and sends a GET for that user's patient list. The callback
 * parses the JSON with Jackson into ContactsListJson, hands its contacts to a new
 * ContactItemAdapter and attaches that adapter to the list view. The adapter inflates one row per
 * contact and caches the row's text views in a ViewHolder. Without a network, a message is shown
 * instead and no request is made.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.ContactsInfo;
import com.melrario.amapp.entity.ContactsListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 常用联系人界面
 */
@ContentView(R.layout.normal_contacts_layout)
public class AMNormalContactsActivity extends BaseActivity {

    @ViewInject(R.id.normal_contacts_back_tv)
    private TextView backtv;
    
    @ViewInject(R.id.add_contact_tv)
    private TextView addContact;
    
    @ViewInject(R.id.contactslv)
    private ListView contactlv;
    
    /**
     * Handles both header links: back finishes this activity through ExtActivityManager, and add
     * opens AMAddContactsActivity.
     */
    @OnClick({R.id.normal_contacts_back_tv,R.id.add_contact_tv})
    private void buttonclick(View v){
        switch(v.getId()){
            case R.id.normal_contacts_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                break;
            case R.id.add_contact_tv:
                Intent intent = new Intent();
                intent.setClass(aty, AMAddContactsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    
    @OnItemClick(R.id.contactslv)
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id){
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(aty);
        
    }
    
    
    /**
     * Runs each time the screen becomes visible, so coming back from the add-contact screen
     * fetches the list again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(SystemTool.isCheckNet(aty)){
         mProgressDialog=showProgressDialog();
          // The request path ends in this id; for uid 42 it becomes WS_PATH followed by
          // /api/patientList/42.
          int uid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
          String patienturl=String.format(AMConstant.WS_PATH + "/api/patientList/%d", uid);
          httputil.send(HttpRequest.HttpMethod.GET, patienturl, new RequestCallBack<String>(){
              
                // One mapper per request, used only by onSuccess.
                ObjectMapper objectmapper=new ObjectMapper();
                
                @Override
                public void onFailure(HttpException exception,String content) {
                    // On a failed request the list keeps the empty adapter set below, and only the
                    // dialog is closed.
                    exception.printStackTrace();
                    dismissDialog(mProgressDialog);
                }
    
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String jsonstr = responseInfo.result;
                    try{
                        ContactsListJson docjson = objectmapper.readValue(jsonstr,ContactsListJson.class);
                        List<ContactsInfo> contacts = docjson.contacts;
                       
                        ContactItemAdapter contactAdapter = new ContactItemAdapter();
                        contactAdapter.setContactslist(contacts);
                        contactlv.setAdapter(contactAdapter);
                        
                        // More than two contacts hides the add link: three contacts hide it, while
                        // two or none leave it shown.
                        if(contacts != null && contacts.size()>2){
                            addContact.setVisibility(View.GONE);
                        }
                    }catch (JsonParseException e){
                        e.printStackTrace();
                    }catch (JsonMappingException e){
                        e.printStackTrace();
                    }catch (IOException e){
                        e.printStackTrace();
                    }finally{
                        // In finally so the dialog closes whether parsing succeeds or throws.
                        dismissDialog(mProgressDialog);
                    }
                   
                }
              
          });  
          // send returns before the response arrives, so this empty adapter is what the list shows
          // until onSuccess replaces it.
          contactlv.setAdapter(new ContactItemAdapter());
        }else{
            // With no connection, a short message is shown and ExtActivityManager.finishActivity()
            // is called.
            MsgDialogTip.showShort(aty, R.string.network_unavailable);
            ExtActivityManager.create().finishActivity();
        }
        
    }
    
      /**
       * Holds the four text views of one row so findViewById runs only when a row is first
       * inflated.
       */
      private static class ViewHolder {
          TextView name;
          TextView sex;
          TextView idcard;
          TextView mobile;
          
          
      }
      
      
      /**
       * Backs the list with contactslist, which stays null until setContactslist is called.
       */
      class ContactItemAdapter extends BaseAdapter{

          List<ContactsInfo> contactslist;
          
          public ContactItemAdapter(){
              
          }
          
          @Override
            public int getCount() {
                // A null or empty list counts as zero rows.
                return contactslist != null && contactslist.size() > 0 ? contactslist.size() : 0;
            }
    
            @Override
            public ContactsInfo getItem(int position) {
                // Returns null when there are no rows, otherwise the contact at position.
                return getCount() > 0 ? contactslist.get(position) : null;
            }
    
            @Override
            public long getItemId(int position) {
                return position;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
               View contactView = convertView;
                ViewHolder holder;
                // A null convertView means no row is being recycled, so a new row is inflated and
                // its holder stored as the tag; a recycled row reuses the holder from its tag.
                if(contactView==null){
                    contactView = getLayoutInflater().inflate(R.layout.am_normal_contacts_item,parent, false);
                          
                    ViewUtils.inject(this,contactView);
                    holder = new ViewHolder();
                    holder.name =(TextView)contactView.findViewById(R.id.contact_name_tv);
                    holder.sex =(TextView)contactView.findViewById(R.id.sex_tv);
                    holder.idcard =(TextView)contactView.findViewById(R.id.contacts_idcard_tv);
                    holder.mobile =(TextView)contactView.findViewById(R.id.contact_mobile_tv);
                    
                    contactView.setTag(holder);
                }else{
                    holder = (ViewHolder) contactView.getTag();
                }
                
                ContactsInfo info = getItem(position);
                holder.name.setText(info.name);
                holder.sex.setText(info.sex);
                holder.idcard.setText(info.idcard);
                holder.mobile.setText(info.mobile);
                return contactView;
            }
          
          
            
            /**
             * Only stores the list and does not notify observers, so it must be called before the
             * adapter is set on the list view, as onSuccess does.
             */
            public void setContactslist(List<ContactsInfo> contactslist) {
                this.contactslist = contactslist;
            }



            /**
             * Tells observers the current data is no longer valid.
             */
            public void refresh(){
                this.notifyDataSetInvalidated();
            }
          
      }
}
