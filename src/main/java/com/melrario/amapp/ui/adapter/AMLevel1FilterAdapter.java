/*
 * Shows a list of strings as clickable rows and highlights the row whose text matches the current
 * selection. getView inflates or reuses a row, fills it, and styles it by comparing its text with
 * selectedtext. Clicks on the row layout are wired by xUtils injection to itemOnclick, which
 * records the clicked text, reports it to the listener and redraws the list so the highlight
 * moves. The selection can also be preset with setSelectedtext, and every row with the same text
 * is highlighted together.
 */
package com.melrario.amapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AMLevel1FilterAdapter extends ArrayAdapter<String> {

    class ViewHolder {
        TextView nameTv;
        ImageView rightarrow;
        RelativeLayout itemvlayout;
        int position;
    }


    /**
     * ViewUtils.inject fills these on each newly inflated row, so they always point at the latest
     * row; getView copies them into that row's ViewHolder at once.
     */
    @ViewInject(R.id.item_name_tv)
    private TextView itemNameTv;
    @ViewInject(R.id.lv1_right_arrow_imgv)
    private ImageView rightarrow;
    @ViewInject(R.id.lv1_list_item_layout)
    private RelativeLayout itemlayout;

    private LayoutInflater layoutInflater;
    private int resid;

    private List<String> results;
    /**
     * getView compares this with each row's text to choose the highlight; both clicks and
     * setSelectedtext change it.
     */
    private String selectedtext = "";

    public interface OnItemClickListener {
        public void onItemClick(View itemview, int position, String text);
    }

    private OnItemClickListener mItemClickListener;

    public AMLevel1FilterAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layoutInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resid = resource;
        this.results = objects;
    }

    /**
     * The click is dropped while no listener is set, so the selection stays unchanged. The clicked
     * view's tag must be the ViewHolder that getView stored. Its position and text go to the
     * listener, then the redraw moves the highlight.
     */
    @OnClick(R.id.lv1_list_item_layout)
    void itemOnclick(View view) {
        if (mItemClickListener != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            selectedtext = vh.nameTv.getText().toString();
            mItemClickListener.onItemClick(view, vh.position, selectedtext);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return results != null && results.size() > 0 ? results.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;

        if (convertView == null) {

            view = layoutInflater.inflate(this.resid, parent, false);

            // Binds the @ViewInject fields and the @OnClick handler to this new row.
            ViewUtils.inject(this, view);

            vh = new ViewHolder();
            vh.nameTv = itemNameTv;
            vh.rightarrow = rightarrow;
            vh.itemvlayout = itemlayout;



        } else {

            vh = (ViewHolder) view.getTag();

        }

        view.setTag(vh);

        vh.nameTv.setText(this.results.get(position));

        vh.position = position;

        // contentEquals compares characters, so a selection of "A" highlights every row showing
        // "A". Rows that don't match are reset explicitly because a recycled row may still carry
        // the previous row's background and arrow.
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
}
