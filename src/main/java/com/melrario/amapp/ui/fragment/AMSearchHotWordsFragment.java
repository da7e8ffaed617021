/*
 * Runs a search screen: while the box holds text, each edit fetches hospital, doctor and
 * department suggestions from the searchby endpoint, and when it is empty the list shows history
 * lines from hotword.txt, newest first. Both sources fill the one items list, and each refresh
 * sets the same WordItemAdapter on the ListView again. Tapping a row adds "id:name" to the history
 * file if that exact line is not already there; both tapping and the keyboard action open the
 * hospital and department search activity with the keyword. The bottom tab fragment is hidden on
 * resume and shown again on cancel.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.DepartmentBySearch;
import com.melrario.amapp.entity.DoctorBySearch;
import com.melrario.amapp.entity.HospitalBySearch;
import com.melrario.amapp.entity.SearchWordTipsJson;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMSearchHospitalDepartmentActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This fragment provide a layout about searching hot word
 * */
public class AMSearchHotWordsFragment extends Fragment {

	@ViewInject(R.id.keywords_lstv)
	private ListView wordlstv;
	@ViewInject(R.id.search_words_edt)
	private EditText inputwdEdt;
	@ViewInject(R.id.clear_close_imgv)
	private ImageView clearImgv;
	private String[] favoriteArray;

	/**
	 * One HttpUtils instance sends every suggestion request.
	 */
	private HttpUtils httputil = new HttpUtils();
	private ObjectMapper objectMapper = new ObjectMapper();

