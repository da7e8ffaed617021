/*
 * Builds a bottom-anchored selection dialog from AMListItem rows and reports the clicked row
 * through OnAlertSelectId. The three showAlert overloads all end in the last one, which inflates
 * the menu layout, fills its ListView through AlertAdapter and shows the dialog. AlertAdapter
 * copies the caller's items and surrounds them with an optional title row, an optional "new" row
 * and a cancel row. It records each row's kind in a types array that both getView and the click
 * handler read.
 */
package com.melrario.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出框Dialog类
 */
public class CustomMutiItemsDialog {

	/**
	 * 弹出框显示一个选项的回调函数
	 */
	public interface OnAlertSelectId {
		public abstract void onClick(int whichButton, String id, String name);
	}
	/**
	 * 字符串数组的选项，点中时itemid是该项的下标
	 */
	public static Dialog showAlert(Context context, String title,
			String[] items, String newitem, OnAlertSelectId alertDo) {
		// Each string becomes an AMListItem whose id is its index as text. For example, {"A","B"}
		// gives ids "0" and "1", which getItemId can parse.
		List<AMListItem> list = new ArrayList<AMListItem>();
		for (int i = 0; i < items.length; i++) {
			final String id = String.valueOf(i);
			final String name = items[i];
			list.add(new AMListItem() {

				@Override
				public String getName() {
					return name;
				}

				@Override
				public String getId() {
					return id;
				}
			});
		}
		return showAlert(context, title, list, newitem, alertDo, null);
	}
	public static Dialog showAlert(Context context, String title,
			List<AMListItem> itemIds, String newitem, OnAlertSelectId alertDo) {
		return showAlert(context, title, itemIds, newitem, alertDo, null);
	}
	/**
	 * 显示一个弹出框，ListView中需要显示一项内容,使用BaseAdapter封装
	 */
	public static Dialog showAlert(Context context, String title,
			List<AMListItem> items, String newitem, OnAlertSelectId alertDo,DialogInterface.OnCancelListener cancelListener) {

		// Always used as the cancel row's text, so a cancel row is added whenever this string
		// resource is non-empty.
		final String cancel = context.getString(R.string.cancel);
		
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		//get data
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog_menu_layout, null);
		// A minimum width larger than any screen makes the menu fill the full width of the dialog
		// window.
		layout.setMinimumWidth(10000);
		//get list
		final ListView list = (ListView) layout
				.findViewById(R.id.content_list);
		//get adapter
		final AlertAdapter adapter = new AlertAdapter(context, title, items, newitem, cancel);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// types is indexed by list position, the same way as the adapter rows.
				int[] type = adapter.getTypes();
				// With no title, positions map directly onto the items and the types array. With a
				// title, row 0 is the title, so position - 1 is the index of the caller's item.
				if (title == null || title.equals("") || (position - 1) < 0){
					// Without a title, whichButton is the row kind: 0 for a caller's item, 2 for
					// the new row and 3 for cancel. For example, clicking the cancel row of a
					// two-item list gives onClick(3, "-1", cancel text).
					alertDo.onClick(type[position],
							adapter.getItem(position).getId(), adapter.getItem(position).getName());
					// The dialog is dismissed after every callback, including the one for the
					// cancel row.
					dlg.dismiss();
					list.requestFocus();
				} else {
					// With a title, whichButton and id are both the position minus one, so the
					// caller's items count from 0. For example, the first item at position 1 gives
					// onClick(0, "0", name). The new and cancel rows also get their index this
					// way; the cancel row of a titled two-item list gives onClick(2, "2", cancel
					// text).
					alertDo.onClick(position - 1,
							String.valueOf((position - 1)), adapter.getItem(position).getName());
					dlg.dismiss();
					list.requestFocus();
				}
			}
		});
		//设置window属性
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -1000; // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		// 当Window的Attributes改变时系统会调用此函数,可以直接调用以应用上面对窗口参数的更改,也可以用setAttributes
		dlg.onWindowAttributesChanged(lp);
		// 设置点击外围解散
		dlg.setCanceledOnTouchOutside(true);
		// The listener fires on the back key or an outside touch, since cancel-on-touch-outside is
		// on. Picking a row dismisses rather than cancels, so the listener does not fire then.
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
			dlg.dismiss();
		}
		
		// The content view is set after the window attributes and then shown. The returned dialog
		// lets the caller close it early.
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
	
	/**
	 * Rows are built in this order: an optional title, the items, an optional "new" row, then a
	 * cancel row. types[] holds the kind of row at each position.
	 */
	static class AlertAdapter extends BaseAdapter{
		
		/**
		 * The adapter's own copy, including the title, new and cancel rows, so its positions match
		 * the list positions.
		 */
		private List<AMListItem> items;
		
		private Context context;
		
		/**
		 * Row kinds stored in types. These are separate from the ListView view types that
		 * getItemViewType returns.
		 */
		public final int TYPE_BUTTON = 0;
		public final int TYPE_TITLE = 1;
		public final int TYPE_NEW = 2;
		public final int TYPE_CANCEL = 3;
		public final int TYPE_UNUSE = -1;
		/**
		 * Sized for every caller item plus a title, new and cancel row; slots past the last row
		 * stay unused.
		 */
		private int[] types;
		private boolean isTitle = false;
		private int offset = 0;
		
		public AlertAdapter(Context context, final String title, List<AMListItem> items, final String newitem, final String cancel){
			// A non-empty list is copied, so the title, new and cancel rows are added to the copy
			// and the caller's own list is left as it was.
			if(items == null || items.size() == 0){
				this.items = new ArrayList<AMListItem>();
			} else {
				this.items = new ArrayList<AMListItem>(items);
			}
			// room for the items plus title, new item and cancel rows
			types = new int[this.items.size() + 3];
			// This marks the first slot after the items (one further down when a title row comes
			// first). It is overwritten if a new or cancel row is added there.
			types[this.items.size() + (title != null && !title.equals("") ? 1 : 0)] = TYPE_UNUSE;
			this.context = context;
			if (title != null && !title.equals("")) {
				// Slots not set here stay 0, which is TYPE_BUTTON, so every caller item is a
				// button row without being marked.
				types[0] = TYPE_TITLE;
				isTitle = true;
				this.items.add(0, new AMListItem() {

					@Override
					public String getName() {
						return title;
					}

					@Override
					public String getId() {
						// Ids must be numeric strings, because getItemId parses them with
						// Long.parseLong.
						return "-1";
					}
				});
				offset = 1;
			}
			if (newitem != null && !newitem.equals("")) {
				// this.items.size() is the position the new row is about to take. For example,
				// with a title and two items it lands at 3.
				types[this.items.size()] = TYPE_NEW;
				this.items.add(new AMListItem() {

					@Override
					public String getName() {
						return newitem;
					}

					@Override
					public String getId() {
						// -2 tells the new row apart from the title and cancel rows, which both
						// use -1.
						return "-2";
					}
				});

			}
			if (cancel != null && !cancel.equals("")) {
				// The cancel row always goes last, after the new row when there is one.
				types[this.items.size()] = TYPE_CANCEL;
				this.items.add(new AMListItem() {
					@Override
					public String getName() {
						return cancel;
					}

					@Override
					public String getId() {
						return "-1";
					}
				});
			}
		}
		
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public AMListItem getItem(int position) {
			// Returns null for an empty list; otherwise a position out of range throws from
			// List.get.
			if (items == null || items.size() <= 0) {
				return null;
			} else {
				return items.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			AMListItem item = getItem(position);
			if(item != null){
				// An id that is not a valid long throws NumberFormatException here.
				return Long.parseLong(item.getId());
			} else {
				// Long.MIN_VALUE is returned when there is no row.
				return Long.MIN_VALUE;
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// The title row cannot be clicked.
			if (position == 0 && isTitle){
				return false;
			} else {
				// Every other row follows BaseAdapter's default, which is enabled.
				return super.isEnabled(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String textString = getItem(position).getName();
			// types is indexed like items, so each position has its own row kind.
			int type = types[position];
			ViewHolder holder;
			// A recycled view is reused only when its holder was built for the same row type.
			// Otherwise the matching layout is inflated again.
			if(convertView == null || ((ViewHolder)convertView.getTag()).type != type){
				holder = new ViewHolder();
				// Only the cancel row inflates its own layout; the title, button and new rows
				// share one layout.
				if (type == TYPE_CANCEL) {
					convertView = View.inflate(context,
							R.layout.alert_dialog_menu_list_layout_cancel,
							null);
				} else if (type == TYPE_BUTTON) {
					convertView = View.inflate(context,
							R.layout.alert_dialog_menu_list_layout, null);
				} else if(type == TYPE_TITLE){
					convertView = View.inflate(context,
							R.layout.alert_dialog_menu_list_layout, null);
				} else if(type == TYPE_NEW){
					convertView = View.inflate(context,
							R.layout.alert_dialog_menu_list_layout, null);
				}
				// Every row layout must contain R.id.popup_text.
				holder.text = ((TextView) convertView
						.findViewById(R.id.popup_text));
				holder.type = type;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text is set on every call, so a reused view shows the current row's name.
			holder.text.setText(textString);
			return convertView;
		}
		
		/**
		 * A null array gives an empty list.
		 */
		List<String> stringsToList(String[] array){
			List<String> list = new ArrayList<String>();
			if(array != null){
				for(String temp : array){
					list.add(temp);
				}
				return list;
			} else {
				return list;
			}
		}
		
		/**
		 * Caches the text view and the row kind it was built for, which getView compares before
		 * reusing a view.
		 */
		class ViewHolder {

			TextView text;
			
			int type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Starts at -1, the value of Adapter.IGNORE_ITEM_VIEW_TYPE, and keeps it for any kind
			// not listed below.
			int type = -1;
			// Button, title and new rows inflate the same layout, so they share view type 0.
			switch (types[position]) {
			case TYPE_BUTTON:
				type = 0;
				break;
			case TYPE_TITLE:
				type = 0;
				break;
			case TYPE_NEW:
				type = 0;
				break;
			case TYPE_CANCEL:
				// Cancel rows get view type 1, so their layout is recycled only for other cancel
				// rows.
				type = 1;
			default:
				break;
			}
			return type;
		}
		
		public int[] getTypes(){
			// Returns the array itself; the click handler reads it by position.
			return types;
		}
	}
}
