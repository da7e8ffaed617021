/*
 * Lets the user type a search word and lists suggestions. While text is present, the list shows
 * the typed word plus matching entries from a hot-word string array; when the box is empty, it
 * shows the lines saved in hotword.txt in the app's internal files directory. The TextWatcher
 * rebuilds matchlist on each edit and sets a new adapter, which reads matchlist directly. Tapping
 * a row shows the word in a toast and appends it to hotword.txt, so it appears in the history list
 * later.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.am_hotwords_search)
public class AMSearchHotWordsActivity extends BaseActivity {
	@ViewInject(R.id.search_words_edt)
	private EditText inputwdEdt;
	@ViewInject(R.id.clear_close_imgv)
	private ImageView clearImgv; //删除imageview按钮

	@ViewInject(R.id.hotwords_rdp)
	private RadioGroup hotwordRdGroup;
	@ViewInject(R.id.keywords_lstv)
	private XListView wordlstv;
	
	private List<String> matchlist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// tw is set by its field initializer before onCreate runs, so it is non-null here;
		// favoriteArray is filled just below, before any typing can reach the watcher.
		inputwdEdt.addTextChangedListener(tw);
		favoriteArray = getResources().getStringArray(R.array.hotwords_lst);
		wordlstv.setPullRefreshEnable(false);
		wordlstv.setPullLoadEnable(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	private String[] favoriteArray;
	
	@Override
	protected void onStart() {
		// The history is reloaded on every onStart, so words appended by item clicks appear after
		// returning to this screen.
		matchlist = FileUtils.getLinesfromfile(new File(getFilesDir(), "hotword.txt"));
		wordlstv.setAdapter(new WordItemAdapter());
		
		super.onStart();
	}

	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String word = s.toString();
			matchlist.clear();
			// The order is the typed word first, then matching hot words in array order.
			if (!TextUtils.isEmpty(word)) {
				matchlist.add(word);
				// 将匹配到的历史关键字保存到集合
				for (String item : favoriteArray) {
					// Matching works both ways: the input "内科" matches a hot word "心内科" because
					// the hot word contains it, and the input "心内科" matches a hot word "内科"
					// because the input contains it.
					if (item.contains(word) || word.contains(item)) {
						if (!matchlist.contains(word)) {
							matchlist.add(word);
						}
						matchlist.add(item);
					}
				}
			}else {
				// Empty text, including text emptied by the clear button, falls back to the saved
				// history.
				matchlist = FileUtils.getLinesfromfile(new File(aty.getFilesDir(), "hotword.txt"));
				wordlstv.setAdapter(new WordItemAdapter());
				}
			wordlstv.setAdapter(new WordItemAdapter());
			}
		};

	@OnItemClick(R.id.keywords_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int count = matchlist.size();
		if (count > 0) {
			// List positions are treated as one above matchlist indexes, and clamping keeps the
			// index in range: with 3 words, position 0 reads index 0 and position 4 reads index 2.
			position = Math.min(Math.max(position, 1), count);
			String selectword = matchlist.get(position - 1);
			MsgDialogTip.toast(aty, "选择的是: " + selectword);
			// 用户主动选择的关键字作为一条提示语
			FileUtils.appendContent2file(new File(getFilesDir(), "hotword.txt"), selectword);
		}
	}

	@OnClick({ R.id.search_cancel_tv, R.id.clear_close_imgv })
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel_tv: {
			setResult(RESULT_CANCELED);
			ExtActivityManager.create().finishActivity(aty);
			break;
		}
		case R.id.clear_close_imgv: {
			// Setting empty text fires afterTextChanged, which reloads the history list.
			inputwdEdt.setText("");
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Reads matchlist live; the activity sets a new instance after each change rather than
	 * notifying an existing one.
	 */
	class WordItemAdapter extends BaseAdapter {
		public WordItemAdapter() {}

		@Override
		public int getCount() {
			return matchlist.size();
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
		public View getView(int position, View convertView,
							ViewGroup parent) {
			
			if(convertView == null) {
				convertView = aty.getLayoutInflater().inflate(R.layout.am_search_item, parent, false);
				
				ViewHolder mholder = new ViewHolder();
				mholder.text = (TextView)convertView.findViewById(R.id.search_word_tv);
				convertView.setTag(mholder);
				}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The % getCount() keeps the index inside matchlist.
			holder.text.setText(matchlist.get(position % getCount()));
			return convertView;
		}

		public void refresh() {
			notifyDataSetInvalidated();
		}
	}

	private static class ViewHolder {
		TextView text;
	}
}
