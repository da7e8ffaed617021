/*
 * Lists the user's consultations in a pull-to-refresh XListView, split into two tabs by a
 * RadioGroup. onStart triggers onRefresh, which reads the stored user id and runs
 * GetAdvisoryListTask. The task's handler downloads and parses the list, then sorts the records
 * into beforeconsultlist (type 2) and remotelist (type 1) and binds whichever list the checked
 * radio button selects. Switching tabs rebinds the adapter to the other list without a new
 * request, and tapping a row opens AMMyAdvisoryInfoFragment with that row's id. The bottom tab
 * fragment is hidden while this fragment is resumed and shown again on detach.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.Advisory;
import com.melrario.amapp.entity.AdvisoryListJson;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Implements IXListViewListener so the list's pull gestures call onRefresh and onLoadMore.
 */
public class AMMyAdvisoryListFragment extends Fragment implements KeyboardLayout.onKybdsChangeListener, XListView.IXListViewListener{

	/**
	 * Set in onActivityCreated; onRefresh and the adapter's inflation read it, and onStart's
	 * refresh runs after onActivityCreated.
	 */
	private AMHMainActivity parentActivity;

	@ViewInject(R.id.my_advisory_lstv)
	private XListView advisorylstv;
	@ViewInject(R.id.listv_head_lnlayout)
	private LinearLayout headlnlayout;
	@ViewInject(R.id.advisory_type_gdg)
	private RadioGroup typeRadioGroup;
	@ViewInject(R.id.none_data_layout)
	private FrameLayout nonedatafmlayout;
	/**
	 * Shared by the background parse in GetAdvisoryListTask.
	 */
	private ObjectMapper objectmapper = new ObjectMapper();
	/**
	 * Both lists are owned by the fragment, and each refresh clears and refills them. The adapter
	 * keeps a reference to one of them rather than a copy, so clearing a list changes what the
	 * adapter sees until notifyDataSetChanged runs.
	 */
	private List<Advisory> remotelist = new ArrayList<Advisory>();
	private List<Advisory> beforeconsultlist = new ArrayList<Advisory>();
	/**
	 * Tag stored on each row view: the three text views bound at inflation plus the record id read
	 * by onListItemClick.
	 */
	private static class ViewHolder {
		TextView patientsTv;
		int id;
		TextView advisoryTimeTv;
		TextView statustv;
	}
	
