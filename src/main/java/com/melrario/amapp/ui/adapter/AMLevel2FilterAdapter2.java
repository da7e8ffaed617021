/*
 * Shows AMListItem entries as rows labelled by name, with each item's id in the name view's tag,
 * and marks the row whose name equals the current selection. getView inflates or reuses a row,
 * fills in name and id, then sets the layout's selected state and picks the text colour from the
 * match. itemOnclick is bound to the row layout by xUtils injection; it stores the clicked name,
 * passes position, id and name to the listener and redraws so the mark moves. Callers can preset
 * the selection with setSelectedtext and read the backing list through getResults.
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
import com.melrario.amapp.entity.AMListItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AMLevel2FilterAdapter2 extends ArrayAdapter<AMListItem> {

    class ViewHolder {
        TextView nameTv;
        RelativeLayout itemvlayout;
        int position;
    }


    @ViewInject(R.id.item_name_tv)
    private TextView itemNameTv;
    @ViewInject(R.id.lv2_list_item_layout)
    private RelativeLayout itemlayout;

    private LayoutInflater layoutInflater;
    private int resid;
    /**
     * getView uses this to resolve the two text colours.
     */
    private Context context;

    private OnItemSelectedListener itemSelectedListener;
    private List<AMListItem> results;
    private String selectedtext = "";

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView, int position, String id, String text);
    }

    public AMLevel2FilterAdapter2(Context context, int resource, List<AMListItem> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        selectedtext = "";
        this.resid = resource;
        this.results = objects;

    }

    /**
     * The click is ignored while no listener is set. The clicked view's tag must be the ViewHolder
     * from getView, and the name view's tag must be the String id stored there.
     */
    @OnClick(R.id.lv2_list_item_layout)
    void itemOnclick(View view) {
        if (itemSelectedListener != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            selectedtext = vh.nameTv.getText().toString();
            itemSelectedListener.onItemSelected(view, vh.position, (String)vh.nameTv.getTag(), selectedtext);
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

        vh.nameTv.setText(this.results.get(position).getName());
        vh.nameTv.setTag(results.get(position).getId());
        // setSelected lets the layout's state-dependent background show the choice. The flag and
        // the colour are both set on every call because recycled rows keep their old state. With
        // selection "B", only rows named exactly "B" get the available colour, since equals is
        // case-sensitive.
        vh.itemvlayout.setSelected(selectedtext.equals(results.get(position).getName()));
        vh.nameTv.setTextColor(selectedtext.equals(results.get(position).getName()) ?
                context.getResources().getColor(R.color.avaliable_status_color):context.getResources().getColor(R.color.txt_label_color));
        vh.position = position;

        return view;

    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Returns the same list reference that was passed to the constructor.
     */
    public List<AMListItem> getResults() {
        return results;
    }

    public void setSelectedtext(String selectedtext) {
        this.selectedtext = selectedtext;
    }
}
