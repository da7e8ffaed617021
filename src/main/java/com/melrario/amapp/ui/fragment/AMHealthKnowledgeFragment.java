/*
 * Shows a pull-to-refresh list of hospital names from a string-array resource. Tapping a row
 * passes that row's text view to an optional selection callback and then opens
 * AMFilterDepartmentFragment in the shared content container on the back stack. onCreateView loads
 * the names and configures the list, and onStart attaches an ItemAdapter sized to the name count.
 * onActivityCreated stores the activity that the click handlers and getView depend on.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AMHealthKnowledgeFragment extends Fragment implements XListView.IXListViewListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private SelectedItemCallback itemCallback;
	
	private FragmentActivity parentActivity;
	@ViewInject(R.id.hplist_back_tv)
	private TextView backtv;
	@ViewInject(R.id.hospital_lstv)
	private XListView kjlistview;
	private String[] hospitalnames;
	
	@OnItemClick(R.id.hospital_lstv)
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's ViewHolder, stored as its tag in getView, supplies the text view; the position
		// argument is not used.
		ViewHolder vh=(ViewHolder)view.getTag();
		
		// The callback is optional; without it the department screen still opens.
		if(itemCallback!=null){
			itemCallback.selectlistItem(vh.text);
		}
		
		FragmentManager fm=parentActivity.getSupportFragmentManager();
		AMFilterDepartmentFragment departmentfgmt=new AMFilterDepartmentFragment();
		fm.beginTransaction().replace(R.id.content_with_title_layout, departmentfgmt)
		.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	
	@OnClick(R.id.hplist_back_tv)
	public void buttonOnClick(View v){
		FragmentManager fm=parentActivity.getSupportFragmentManager();
		switch(v.getId()){
		case R.id.hplist_back_tv:
			fm.popBackStack();
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.am_hospital_list_layout, container, false);
		ViewUtils.inject(this, view);
		hospitalnames=getResources().getStringArray(R.array.hospital_test);
		
		// Pull-to-refresh is on and load-more is off, and the refresh-time label starts at the
		// current time.
		kjlistview.setPullRefreshEnable(true);
		kjlistview.setPullLoadEnable(false);
		kjlistview.setXListViewListener(this);
		kjlistview.setRefreshTime(CommonUtils.formatDate(System
				.currentTimeMillis(), AMConstant.DATETIME_PATTERN));
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// A new adapter on every start, sized to the names loaded in onCreateView.
		kjlistview.setAdapter(new ItemAdapter(hospitalnames.length));
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity=getActivity();
	}
	
	class ItemAdapter extends BaseAdapter{
		
		int count;
		/**
		 * count is the number of rows; the no-argument constructor leaves it 0, which gives an
		 * empty list.
		 */
		public ItemAdapter(int count){
			this.count=count;
		}
		
		public ItemAdapter(){}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; clicks reach the row through its ViewHolder tag
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled: a row is inflated and given a ViewHolder only when no convertView
			// is passed, otherwise the holder comes back from the tag.
			if (convertView == null) {
				view = parentActivity.getLayoutInflater().inflate(
						R.layout.am_medical_ins_list_item, parent, false);
				holder = new ViewHolder();

				holder.text = (TextView) view.findViewById(R.id.hospital_tv);
               
			
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// With count equal to the number of names, position%count is just position and stays
			// inside the array.
			holder.text.setText(hospitalnames[position%count]);
			
			return view;
		}
		
		public void refresh(){
			notifyDataSetInvalidated();
		}
	
	}

	@Override
	public void onRefresh() {
		// Refresh ends at once without reloading any data.
		kjlistview.stopRefresh();
		
	}
	@Override
	public void onLoadMore() {
		
	}
	
	private static class ViewHolder {
		TextView text;
		ImageView image;
	}
	
	public interface SelectedItemCallback{
		public void selectlistItem(View view);
	}
	
	/**
	 * onListItemClick reads the callback on each tap, so it can be set at any time before a row is
	 * tapped.
	 */
	public void setItemCallback(SelectedItemCallback itemCallback){
		this.itemCallback=itemCallback;
	}
	
	
}
