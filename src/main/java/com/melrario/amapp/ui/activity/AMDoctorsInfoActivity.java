/*
 * Shows one doctor's detail screen. Name, hospital, department and specialty come from the
 * launching Intent in onCreate, and onStart fetches the doctor's visit schedule over HTTP each
 * time the screen becomes visible. The JSON reply is parsed with Jackson into diagnoselist, which
 * VisitItemAdapter draws row by row with an availability badge. A radio group switches among three
 * panels, and the expand toggle swaps the list between an empty adapter and diagnoselist. Row taps
 * and badge taps both check a stored login flag first: logged-out users go to login, and logged-in
 * users reach the appointment screen only for an open slot with places left.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DiagnoseInfo;
import com.melrario.amapp.entity.DiagnoseListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.CircleImageView;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.ViewHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 医生详细信息界面
 * 
 */
@ContentView(R.layout.am_doctor_detail_new_aty)
public class AMDoctorsInfoActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.doctor_list_back_tv)
	private TextView backtv;
	@ViewInject(R.id.visit_lstv)
	private ListView kjlistview;
	@ViewInject(R.id.visits_expand_tv)
	private TextView visitsExpandtv;
	@ViewInject(R.id.visits_expand_imgv)
	private ImageView visitsExpandImgv;
	@ViewInject(R.id.doctor_name_tv)
	private TextView doctorNametv;
	@ViewInject(R.id.doctor_name_tv_title)
	private TextView doctorNameTtile;
	@ViewInject(R.id.favorite_doct_btn)
	private TextView favdoctbtn;

	@ViewInject(R.id.hospital_department_tv)
	private TextView doctordeptTv;
	@ViewInject(R.id.good_at_tv)
	private TextView goodatTv;

	@ViewInject(R.id.doctor_diagnose_layout)
	private FrameLayout doctorDiagnoseLayout;
	@ViewInject(R.id.doctor_detail_infotab_layout)
	private LinearLayout detailTablayout;
	@ViewInject(R.id.comment_infotab_layout)
	private LinearLayout commentinfotabLayout;

	@ViewInject(R.id.doctor_visit_info_lnlayout)
	private LinearLayout dvisitlnlayout;

	@ViewInject(R.id.doctor_head_imgv)
	private CircleImageView doctorheadImg;

	/**
	 * Built at the end of onCreate and read in onStart, which the lifecycle always runs after
	 * onCreate, so it is set by the time an image loads.
	 */
	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String[] doctornames;

	@ViewInject(R.id.doctor_goodat_tv)
	private TextView innergoodAt;

	@ViewInject(R.id.am_doctor_rdgroup)
	private RadioGroup detailRdgroup;

	@ViewInject(R.id.appointmented_number_tv)
	private TextView appointmentedNOtv;

	@ViewInject(R.id.none_dignose_list_tv)
	private TextView noneDignoselistTv;

	/**
	 * 上面出诊安排是否关闭标识属性
	 */
	private boolean flag = true;

	/**
	 * XUtils的Http的客户端
	 */
	private HttpUtils http = new HttpUtils();

	/**
	 * Jackson的Json转换对象
	 */
	ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 按钮点击事件处理
	 * 
	 * @param view
	 */
	@OnClick({ R.id.doctor_info_back_tv, R.id.visits_expand_tv })
	public void buttonOnClick(View view) {
		switch (view.getId()) {
		case R.id.doctor_info_back_tv:// 返回
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.visits_expand_tv:// 扩展
			HeaderViewListAdapter hdadapter = (HeaderViewListAdapter) kjlistview
					.getAdapter();
			// When flag is true the list is collapsed by giving it an empty adapter and turning
			// the arrow 180 degrees. Otherwise a fresh adapter over the latest diagnoselist brings
			// the rows back.
			if (flag) {
				kjlistview.setAdapter(new VisitItemAdapter(
						new ArrayList<DiagnoseInfo>()));
				ViewHelper.setRotation(visitsExpandImgv, 180f);
			} else {
				// If no reply has been parsed yet, diagnoselist is null and getCount gives zero
				// rows rather than failing.
				kjlistview.setAdapter(new VisitItemAdapter(diagnoselist));
				ViewHelper.setRotation(visitsExpandImgv, 0f);
			}
			// Flipping after the swap makes the next click do the opposite: the first click
			// collapses, the second expands.
			flag = !flag;
			break;

		case R.id.favorite_doct_btn:
			
			MsgDialogTip.showShort(aty, "click");

			break;

		default:
			break;
		}
	}

	/**
	 * Clears the bottom indicator from every tab, shows only the panel for the checked id, then
	 * draws the tab_bottom drawable under that tab's button.
	 */
	@OnRadioGroupCheckedChange(R.id.am_doctor_rdgroup)
	public void onCheckedChanged(final RadioGroup group, int checkedId) {
		Drawable bottomDrawable = getResources().getDrawable(
				R.drawable.tab_bottom);
		RadioButton childview = null;
		// The cast requires every child of the group to be a RadioButton.
		for (int i = 0; i < group.getChildCount(); i++) {
			childview = (RadioButton) group.getChildAt(i);
			childview.setCompoundDrawables(null, null, null, null);
		}
		// Children 0, 1 and 2 map to the detail, appointment and comment tabs. For any other id
		// childview keeps the last child from the loop, and that button gets the indicator.
		switch (checkedId) {
		case R.id.doctor_detail_rb:
			childview = (RadioButton) group.getChildAt(0);
			doctorDiagnoseLayout.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.VISIBLE);
			commentinfotabLayout.setVisibility(View.GONE);
			break;
		case R.id.appointment_rb:
			childview = (RadioButton) group.getChildAt(1);
			doctorDiagnoseLayout.setVisibility(View.VISIBLE);
			commentinfotabLayout.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.GONE);
			break;
		case R.id.comment_rb:
			childview = (RadioButton) group.getChildAt(2);
			doctorDiagnoseLayout.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.GONE);
			commentinfotabLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// A compound drawable is drawn only within its bounds, so they are set from the drawable's
		// minimum size before it is attached.
		bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(),
				bottomDrawable.getMinimumHeight());
		childview.setCompoundDrawables(null, null, null, bottomDrawable);
	}

	@OnItemClick(R.id.visit_lstv)
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Read on each tap, so a login completed in AMLoginActivity takes effect without
		// rebuilding the list.
		boolean islogin = PreferenceHelper.readBoolean(aty,
				AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
		if (islogin) {
			// The row's tag holds the ViewHolder with the schedule id, and the badge view's tag
			// holds the whole DiagnoseInfo, both set in getView.
			ViewHolder holder = (ViewHolder) view.getTag();
			Intent intent = new Intent();
			intent.setClass(aty, AMAppointDetailActivity.class);
			intent.putExtra("diagnoseid", holder.diagnoseid);
			DiagnoseInfo dginfo = (DiagnoseInfo) holder.appointmentdoctorBtn
					.getTag();
			// Only status 0 with at least one place opens AMAppointDetailActivity. Status 0 with
			// registerQty below 1 shows the unavailable tip, and any other status shows the
			// doctor_tingzhen tip.
			if (dginfo.diagnosedateStatus == 0) {
				if(dginfo.registerQty<1){
					MsgDialogTip.showShort(aty, R.string.number4doctor_unavailable);
				}else{
					startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
				}
				
			} else {
				MsgDialogTip.showShort(aty, R.string.doctor_tingzhen);
			}
		} else {
			// Login is started with its own request code, distinct from the one used for the
			// appointment screen.
			Intent intent = new Intent(aty, AMLoginActivity.class);
			startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_LOGINED);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set, so this precedes
		// ViewUtils.inject. That call sets the @ContentView layout and binds the @ViewInject
		// fields and event methods.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		String doctorname = getIntent().getStringExtra(AMConstant.AM_DOCTOR_NAME_KEY);
		doctorNametv.setText(doctorname);
		doctorNameTtile.setText(doctorname);
		String hospitalname = getIntent().getStringExtra(AMConstant.AM_DOCTOR_HOSPITAL_KEY);
		String departmentname = getIntent().getStringExtra(AMConstant.AM_DOCTOR_DEPARTMENT_KEY);
		String goodat = getIntent().getStringExtra(AMConstant.AM_DOCTOR_GOODAT_KEY);
		// A null extra shows as "null". "Hospital A" and "Cardiology"
		// give "Hospital A-Cardiology".
		doctordeptTv.setText(hospitalname + "-" + departmentname);
		goodatTv.setText(goodat);
		innergoodAt.setText(goodat);
		// Checking child 1 selects the appointment tab at start. check fires onCheckedChanged,
		// which shows the schedule panel and draws its indicator.
		RadioButton rb = (RadioButton) detailRdgroup.getChildAt(1);
		int checkedid = rb.getId();
		detailRdgroup.check(checkedid);
		visitsExpandImgv.setVisibility(View.GONE);
		// Loading, empty-URI and failed states all show the same placeholder photo. Images are
		// cached in memory and on disk and fade in over 1000 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_doctor_photo)
				.showImageForEmptyUri(R.drawable.icon_doctor_photo)
				.showImageOnFail(R.drawable.icon_doctor_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	/**
	 * Runs on every return to this screen, such as coming back from login or the appointment
	 * screen, so the schedule is fetched again and the list rebuilt.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Missing extras give 0 for the int ids and null for departmentid, and each value is
		// formatted into the URL as it is.
		int hospitalid = getIntent().getIntExtra("hospitalid", 0);
		String departmentid = getIntent().getStringExtra("departmentid");
		int doctorid = getIntent().getIntExtra("doctorid", 0);
		String headimgurl = getIntent().getStringExtra("headimgurl");
		imageLoader.displayImage(headimgurl, doctorheadImg, options,
				DefaultImageViewLoaderListener.getInstance());
		// The format string takes hospitalid, departmentid and doctorid in that order. The stored
		// user id is then appended as the userid query parameter.
		String url = String.format(
				AMConstant.GET_DOCTOR_SCHEDULING,
				hospitalid, departmentid, doctorid);
		// The dialog can be cancelled, and its cancel listener does nothing. Cancelling only hides
		// the dialog, and the request still runs and updates the list when it returns.
		final ProgressDialog mProgressDialog = ProgressDialog
				.show(aty, "加载中...", "获取数据中请稍等", true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {

							}
						});
		int userid = PreferenceHelper.readInt(aty,
				AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
		url += "?userid=" + userid;
		// xUtils delivers these callbacks on the main thread, so they can touch views directly.
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {
						// On failure only the dialog goes away, and whatever list was shown before
						// stays.
						dismissDialog(mProgressDialog);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonstr = responseInfo.result;
						try {
							// Jackson maps the whole body onto DiagnoseListJson, and any JSON or
							// I/O problem lands in one of the catch blocks below.
							DiagnoseListJson docjson = objectMapper.readValue(
									jsonstr, DiagnoseListJson.class);
							if (docjson != null) {
								AMDoctorsInfoActivity.this.diagnoselist = docjson
										.getDiagnosedate();
								// A null or empty list shows the "none" text and hides the list.
								// On a parse error neither view changes, the previous list stays
								// and an error tip is shown.
								if (diagnoselist != null
										&& diagnoselist.size() > 0) {
									kjlistview.setAdapter(new VisitItemAdapter(
											diagnoselist));
									noneDignoselistTv.setVisibility(View.GONE);
									kjlistview.setVisibility(View.VISIBLE);
								} else {
									noneDignoselistTv
											.setVisibility(View.VISIBLE);
									kjlistview.setVisibility(View.GONE);
								}
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
						} catch (JsonMappingException e) {
							e.printStackTrace();
							MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
						} catch (IOException e) {
							e.printStackTrace();
							MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
						}

						// Reached after both the parsed and the error paths, because none of the
						// catch blocks returns.
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Holds the schedule from the last parsed reply and is shared by onStart and the expand
	 * toggle. It is null until the first reply arrives.
	 */
	List<DiagnoseInfo> diagnoselist;

	class VisitItemAdapter extends BaseAdapter {

		List<DiagnoseInfo> diagnoselist;

		String[] array;

		public VisitItemAdapter() {

		}

		public VisitItemAdapter(String[] array) {
			this.array = array;
		}

		public VisitItemAdapter(List<DiagnoseInfo> diagnoselist) {
			this.diagnoselist = diagnoselist;
		}

		@Override
		public int getCount() {
			// A null list, as with the no-arg or array constructors, gives zero rows.
			return diagnoselist != null ? diagnoselist.size() : 0;
		}

		@Override
		public DiagnoseInfo getItem(int position) {
			// Returns null only for an empty list, where getCount is 0 and getView is not asked
			// for any row.
			return (diagnoselist!=null&&diagnoselist.size()>0)? diagnoselist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@ViewInject(R.id.appointment_count_status_tv)
		private TextView appointmentStatusTv;

		@ViewInject(R.id.appointment_doctor_btn)
		private TextView appointmentdoctorBtn;

		@ViewInject(R.id.appointment_doctor_imgv)
		private ImageView appointmentImgv;

		@ViewInject(R.id.am_pm_tv)
		private TextView ampmTv;

		@ViewInject(R.id.visit_date_tv)
		private TextView visitordateTv;

		@ViewInject(R.id.week_of_day_tv)
		private TextView weekdayTv;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.am_doctor_visits_item, parent, false);
				// Fills the adapter's fields from this row's views and binds onbuttonclick to this
				// row's badge button.
				ViewUtils.inject(this, view);
				holder = new ViewHolder();
				holder.visitordateTv = this.visitordateTv;
				holder.weekdayTv = this.weekdayTv;
				holder.ampmTv = this.ampmTv;
				holder.appointmentStatusTv = this.appointmentStatusTv;
				holder.appointmentdoctorBtn = this.appointmentdoctorBtn;
				holder.appointmentImgv = this.appointmentImgv;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every field of a recycled row is rewritten here, so no values carry over from the
			// row's earlier position.
			DiagnoseInfo dinfo = getItem(position);
			formatStatus(holder.appointmentdoctorBtn, dinfo);
			holder.diagnoseid = dinfo.id;
			holder.ampmTv.setText(dinfo.dayTimeName);
			holder.weekdayTv.setText(dinfo.weekDayName);
			holder.visitordateTv.setText(dinfo.diagnoseDate);
			// dayTime below 2 uses am_color and any other value uses pm_color: 1 gives am_color, 2
			// gives pm_color.
			holder.ampmTv
					.setTextColor(dinfo.dayTime < 2 ? getResources().getColor(
							R.color.am_color) : getResources().getColor(
							R.color.pm_color));
			// This tag is how onbuttonclick and onListItemClick get back the row's DiagnoseInfo.
			holder.appointmentdoctorBtn.setTag(dinfo);
			return view;
		}

		/**
		 * Status 0 with registerQty 3 shows "可约" on green, and status 0 with 0 shows "约满" on gray.
		 * Any other status below 4, negatives included, shows "停诊", and 4 or more leaves the text
		 * blank. Every case except the first gets the gray background.
		 */
		void formatStatus(TextView tv, DiagnoseInfo dinfo) {
			if (dinfo.diagnosedateStatus == 0) {
				if (dinfo.registerQty > 0) {
					tv.setText("可约");
					tv.setBackgroundResource(R.drawable.green_round_bg);
				} else {
					tv.setText("约满");
					tv.setBackgroundResource(R.drawable.gray_round_bg);
				}
			} else {
				tv.setText(dinfo.diagnosedateStatus < 4 ? "停诊" : "");
				tv.setBackgroundResource(R.drawable.gray_round_bg);
			}

		}

		/**
		 * Tells the attached list that its current data is no longer valid.
		 */
		public void refresh() {
			this.notifyDataSetInvalidated();
		}

		/**
		 * Uses the same login, status and quantity checks as onListItemClick, but reads the slot
		 * from the clicked button's own tag.
		 */
		@OnClick(R.id.appointment_doctor_btn)
		public void onbuttonclick(View view) {
			boolean islogin = PreferenceHelper.readBoolean(aty,
					AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
			if (islogin) {
				DiagnoseInfo dginfo = (DiagnoseInfo) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putInt("hospitalId", dginfo.hospitalId);
				bundle.putInt("doctorid", dginfo.doctorId);
				bundle.putInt("diagnoseid", dginfo.id);
				bundle.putInt("divisionId", dginfo.divisionId);
				bundle.putInt("weekDay", dginfo.weekDay);
				bundle.putString("date", dginfo.diagnoseDate);
				bundle.putString("weekDayName", dginfo.weekDayName);
				bundle.putInt("dayTime", dginfo.dayTime);
				bundle.putInt("regtime", dginfo.isRegtime);
				bundle.putString("doctorIdName", dginfo.doctorIdName);
				bundle.putString("dayTimeName", dginfo.dayTimeName);
				// An empty or null type name is stored as "". The price goes in only when present,
				// converted with floatValue.
				bundle.putString(
						"diagnoseTypeName",
						TextUtils.isEmpty(dginfo.diagnoseTypeName) ? ""
								: dginfo.diagnoseTypeName);
				if (dginfo.price != null) {
					bundle.putFloat("price", dginfo.price.floatValue());
				}
				// Hospital and department come from the activity's launching Intent, not from the
				// slot.
				String hospitalname = getIntent()
						.getStringExtra(AMConstant.AM_DOCTOR_HOSPITAL_KEY);
				String departmentname = getIntent().getStringExtra(
						AMConstant.AM_DOCTOR_DEPARTMENT_KEY);
				bundle.putString(AMConstant.AM_DOCTOR_HOSPITAL_KEY, hospitalname);
				bundle.putString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY, departmentname);
				if (dginfo.diagnosedateStatus == 0) {
					if(dginfo.registerQty<1){
						MsgDialogTip.showShort(aty, R.string.number4doctor_unavailable);
					}else{
						Intent intent = new Intent();
						intent.setClass(aty, AMAppointDetailActivity.class);
						intent.putExtra("diagnoseid", dginfo.id);
						startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
					}
					
				} else {
					MsgDialogTip.showShort(aty, R.string.doctor_tingzhen);
				}
			} else {
				Intent intent = new Intent(aty, AMLoginActivity.class);
				startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_LOGINED);
			}
		}
	}

	/**
	 * Holds one row's views and its schedule id and is kept as the row view's tag. As a static
	 * class it holds no reference to the activity.
	 */
	private static class ViewHolder {
		TextView visitordateTv;
		TextView weekdayTv;
		TextView ampmTv;
		TextView appointmentStatusTv;
		TextView appointmentdoctorBtn;
		ImageView appointmentImgv;
		int diagnoseid;
	}

	/**
	 * The pull-to-refresh and load-more callbacks do nothing. The schedule is reloaded only in
	 * onStart.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