	@OnClick({R.id.my_advisorylist_back_tv})
	private void buttonOnclick(View view){
		switch( view.getId() ){
			
			case R.id.my_advisorylist_back_tv:
			{
				FragmentManager fm = this.getFragmentManager();
				fm.popBackStack();
				break;
			}
		}		
	}
    @OnRadioGroupCheckedChange(R.id.advisory_type_gdg)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	RadioButton btn1 = (RadioButton) group.getChildAt(0);
    	RadioButton btn2 = (RadioButton) group.getChildAt(1);
		HeaderViewListAdapter headvlistAdapter = (HeaderViewListAdapter)advisorylstv.getAdapter();
		MyAdvisoryItemAdapter wrappedAdapter = (MyAdvisoryItemAdapter) headvlistAdapter.getWrappedAdapter();
    	if(btn1.isChecked()){
    		setAdvisoryAdapter(advisorylstv,beforeconsultlist);
    	}else if(btn2.isChecked()){
    		setAdvisoryAdapter(advisorylstv,remotelist);
    	}
    }
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_advisory_list, container,false);
		ViewUtils.inject(this, view);
		advisorylstv.setXListViewListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(
			@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (AMHMainActivity) getActivity();
		// setAdvisoryAdapter expects getAdapter() to return a HeaderViewListAdapter wrapping this
		// adapter, so the adapter is set before the first radio button is checked.
		advisorylstv.setAdapter(new MyAdvisoryItemAdapter());	
		// Only pull-to-refresh is enabled; load-more stays off and onLoadMore is empty.
		advisorylstv.setPullLoadEnable(false);
		advisorylstv.setPullRefreshEnable(true);
		// Checking the first button makes the type-2 list the default tab.
		RadioButton button = (RadioButton) typeRadioGroup.getChildAt(0);
		button.setChecked(true);
	}
	
	@OnItemClick(R.id.my_advisory_lstv)
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id){
		// Takes the id from the row's ViewHolder, written by getView, rather than mapping a
		// position that also counts the list header.
		ViewHolder vh = (ViewHolder)view.getTag();
		FragmentManager fm = this.getFragmentManager();
		Bundle bundle = new Bundle();
		AMMyAdvisoryInfoFragment advisoryInfofmt = new AMMyAdvisoryInfoFragment();
		bundle.putInt("id",vh.id);
		advisoryInfofmt.setArguments(bundle);
		// Replacing with addToBackStack lets the detail fragment's back label pop back here. On
		// return this list's view is recreated and onStart refreshes again.
		fm.beginTransaction().replace(R.id.content_with_title_layout,advisoryInfofmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		
	}
	@Override
	public void onStart(){

		super.onStart();

		// Refreshes on every start, so the list is requested again each time the fragment becomes
		// visible, including after returning from the detail screen.
		this.onRefresh();

	}
	@Override
    public void onResume() {
 
        super.onResume();
        // Hides the bottom tab bar whenever this fragment resumes; onDetach shows it again.
        showBottom(false);
        
    }
    @Override
    public void onKeyBoardStateChange(int statu) {
        // -3 hides the bottom tab fragment and -2 shows it; other codes are ignored.
        switch (statu) {    
			case -3:
                showBottom(false);
				break;
			case -2:
                showBottom(true);
				break;
        }
    }
    /**
     * Skips the transaction when the tab fragment is already in the requested state;
     * commitAllowingStateLoss allows the commit after state has been saved.
     */
    private void showBottom(boolean visible){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if(tabfmgt != null){
			if(visible){
				if(tabfmgt.isHidden())
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
			}else{
				if(tabfmgt.isVisible())
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
			}
		}
    }
    /**
     * Returns the current pixel height of the bottom tab fragment's view, which must exist.
     */
    public int getBottomHeight(){
    	FragmentManager fm = this.getFragmentManager();
    	Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight();
    }
    @Override
	public void onRefresh() {
    	// Load-more is turned off again before each refresh.
    	advisorylstv.setPullLoadEnable(false);
    	GetAdvisoryListTask task = new GetAdvisoryListTask();
    	// Reads the saved user id from AM_SETTING_FILE. The task receives it as a string plus the
    	// fixed "3", which fill the two placeholders of AM_ADVISORY_LIST in that order.
    	int userid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
    	task.execute(userid+"","3");
	}
	@Override
	public void onLoadMore() {
	
	}
	 class MyAdvisoryItemAdapter extends BaseAdapter{
		 
		@ViewInject(R.id.patients_tv)
		private TextView patientsTv;
		@ViewInject(R.id.advisory_time_tv)
		private TextView advisoryTimeTv;
		@ViewInject(R.id.advisory_status_tv)
		private TextView statustv;
		private List<Advisory> advsorylist;
		@Override
		public int getCount() {
			// Zero rows until setAdvsorylist supplies a list.
			return advsorylist != null ? advsorylist.size() : 0;
		}

		@Override
		public Advisory getItem(int i) {
			// Returns null when the list is missing or empty; otherwise it indexes directly, so i
			// must be below getCount().
			return (advsorylist != null && advsorylist.size() > 0) ? advsorylist.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// Only new rows are inflated and injected; recycled rows reuse the ViewHolder in their
			// tag.
			if (view == null) {
				view = parentActivity.getLayoutInflater().inflate(
						R.layout.am_my_advisory_item, viewGroup, false);
				ViewUtils.inject(this, view);
				ViewHolder holder = new ViewHolder();
				holder.patientsTv = patientsTv;
				holder.advisoryTimeTv = advisoryTimeTv;
				holder.statustv = statustv;
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			Advisory advisory = getItem(i);
			// Each bind rewrites the id, so a recycled row carries the id of the record it now
			// shows.
			holder.id = advisory.id;
			// Blank names fall back to a placeholder label.
			holder.patientsTv.setText(TextUtils.isEmpty(advisory.name) ? "未知用户" : advisory.name);
			holder.advisoryTimeTv.setText(advisory.date);
			holder.statustv.setText(advisory.statusname);
			return view;
		}
		/**
		 * Stores the reference, not a copy; the caller must then call notifyDataSetChanged, as
		 * setAdvisoryAdapter does.
		 */
		public void setAdvsorylist(List<Advisory> advsorylist) {
			this.advsorylist = advsorylist;
			
		}
	}
	 /**
	  * The constructor installs dataTaskHandler into the base class. The download and UI update
	  * live in that handler, while the task's own getDataInBackground and finishGetData overrides
	  * do nothing.
	  */
	 class GetAdvisoryListTask extends GetDataAsyncTask<String, AdvisoryListJson>{
		 /**
		  * Created in onPreExecute and dismissed at the end of the handler's finishGetData.
		  */
		 ProgressDialog mProgressDialog; 
		 DataTaskHandler<String, AdvisoryListJson> dataTaskHandler = new DataTaskHandler<String, AdvisoryListJson>(){
				@Override
				public AdvisoryListJson getDataInBackground(String ... params) {
					String areaid = PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE,AMConstant.AM_CITY_AREA_ID_KEY,"0");
					if(TextUtils.isEmpty(areaid)){
					}
					// params[0] is the user id and params[1] the fixed value passed by onRefresh,
					// in that order.
					String url = String.format(AMConstant.AM_ADVISORY_LIST,params[0],params[1]);
					String jsonstr = WebConnection.doGet(url);
					AdvisoryListJson listjson = null;
					try {
						// A parse or I/O failure is only printed and leaves listjson null, which
						// finishGetData treats as no data.
						listjson = objectmapper.readValue(jsonstr, AdvisoryListJson.class);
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
				public void finishGetData(AdvisoryListJson result) {

					// Emptying both lists first keeps repeated refreshes from piling up
					// duplicates; because this also runs on failure, a failed refresh leaves both
					// tabs empty.
					beforeconsultlist.clear();
					remotelist.clear();
					// Only a result code of 1 counts as success. A null result or any other code
					// shows the empty-data layout and hides the list and its header.
					if(result != null && 1 == result.getResult()){
						List<Advisory> templist = result.getAdvisorylist();
						// type 2: consultations before visiting, type 1: remote consultations
						for(int i = 0;i < templist.size();i++){
							Advisory advisory = templist.get(i);
							// Records of any other type are dropped; for example, types [2, 1, 2,
							// 3] give two rows in the first tab and one in the second, and the 3
							// is skipped.
							if(2 == advisory.type)
								beforeconsultlist.add(advisory);
							else if(1 == advisory.type)
								remotelist.add(advisory);
						}
						RadioButton rbt1 = (RadioButton) typeRadioGroup.getChildAt(0);
						RadioButton rbt2 = (RadioButton) typeRadioGroup.getChildAt(1);
						// Rebinds whichever tab is checked, so the visible tab shows the fresh
						// data.
						if(rbt1.isChecked()){
							setAdvisoryAdapter(advisorylstv,beforeconsultlist);
						}else if(rbt2.isChecked()){
							setAdvisoryAdapter(advisorylstv,remotelist);
						}
						nonedatafmlayout.setVisibility(View.GONE);
						advisorylstv.setVisibility(View.VISIBLE);
						headlnlayout.setVisibility(View.VISIBLE);
					}else{
						nonedatafmlayout.setVisibility(View.VISIBLE);
						advisorylstv.setVisibility(View.GONE);
						headlnlayout.setVisibility(View.GONE);
					}
					
					// Runs on both paths, closing the pull-to-refresh header and the loading
					// dialog.
					advisorylstv.stopRefresh();
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}

				}
			};
		 public GetAdvisoryListTask() {
		        super.dataTaskHandler = dataTaskHandler;
		    }
			@Override
			public void doOnException(Throwable result) {
	        }
			@Override
			public AdvisoryListJson getDataInBackground(String... params) {
				return null;
			}
			@Override
			public void finishGetData(AdvisoryListJson result) {
			}
			@Override
			public void onPreExecute(){
	        	// The two true flags make the dialog indeterminate and cancelable; cancelling it
	        	// calls cancel(true) on this task.
	        	mProgressDialog = ProgressDialog.show(parentActivity,"加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {

	                @Override
	                public void onCancel(DialogInterface dialogInterface) {
	                    cancel(true);
	                }
	            });
	        }
	 }
	/**
	 * If the HeaderViewListAdapter wraps no adapter, a new one is created and set. Otherwise the
	 * wrapped adapter is pointed at list and told to redraw.
	 */
	public void setAdvisoryAdapter(ListView listv,List<Advisory> list){
		HeaderViewListAdapter headvlistAdapter = (HeaderViewListAdapter)listv.getAdapter();
		MyAdvisoryItemAdapter adapter= (MyAdvisoryItemAdapter)headvlistAdapter.getWrappedAdapter();
		if(adapter == null){
			adapter = new MyAdvisoryItemAdapter();
			adapter.setAdvsorylist(list);
			listv.setAdapter(adapter);
		}else{
			adapter.setAdvsorylist(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the bottom tab bar that onResume hid, once this fragment leaves its activity.
		showBottom(true);
	}
}
