/*
 * Shows department names in a list, one text row per DepartmentBean, reusing recycled rows through
 * a holder kept in the view's tag. A null or empty list yields no rows.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.DepartmentBean;

import java.util.List;

/**
 * 科室adapter
 *
 */
public class DepartmentAdapter extends BaseAdapter{
  private Context context;
  private List<DepartmentBean>itmes;
  public DepartmentAdapter(Context context,List<DepartmentBean>itmes){
	  this.context=context;
	  this.itmes=itmes;
  }
	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0, so getView is not asked for any
		// row.
		if(itmes!=null&&itmes.size()>0){
			return itmes.size();
		}else{
		 return 0;	
		}
	}

	@Override
	public Object getItem(int position) {
		if(itmes!=null&&itmes.size()>0){
			 return itmes.get(position);
			}else{
			 // Reached only when the count is 0, so no valid position arrives here; the boxed 0
			 // stands in for a missing item.
			 return 0;	
			}
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if(convertView==null){
			viewHodler=new ViewHodler();
			// Departments reuse the more_items layout and read its text_view.
			convertView=LayoutInflater.from(context).inflate(R.layout.more_items, parent,false);
			viewHodler.tv=(TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHodler);
		}else{
			viewHodler=(ViewHodler) convertView.getTag();
		}
		DepartmentBean department=itmes.get(position);
		viewHodler.tv.setText(department.getName());
		return convertView;
	}
	public class ViewHodler{
		TextView tv;
	}

}