	private FragmentActivity parentActivity;
	private List<HospitalBySearch> hospitalist = new ArrayList<HospitalBySearch>();
	private List<DoctorBySearch> doctorlist = new ArrayList<DoctorBySearch>();
	private List<DepartmentBySearch> departmentlist = new ArrayList<DepartmentBySearch>();
	/**
	 * Reads the items list directly, so a new setAdapter call shows whatever items holds at that
	 * moment.
	 */
	WordItemAdapter adapter = new WordItemAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_hotwords_search, container,
				false);
		ViewUtils.inject(this, view);
		// The listeners are attached after inject, because the EditText field is null until then.
		inputwdEdt.addTextChangedListener(tw);
		inputwdEdt.setOnEditorActionListener(edActionListener);
		return view;
	}

	/**
	 * 搜索框事件监听 如果输入不为空 则显示搜索到的 结果 如果为空 显示历史记录列表
	 * */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Holds the most recently parsed suggestion response.
		SearchWordTipsJson wordlistjson;
		String url = AMConstant.WS_PATH + "/api/searchby";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Captured by the callback below and compared with the box's text when the response
			// arrives.
			String word = s.toString();
			// Every non-empty edit sends its own GET. Responses can arrive out of order; only the
			// one for the word still in the box fills the list.
			if (!TextUtils.isEmpty(word)) {
				// For input abc the request becomes url?keyword=abc.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("keyword", word);

				httputil.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception, String msg) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (!word.equals(inputwdEdt.getText().toString())) {
									return;
								}
								String jsonstr = responseInfo.result;
								try {
									wordlistjson = objectMapper
											.readValue(jsonstr,
													SearchWordTipsJson.class);
									wordlistjson.getResult();
									hospitalist.clear();
									doctorlist.clear();
									departmentlist.clear();
									// Rows appear in this order: hospitals, then doctors, then
									// divisions.
									items.clear(); //初始化列表
									items.addAll(wordlistjson.hospitallist);
									items.addAll(wordlistjson.doctorlist);
									items.addAll(wordlistjson.divisionlist);
									
								} catch (JsonParseException e) {
									// After each return, the finally block still runs; if
									// readValue throws, items is unchanged and the old rows are
									// shown again.
									e.printStackTrace();
									return;
								} catch (JsonMappingException e) {
									e.printStackTrace();
									return;
								} catch (IOException e) {
									e.printStackTrace();
									return;
								} finally {
									// Rebinds the adapter after a parse, whether it succeeded or
									// failed.
									wordlstv.setAdapter(adapter);
								}

							}
						});
			} else {
				// An empty box, including after the clear button, shows the history list instead.
				showhistory();
			}
		}
	};

	/**
	 * 监听搜索框 输入 回车 按鈕
	 * */
	TextView.OnEditorActionListener edActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Search, Done and IME_NULL, which a hardware Enter key sends, all start the search.
			if (EditorInfo.IME_ACTION_SEARCH == actionId
					|| EditorInfo.IME_ACTION_DONE == actionId
					|| actionId == EditorInfo.IME_NULL) {
				MsgDialogTip.showShort(parentActivity,
						v.getText().toString());
				String searchword = inputwdEdt.getText().toString();
				// An empty box shows a prompt tip instead of opening the search.
				if (!TextUtils.isEmpty(searchword)) {
					Intent intent = new Intent();
					intent.setClass(parentActivity,
							AMSearchHospitalDepartmentActivity.class);
					intent.putExtra(AMConstant.AM_SEARCH_KEYWORD, inputwdEdt.getText()
							.toString());
					// Started on the activity, so its onActivityResult receives the result under
					// this request code.
					parentActivity.startActivityForResult(intent,
							AMConstant.AM_INTENT_APPOINTMENT_SEARCH);
				} else {
					MsgDialogTip.showShort(parentActivity, "请输入需要查询内容");
				}
			}
			// Returns true for every action, so the editor consumes each one, including those not
			// handled above.
			return true;
		}
	};

	/**
	 * Shared by the suggestion callback and showhistory; each clears it before refilling it.
	 */
	List<AMListItem> items = new ArrayList<AMListItem>();

	/**
	 * Keeps the row's text view and the id of the item last bound to it, so onListItemClick can
	 * read both through the view's tag.
	 */
	private static class ViewHolder {
		TextView text;
		String id;
	}

	class WordItemAdapter extends BaseAdapter {
		public WordItemAdapter() {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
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
			// A recycled row reuses its holder, and only new rows are inflated.
			if (null == convertView) {
				view = parentActivity.getLayoutInflater().inflate(
						R.layout.am_search_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.search_word_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Positions handed in are below the count, so the modulo returns the position itself;
			// for example 3 % 5 = 3.
			holder.text.setText(items.get(position % getCount()).getName());
			holder.id = items.get(position % getCount()).getId();
			return view;
		}

		/**
		 * Tells the list its data is no longer valid.
		 */
		public void refresh() {
			notifyDataSetInvalidated();
		}

	}

	@OnItemClick(R.id.keywords_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File historyfile = new File(parentActivity.getFilesDir(),
				"hotword.txt");
		// Loads the saved lines so the new entry can be checked against them.
		List<String> list = FileUtils.getLinesfromfile(historyfile);
		ViewHolder vh = (ViewHolder) view.getTag();
		// For id 12 and name X the history line is 12:X; showhistory later splits it at ':' into
		// id and name.
		String line = vh.id + ":" + vh.text.getText().toString();
		boolean exists = false;
		// 判断记录是否已经存在
		for (String ln : list) {
			if (ln.equals(line)) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			FileUtils.appendContent2file(new File(parentActivity.getFilesDir(),
					"hotword.txt"), line);
		}
		Intent intent = new Intent();
		intent.setClass(parentActivity,
				AMSearchHospitalDepartmentActivity.class);
		// The name, not the id, is passed on as the search keyword.
		intent.putExtra(AMConstant.AM_SEARCH_KEYWORD, vh.text.getText().toString());
		parentActivity.startActivityForResult(intent,
				AMConstant.AM_INTENT_APPOINTMENT_SEARCH);

	}

	@OnClick({ R.id.clear_close_imgv, R.id.search_cancel_tv })
	public void buttonClick(View view) {
		AMHMainActivity mainActivity;
		switch (view.getId()) {
		// 取消搜索
		case R.id.search_cancel_tv:
			// The cast needs the host to be AMHMainActivity.
			mainActivity = (AMHMainActivity) parentActivity;
			mainActivity.hideInputMethod(mainActivity);
			mainActivity.changeBottomTab(0);
			// Shows the bottom tabs again, which onResume hid.
			showBottom(true);
			break;
		// 关闭
		case R.id.clear_close_imgv:
			// Clearing the text fires afterTextChanged with an empty string, which shows the
			// history list.
			inputwdEdt.setText("");
			break;
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = getActivity();
		// showhistory reads the files directory through parentActivity, so the reference is set
		// first.
		showhistory();
	}

	private void showhistory() {
		items.clear();
		File historyfile = new File(parentActivity.getFilesDir(),
				"hotword.txt");
		List<String> historylist = FileUtils.getLinesfromfile(historyfile);
		// With no lines or a null result, items stays empty and the list shows no rows.
		if (historylist != null && historylist.size() > 0) {
			for (int i = 0; i < historylist.size(); i++) {
				// The part before the first colon becomes the id and the next part becomes the
				// name.
				final String[] item = historylist.get(i).split(":");
				AMListItem historyItem = new AMListItem() {

					@Override
					public String getName() {
						return item[1];
					}

					@Override
					public String getId() {
						return item[0];
					}
				};
				items.add(historyItem);
			}
			// Reverses the list so the most recently added line shows first; file lines a, b, c
			// are shown as c, b, a.
			Collections.reverse(items);
		}
		wordlstv.setAdapter(adapter);
	}

	/**
	 * Commits only when the tab's state would change, and commitAllowingStateLoss lets this run
	 * even after the activity has saved its state.
	 */
	private void showBottom(boolean show) {
		FragmentManager fm = getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if (tabfmgt != null) {
			if (show) {
				if (tabfmgt.isHidden()) {
					fm.beginTransaction().show(tabfmgt)
							.commitAllowingStateLoss();
				}
			} else {
				if (tabfmgt.isVisible()) {
					fm.beginTransaction().hide(tabfmgt)
							.commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the bottom tabs each time this screen comes to the front.
		showBottom(false);
	}
}
