/*
 * Shows AMListItem entries as rows labelled by name, keeps each item's id in the name view's tag,
 * and highlights the row whose name matches the current selection. A click can arrive through the
 * xUtils-bound row layout handler or through the ListView item listener that the two-argument
 * setmItemClickListener installs. Either way it reaches itemOnclick, which records the name, hands
 * position, id and name to the listener and redraws the list. Matching is by name, so rows sharing
 * a name are highlighted together.
 */
package com.melrario.amapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AMLevel1FilterAdapter2 extends ArrayAdapter<AMListItem> {

    class ViewHolder {
        TextView nameTv;
        ImageView rightarrow;
        RelativeLayout itemvlayout;
        int position;
    }


    /**
     * ViewUtils.inject refills these for each newly inflated row, and getView copies them into
     * that row's ViewHolder straight away.
     */
    @ViewInject(R.id.item_name_tv)
    private TextView itemNameTv;
    @ViewInject(R.id.lv1_right_arrow_imgv)
    private ImageView rightarrow;
    @ViewInject(R.id.lv1_list_item_layout)
    private RelativeLayout itemlayout;

    private LayoutInflater layoutInflater;
    private int resid;

    private List<AMListItem> results;
    private String selectedtext = "";

    public interface OnItemClickListener {
        public void onItemClick(View itemview, int position, String id, String text);
    }

    private ListView listview;
    private OnItemClickListener mItemClickListener;

    public AMLevel1FilterAdapter2(Context context, int resource, List<AMListItem> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resid = resource;
        this.results = objects;
    }

    /**
     * Forwards ListView item clicks to the same handler as the injected click. The view passed
     * here is the row root, which carries the ViewHolder tag.
     */
    AdapterView.OnItemClickListener adapterViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            itemOnclick(view);
        }
    };

    /**
     * Does nothing without a listener. It reads the id back from the name view's tag, so it relies
     * on getView having stored that tag as a String.
     */
    @OnClick(R.id.lv1_list_item_layout)
    void itemOnclick(View view) {
        if (mItemClickListener != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            selectedtext = vh.nameTv.getText().toString();
            mItemClickListener.onItemClick(view, vh.position, (String)vh.nameTv.getTag(), selectedtext);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public AMListItem getItem(int position) {
        return results != null && results.size() > 0 ? results.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;

        if (convertView == null) {
            view = layoutInflater.inflate(this.resid, parent, false);

            ViewUtils.inject(this, view);
            vh = new ViewHolder();
            vh.nameTv = itemNameTv;
            vh.rightarrow = rightarrow;
            vh.itemvlayout = itemlayout;

        } else {
            vh = (ViewHolder) view.getTag();
        }

        view.setTag(vh);

        // the item id is kept in the name view's tag and passed on click
        vh.nameTv.setText(getItem(position%getCount()).getName());
        // The position is taken modulo the item count, so with 5 items position 7 maps to item 2,
        // while positions below the count are unchanged.
        vh.nameTv.setTag(getItem(position%getCount()).getId());

        // The holder keeps the unwrapped position, so the listener receives the ListView position
        // as given.
        vh.position = position;

        // Every row is restyled, selected or not, because a recycled row may still show another
        // row's highlight and arrow.
        if (selectedtext.contentEquals(vh.nameTv.getText())) {
            vh.itemvlayout.setBackgroundResource(R.drawable.lv1_selected_bg);
            vh.rightarrow.setVisibility(View.VISIBLE);
        } else {
            vh.itemvlayout.setBackgroundResource(R.drawable.lv1_unselected_bg);
            vh.rightarrow.setVisibility(View.GONE);
        }
        return view;
    }

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setSelectedtext(String selectedtext) {
        this.selectedtext = selectedtext;
    }

    /**
     * Installs the ListView route as well as the listener, so clicks reach itemOnclick whether
     * they land on the row layout binding or on the ListView item.
     */
    public void setmItemClickListener(ListView lv, OnItemClickListener mItemClickListener) {
        lv.setOnItemClickListener(adapterViewClickListener);
        setmItemClickListener(mItemClickListener);
    }
}
