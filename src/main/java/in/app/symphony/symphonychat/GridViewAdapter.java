/*
 * Adapts a list of DropdownListItem to views, drawing each item's text with selected or normal
 * colours and background. Recycled row views keep a ViewHolder in their tag. setSelectedItem flags
 * exactly one item and triggers a redraw, so bind picks up the new state.
 */
package in.app.symphony.symphonychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.exblr.dropdownmenu.DropdownListItem;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<DropdownListItem> mList;

    public GridViewAdapter(Context ctx, List<DropdownListItem> list) {
        mContext = ctx;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DropdownListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, set when it was first inflated
        // below.
        if (v != null) {
            holder = (ViewHolder)v.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.ddm_custom_content_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        holder.bind(position);

        return v;
    }

    public DropdownListItem setSelectedItem(int position) {
        // Clears every other item's flag in the same pass, so at most one item stays selected.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelected(i == position);
        }

        // Without this, visible rows would keep their old colours until scrolled.
        notifyDataSetChanged();

        return mList.get(position);
    }

    private class ViewHolder {
        private TextView mTextView;
        public ViewHolder(View v) {
            mTextView = v.findViewById(R.id.ddm_custom_content_item_tv);
        }

        /**
         * Reads the item afresh from mList on each bind, so it reflects the latest selection
         * flags.
         */
        public void bind(int position) {
            final DropdownListItem listItem = mList.get(position);
            mTextView.setText(listItem.getText());
            if (listItem.isSelected()) {
                mTextView.setTextColor(mContext.getResources().getColor(R.color.drop1));
                mTextView.setBackgroundResource(R.drawable.rounded_box_selected);
            } else {
                mTextView.setTextColor(mContext.getResources().getColor(R.color.drop2));
                mTextView.setBackgroundResource(R.drawable.rounded_box_normal);
            }
        }
    }
}
