/*
 * A two-level area picker. The first list is built from a province JSON string resource. Tapping a
 * province fills the second list, and only id "1" has districts, loaded from another JSON resource
 * and pre-marked from the stored choice. Picking a second-level item stores its id and name in
 * preferences, returns them as the result and finishes. The back button returns RESULT_CANCELED.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.DistrictInfoJson;
import com.melrario.amapp.entity.ProvinceInfoJson;
import com.melrario.amapp.ui.adapter.AMLevel1FilterAdapter2;
import com.melrario.amapp.ui.adapter.AMLevel2FilterAdapter2;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_choose_city_area)
public class AMChooseCityAreaActivity extends BaseActivity implements AMLevel1FilterAdapter2.OnItemClickListener, AMLevel2FilterAdapter2.OnItemSelectedListener{

	@ViewInject(R.id.lv1_lstv)
	private ListView lv1cityListView;
	@ViewInject(R.id.lv2_lstv)
	private ListView lv2cityListView;
	@ViewInject(R.id.choose_area_back_tv)
	private TextView backtv;
	ObjectMapper objectMapper = new ObjectMapper();
	
	@OnClick({R.id.choose_area_back_tv})
	private void buttonClick(View view) {
		switch (view.getId()) {
		case R.id.choose_area_back_tv:	
			setResult(RESULT_CANCELED);
			ExtActivityManager.create().finishActivity(aty);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// The list starts empty, so if parsing fails the adapter still gets an empty list instead
		// of null.
		List<? extends AMListItem> list = new ArrayList<AMListItem>();
		String jsonstr = 
				getString(com.melrario.amapp.R.string.provoice_json_str0);
		try {
			ProvinceInfoJson pjson = objectMapper.readValue(jsonstr, ProvinceInfoJson.class);
			list = pjson.getProvincelst();			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The raw List cast lets the wildcard-typed list be passed to the adapter constructor.
		AMLevel1FilterAdapter2 adapter1 = new AMLevel1FilterAdapter2(aty, R.layout.am_lv1_list_item, (List) list);
		lv1cityListView.setAdapter(adapter1);	
		adapter1.setmItemClickListener(this);
		// select the first province so the second-level list gets filled
		lv1cityListView.getAdapter().getView(0 , null , null).performClick();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onItemClick(View view, int position, String id, String name) {
		List<? extends AMListItem> list = new ArrayList<AMListItem>();
		// Only the province with id "1" loads districts; any other id gets an adapter over the
		// empty list, so the second column shows nothing.
		if("1".equals(id)) {
			String json = getResources().getString(R.string.area_json_str);
			try {
				DistrictInfoJson djson = objectMapper.readValue(json, DistrictInfoJson.class);
				list = djson.syscitylist;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(aty, R.layout.am_lv2_list_item, (List) list);
			// "0" is the default when nothing was stored and means no area restriction, so the
			// "不限" entry is marked. Otherwise the stored area name is marked, and "不限" is also the
			// fallback name.
			String selectedid = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_ID_KEY, "0");
			if("0".equals(selectedid)) {
				adapter2.setSelectedtext("不限");
			} else {
				String areaname = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_KEY, "不限");
				adapter2.setSelectedtext(areaname);
			}
			lv2cityListView.setAdapter(adapter2);
			adapter2.setItemSelectedListener(this);
		} else {
			AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(aty, R.layout.am_lv2_list_item, (List) list);
			lv2cityListView.setAdapter(adapter2);
			adapter2.setItemSelectedListener(this);
		}
		
		
	}
	@Override
	public void onItemSelected(View view, int position, String id, String name) {
		Intent intent = new Intent();
		intent.putExtra(AMConstant.AM_CITY_AREA_ID_KEY, id);
		// Id "0" stores and returns the fixed name "上海" instead of the row's name. Any other id
		// uses the row's name.
		if("0".equals(id)) {
			intent.putExtra(AMConstant.AM_CITY_AREA_KEY, "上海");
			PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_KEY, "上海");
		} else {
			intent.putExtra(AMConstant.AM_CITY_AREA_KEY, name);
			PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_KEY,name);
		}
		// The id is written after the name, so both keys stay in step for the next time
		// onItemClick reads them.
		PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_ID_KEY, id);
		
		// The caller receives both the id and the name under the same keys that were written to
		// preferences.
		setResult(RESULT_OK,intent);
		ExtActivityManager.create().finishActivity(aty);
	}


}
