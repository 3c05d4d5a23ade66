/*
 * Shows saved search keywords, one per row. The keywords are read from the "search_history" entry
 * of the "search_history" SharedPreferences file, where they are stored comma-separated. The list
 * is loaded once in the constructor, and initSearchHistory can be called again to reload it.
 * getList hands out the same list the rows are drawn from.
 */
package com.bradevio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;

import java.util.ArrayList;
import java.util.List;

public class NameListAdapter extends BaseAdapter {

    private List<String> nameList;
    private Context context;

    public NameListAdapter(Context context) {
        super();
        this.context = context;
        initSearchHistory();
    }

    @Override
    public int getCount() {
        // Reports zero rows when the list is null or empty.
        return (nameList != null && nameList.size() > 0) ? nameList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty or null list yields the Integer 0 instead of a String.
        return (nameList != null && nameList.size() > 0) ? nameList
                .get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHodler hodler;

        if (convertView == null) {
            hodler = new ViewHodler();

            convertView = inflater.inflate(R.layout.lishi_items, parent, false);

            hodler.tv = (TextView) convertView.findViewById(R.id.text_view);

            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        String keyword = nameList.get(position);
        hodler.tv.setText(keyword);

        return convertView;
    }

    public class ViewHodler {
        TextView tv;
    }

    /**
     * 获取搜索历史
     */
    public void initSearchHistory() {
        // Builds a new list on each call, so a reference taken earlier from getList still points
        // to the old list; the adapter is not notified here.
        SharedPreferences sp = context.getSharedPreferences("search_history",
                Activity.MODE_PRIVATE);
        String historyData = sp.getString("search_history", "");
        // The split drops trailing empty pieces, for example "a,b," gives ["a", "b"], while an
        // empty piece in the middle stays as an empty keyword.
        String[] hisArrays = historyData.split(",");
        nameList = new ArrayList<String>();
        if (hisArrays.length >= 0) {
            for (int i = 0; i < hisArrays.length; i++) {
                nameList.add(hisArrays[i]);
            }
        }
    }

    /**
     * 获取list
     */
    public List<String> getList() {
        // Returns the live list, not a copy.
        return nameList;
    }
}
