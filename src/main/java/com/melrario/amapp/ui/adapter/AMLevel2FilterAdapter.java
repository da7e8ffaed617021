/*
 * Shows a list of strings as rows and reports a click on a row's layout to an optional selection
 * listener. getView inflates or reuses a row, copies the xUtils-injected views into a ViewHolder
 * stored as the row's tag, and fills in the text and position. itemOnclick is bound to the row
 * layout by the same injection; it reads that holder back, records the clicked text and notifies
 * the listener before redrawing. getView applies no styling based on the recorded text.
 */
package com.melrario.amapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AMLevel2FilterAdapter extends ArrayAdapter<String> {

    class ViewHolder {
        TextView nameTv;
        RelativeLayout itemvlayout;
        int position;
    }


    /**
     * ViewUtils.inject refills these for each new row, and getView then copies them into that
     * row's ViewHolder.
     */
    @ViewInject(R.id.item_name_tv)
    private TextView itemNameTv;
    @ViewInject(R.id.lv2_list_item_layout)
    private RelativeLayout itemlayout;

    private LayoutInflater layoutInflater;
    private int resid;

    /**
     * This stays null until setItemSelectedListener is called, and itemOnclick ignores clicks
     * until then.
     */
    private OnItemSelectedListener itemSelectedListener;
    private List<String> results;
    private String selectedtext = "";

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView, int position, String text);
    }

    public AMLevel2FilterAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layoutInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resid = resource;
        this.results = objects;

    }

    /**
     * The clicked view's tag must be the ViewHolder from getView. The position passed on is the
     * one getView last stored for that row.
     */
    @OnClick(R.id.lv2_list_item_layout)
    void itemOnclick(View view) {
        if (itemSelectedListener != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            selectedtext = vh.nameTv.getText().toString();
            itemSelectedListener.onItemSelected(view, vh.position, selectedtext);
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
            vh.itemvlayout = itemlayout;

        } else {
            vh = (ViewHolder) view.getTag();
        }

        view.setTag(vh);

        vh.nameTv.setText(this.results.get(position));
        // Clears whatever tag a reused row's name view carried.
        vh.nameTv.setTag("");
        vh.position = position;

        return view;

    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

}
