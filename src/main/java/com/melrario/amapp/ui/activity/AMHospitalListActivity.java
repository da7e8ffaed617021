/*
 * Shows a paginated list of medical institutions for the city area saved in preferences, using an
 * XListView with pull-to-refresh and load-more. onRefresh and onLoadMore build a list of Integer
 * path parameters that depends on the "type" extra, and each run of GetHospitalTask turns them
 * into a GET URL, parses the JSON with Jackson and hands the result to finishGetData.
 * finishGetData owns the shared paging state: it replaces or extends hospitalist, updates
 * PAGE_NUM, PAGE_COUNT and the total count, and switches between the list and the empty-state
 * text. ItemAdapter draws rows from hospitalist, and a row tap opens AMHospitalInfoActivity. The
 * title opens an area chooser under request code 49, and a successful result triggers a fresh
 * load.
 */
package com.melrario.amapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.MedicalInstInfo;
import com.melrario.amapp.entity.MedicalInstListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * @Description: 机构列表界面
 */
@ContentView(R.layout.am_hospital_list_layout)
public class AMHospitalListActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.hospital_lstv)
	private XListView kjlistview;
	@ViewInject(R.id.hplist_back_tv)
	private TextView backtv;
	@ViewInject(R.id.city_area_name_title_tv)
	private TextView cityareaTv;
	@ViewInject(R.id.hospital_cnt_fmlayout)
	private FrameLayout hoscntFmlayout;
	@ViewInject(R.id.hospital_count_tv)
	private TextView hospitalcntv;
	@ViewInject(R.id.none_hospital_tv)
	private TextView nonehospitaltv;
	/**
	 * Built in onCreate, so it is null until then; getView passes it to every image load.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The request code 49 used here must match the case in onActivityResult, or the chosen area
	 * would never reload the list.
	 */
	@OnClick({ R.id.hplist_back_tv, R.id.city_area_name_title_tv })
	public void buttonOnClick(View v) {
		switch (v.getId()) {
		case R.id.hplist_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.city_area_name_title_tv:
			Intent intent = new Intent(aty, AMChooseCityAreaActivity.class);
			startActivityForResult(intent, 49);
			break;
		default:
			break;
		}
	}

	@OnItemClick(R.id.hospital_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the ViewHolder that getView bound to this row, so its fields describe the
		// entry that was last drawn into the view.
		ViewHolder vh = (ViewHolder) view.getTag();
		// Stays null unless setItemCallback was called, in which case this step is skipped.
		if (itemCallback != null) {
			itemCallback.selectlistItem(vh.text, vh.hospitalid);
		}
		// The detail screen gets every value from the row holder rather than from hospitalist, so
		// it shows exactly what the row displayed.
		Intent intent = new Intent();
		intent.setClass(aty, AMHospitalInfoActivity.class);
		intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, vh.hospitalid);
		intent.putExtra(AMConstant.AM_HOSPITAL_NAME_KEY, vh.text.getText().toString());
		intent.putExtra(AMConstant.AM_HOSPITAL_ADDRESS_KEY, vh.addressTv.getText().toString());
		intent.putExtra(AMConstant.AM_HOSPITAL_PHONE_KEY, vh.phoneTv.getText().toString());
		intent.putExtra(AMConstant.AM_HOSPITAL_WEBSITE_KEY, vh.website);
		intent.putExtra(AMConstant.AM_HOSPITAL_IMG_KEY, vh.imgurl);
		startActivity(intent);
	}

	/**
	 * Page 1 replaces this list and later pages are appended to it, both in finishGetData.
	 * ItemAdapter reads it directly, and a null list counts as zero rows.
	 */
	private List<MedicalInstInfo> hospitalist;
	private ItemAdapter itemAdaper = new ItemAdapter();

	@Override
	public void onStart() {
		super.onStart();
		// Fetches only when nothing is loaded yet, so coming back from the detail screen keeps the
		// current list and page.
		if (hospitalist == null || hospitalist.size() < 1) {
			onRefresh();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh() {
		// The area id is stored as a string with a default of "0" and goes through
		// Integer.parseInt below, so a non-numeric value would throw NumberFormatException.
		String areaid = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_ID_KEY, "0");
		if (SystemTool.checkNetworkAvailable(aty)) {
			GetHospitalTask task = new GetHospitalTask();
			// A refresh always starts again at page 1, so finishGetData will replace the list
			// rather than append to it.
			PAGE_NUM = 1;
			Integer[] param = null;
			int type = getIntent().getIntExtra("type", 0);
			// The page number is always the last parameter. For example, type 0 with area 12 sends
			// 0/0/0/12/0/1, types 1 to 3 send 0/12/1, and type 4 sends 12/1.
			switch (type) {
			case 0:
				param = new Integer[6];
				param[0] = 0;
				param[1] = 0;
				param[2] = 0;
				param[3] = Integer.parseInt(areaid);
				param[4] = 0;
				param[5] = PAGE_NUM;
				break;
			case 1:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 2:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 3:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 4:
				param = new Integer[2];
				param[0] = Integer.parseInt(areaid);
				param[1] = PAGE_NUM;
				break;
			default:
				break;
			}
			task.execute(param);
		} else {
			MsgDialogTip.showShort(aty, "网络故障请检查, 稍后再试");
			// No task is started here, so the header spinner has to be stopped directly.
			kjlistview.stopRefresh();
		}
	}

	/**
	 * Holds the server's totalpages, written by getDataInBackground and read by onLoadMore.
	 */
	private int PAGE_COUNT = 0;
	/**
	 * The lower limit for the rollback after a failed load-more.
	 */
	private final int START_PAGE = 1;
	private int PAGE_NUM = START_PAGE;

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadMore() {
		// With totalpages 3, pages 2 and 3 are fetched. After that PAGE_NUM is 3, which is not
		// below 3, so the footer is turned off.
		if (PAGE_NUM < PAGE_COUNT) {
			String areaid = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_ID_KEY, "0");
			// The page is advanced before the request. If the load fails, finishGetData steps it
			// back so the next attempt asks for the same page.
			PAGE_NUM++;
			Integer[] param = null;
			int type = getIntent().getIntExtra("type", 0);
			GetHospitalTask task = new GetHospitalTask();
			switch (type) {
			case 0:
				param = new Integer[6];
				param[0] = 0;
				param[1] = 0;
				param[2] = 0;
				param[3] = Integer.parseInt(areaid);
				param[4] = 0;
				param[5] = PAGE_NUM;
				break;
			case 1:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 2:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 3:
				param = new Integer[3];
				param[0] = 0;
				param[1] = Integer.parseInt(areaid);
				param[2] = PAGE_NUM;
				break;
			case 4:
				param = new Integer[2];
				param[0] = Integer.parseInt(areaid);
				param[1] = PAGE_NUM;
				break;
			default:
				break;
			}
			task.execute(param);
		} else {
			kjlistview.setPullLoadEnable(false);
		}
	}

	/**
	 * Set only through setItemCallback and told about each row tap before the detail screen opens.
	 */
	private SelectedItemCallback itemCallback;

	public static interface SelectedItemCallback {
		void selectlistItem(View itemview, int objectId);
	}

	public void setItemCallback(SelectedItemCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// onRefresh reads the area id from preferences and not from data, so only the title text
		// comes from the returned extra.
		case 49:
			if (resultCode == Activity.RESULT_OK) {
				String cityname = data.getStringExtra(AMConstant.AM_CITY_AREA_KEY);
				cityareaTv.setText(cityname);
				onRefresh();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// While loading, the row image shows default_image, and it falls back to
		// default_hospital_pic for an empty URI or a failed load. Images fade in over 1000 ms and
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_hospital_pic)
				.showImageOnFail(R.drawable.default_hospital_pic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(1000)).build();
		cityareaTv.setText(PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_KEY, "上海"));

		kjlistview.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more than one page.
		kjlistview.setPullLoadEnable(false);
		kjlistview.setXListViewListener(this);
		kjlistview.setRefreshTime(CommonUtils.formatDate(System.currentTimeMillis(), AMConstant.DATETIME_PATTERN));
	}

	class GetHospitalTask extends GetDataAsyncTask<Integer, MedicalInstListJson> {
		ProgressDialog mProgressDialog;

		public GetHospitalTask() {
			// Field initializers run before the constructor body, so the dataTaskHandler created
			// below is already non-null when it is handed to the base class.
			super.dataTaskHandler = dataTaskHandler;
		}

		@Override
		public void onPreExecute() {
			// The dialog can be cancelled, but the cancel listener does nothing and the request
			// keeps running. finishGetData dismisses the dialog if it is still showing.
			mProgressDialog = ProgressDialog.show(aty, "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		public void doOnException(Throwable result) {
		}

		DataTaskHandler<Integer, MedicalInstListJson> dataTaskHandler = new DataTaskHandler<Integer, MedicalInstListJson>() {
			@Override
			public MedicalInstListJson getDataInBackground(Integer... params) {
				String areaid = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_CITY_AREA_ID_KEY, "0");
				if (TextUtils.isEmpty(areaid)) {
				}
				int type = getIntent().getIntExtra("type", 0);
				// The type extra picks the base URL and each parameter is appended after a slash.
				// For example, type 4 with params 12 and 2 gives the base URL followed by "/12/2".
				StringBuilder sb = new StringBuilder(AMConstant.AM_MEDCAL_INST_LIST[type]);
				for (Integer param : params) {
					sb.append('/').append(param);
				}
				String url = sb.toString();
				String jsonstr = WebConnection.doGet(url);
				MedicalInstListJson listjson = null;
				try {
					listjson = objectmapper.readValue(jsonstr, MedicalInstListJson.class);
					// This runs on the background thread. If parsing fails, listjson stays null,
					// PAGE_COUNT keeps its old value, and finishGetData takes the failure branch.
					PAGE_COUNT = listjson.totalpages;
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
			public void finishGetData(MedicalInstListJson result) {
				if (result != null) {
					// A response is applied only if it is for the page that was last requested.
					if (PAGE_NUM == result.pagenum) {
						if (result.totalpages > 1) {
							kjlistview.setPullLoadEnable(true);
						} else {
							kjlistview.setPullLoadEnable(false);
						}

						// Page 1 sets the adapter again with the new list, while later pages only
						// notify the adapter that the data grew.
						if (PAGE_NUM == 1) {
							hospitalist = result.hospitalist;
							kjlistview.setAdapter(itemAdaper);
						} else {
							hospitalist.addAll(result.hospitalist);
							itemAdaper.notifyDataSetChanged();
						}

						hospitalcntv.setText(String.valueOf(result.totalcount));
					} else {
						// On a page mismatch the list is left unchanged and the server's page
						// number is taken, so the next load-more continues from that page.
						PAGE_NUM = result.pagenum;
						MsgDialogTip.showShort(aty, "页码不正确");
					}
					// Whatever happened with the paging, the list and the counter are shown only
					// when totalcount is positive. Otherwise the "none" text replaces them.
					if (result.totalcount > 0) {
						kjlistview.setVisibility(View.VISIBLE);
						hoscntFmlayout.setVisibility(View.VISIBLE);
						nonehospitaltv.setVisibility(View.GONE);
					} else {
						kjlistview.setVisibility(View.GONE);
						hoscntFmlayout.setVisibility(View.GONE);
						nonehospitaltv.setVisibility(View.VISIBLE);
					}
				} else {
					// A null result covers both a failed request and a failed parse.
					hospitalcntv.setText("0");
					hoscntFmlayout.setVisibility(View.VISIBLE);
					MsgDialogTip.showShort(aty, "网络故障请检查, 稍后再试");
					// A failed load-more asks for the same page next time.
					if (PAGE_NUM > START_PAGE) {
						PAGE_NUM--;
					}
				}
				// Both indicators are stopped because either a refresh or a load-more may have
				// started this task.
				kjlistview.stopRefresh();
				kjlistview.stopLoadMore();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		};

		/**
		 * These base-class overrides do nothing, and all the work is in the dataTaskHandler above.
		 */
		@Override
		public MedicalInstListJson getDataInBackground(Integer... params) {
			return null;
		}

		@Override
		public void finishGetData(MedicalInstListJson result) {
		}
	}

	class ItemAdapter extends BaseAdapter {
		int count;

		public ItemAdapter(int count) {
			this.count = count;
		}

		public ItemAdapter() {
		}

		@Override
		public int getCount() {
			// An empty or null list gives zero rows, so getItem returns null instead of indexing.
			return hospitalist != null ? hospitalist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (getCount() > 0) ? hospitalist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Each new row's child views are looked up once and kept in the tag, and recycled
				// rows reuse that holder.
				convertView = getLayoutInflater().inflate(R.layout.am_medical_ins_list_item, parent, false);
				holder = new ViewHolder();
				holder.text = ((TextView) convertView.findViewById(R.id.hospital_name_tv));
				holder.addressTv = ((TextView) convertView.findViewById(R.id.hospital_address));
				holder.phoneTv = ((TextView) convertView.findViewById(R.id.phone_tv));
				holder.image = ((ImageView) convertView.findViewById(R.id.hospital_imgv));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field of the holder is refreshed from the same list entry, so a recycled view
			// carries no id, URL or website from its previous row.
			holder.hospitalid = hospitalist.get(position % getCount()).id;
			holder.text.setText(hospitalist.get(position % getCount()).name);
			holder.addressTv.setText(hospitalist.get(position % getCount()).address);
			holder.phoneTv.setText(hospitalist.get(position % getCount()).tel);
			holder.website = hospitalist.get(position % getCount()).website;
			holder.postion = position % getCount();
			holder.imgurl = hospitalist.get(position % getCount()).img;
			// The photo URL comes from formatting BASE_HOSPITAL_PHOTO_PATH with the entry's img
			// value.
			imageLoader.displayImage(String.format(AMConstant.BASE_HOSPITAL_PHOTO_PATH, hospitalist.get(position % getCount()).img), holder.image, options,
					DefaultImageViewLoaderListener.getInstance());
			return convertView;
		}

		public void refresh() {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * A single mapper, used by every background fetch.
	 */
	private ObjectMapper objectmapper = new ObjectMapper();

	/**
	 * Caches a row's views together with the values that onListItemClick forwards to the detail
	 * screen.
	 */
	static private class ViewHolder {
		TextView text;
		int hospitalid;
		TextView addressTv;
		TextView phoneTv;
		ImageView image;
		String website;
		String imgurl;
		int postion;
	}
}
