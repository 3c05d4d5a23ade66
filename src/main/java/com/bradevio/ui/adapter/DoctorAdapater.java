/*
 * Lists a hospital's doctors, optionally led by a header row with the hospital photo and
 * introduction. When hospital info is present, the constructor inserts a null at index 0 of the
 * HospitalDetail's own doctor list, so list positions map straight to rows and row 0 becomes the
 * header. Both kinds of row share one layout with a doctor bar and a hospital bar, and getView
 * shows one bar and hides the other. Each construction over the same detail inserts one more
 * placeholder into that list.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.DoctorBean;
import com.bradevio.ui.bean.HospitalDetail;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.RoundImageView;

/**
 * 医生列表adapter
 * 
 */
public class DoctorAdapater extends BaseAdapter {
	private Context context;
	private AsyncImageLoader imagLoader;
	private HospitalDetail detail;

	public DoctorAdapater(HospitalDetail detail, Context context) {
		this.context = context;
		imagLoader = AsyncImageLoader.getInstance();
		this.detail = detail;
		// The size check accepts an empty list, so a header row is added even when there are no
		// doctors.
		if (detail.getHosp() != null && detail.getDoctor() != null
				&& detail.getDoctor().size() >= 0) {
			// This changes the caller's list in place, so the list must accept insertions and null
			// entries; every doctor moves up by one index.
			detail.getDoctor().add(0, null);
		}
	}

	@Override
	public int getCount() {
		// The count includes the header placeholder, so one hospital with three doctors gives four
		// rows.
		if (detail != null && detail.getDoctor() != null
				&& detail.getDoctor().size() != 0) {
			return detail.getDoctor().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (detail != null && detail.getDoctor().size() != 0) {
			return detail.getDoctor().get(position);
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_doctor_items, parent, false);
			hoder.doctorImage = (RoundImageView) convertView
					.findViewById(R.id.doctor_image);
			hoder.name = (TextView) convertView.findViewById(R.id.doctor_name);
			hoder.titile = (TextView) convertView
					.findViewById(R.id.doctor_titile);
			hoder.deparmentText = (TextView) convertView
					.findViewById(R.id.doctor_department);
			hoder.lunchText = (TextView) convertView
					.findViewById(R.id.doctor_lungche);
			hoder.goodText = (TextView) convertView
					.findViewById(R.id.doctor_good);
			hoder.hosptialImage = (ImageView) convertView
					.findViewById(R.id.hospital_image_view);
			hoder.content = (TextView) convertView
					.findViewById(R.id.hospital_introduction_text);
			hoder.doctor_bar = (LinearLayout) convertView
					.findViewById(R.id.doctor_bar);
			hoder.hosp_titile_bar = (LinearLayout) convertView
					.findViewById(R.id.hosp_titile_bar);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		// Row 0 is the hospital header when there is hospital info (the constructor inserted it).
		// Both row kinds share one layout, so each branch must set both bars' visibility.
		if (position == 0 && detail.getHosp() != null) {
			// The last four characters are taken as the extension, so ".../a.jpg" becomes ".../a"
			// + "_480x240" + ".jpg". The photo string must therefore have at least four
			// characters.
			String url = detail.getHosp()
					.getHphoto()
					.substring(0,
							detail.getHosp().getHphoto().length() - 4);
			String extension = detail.getHosp()
					.getHphoto()
					.substring(
							detail.getHosp().getHphoto().length() - 4,
							detail.getHosp().getHphoto().length());
			String sizedUrl = url + "_480x240" + extension;
			imagLoader.setmageView(sizedUrl, hoder.hosptialImage,
					R.drawable.img_hostpital_imageview_defut);
			hoder.content.setText(detail.getHosp().getHwebintro());
			hoder.doctor_bar.setVisibility(View.GONE);
			hoder.hosp_titile_bar.setVisibility(View.VISIBLE);
		} else {
			// The position indexes the list directly; a header, if any, occupies index 0.
			DoctorBean doctor = detail.getDoctor().get(position);
			hoder.doctor_bar.setVisibility(View.VISIBLE);
			hoder.hosp_titile_bar.setVisibility(View.GONE);
			hoder.name.setText(doctor.getDRname());
			// Codes 1, 2 and 3 map to the three titles; any other value leaves the title view as
			// it was.
			if (doctor.getDRmetitle().equals("1")) {
				hoder.titile.setText("主治医师");
			} else if (doctor.getDRmetitle().equals("2")) {
				hoder.titile.setText("副主任医师");
			} else if (doctor.getDRmetitle().equals("3")) {
				hoder.titile.setText("主任医师");
			}
			hoder.deparmentText.setText(doctor
					.getHDname());
			hoder.lunchText.setText(doctor
					.getDRlang());
			// The specialty is shown after a fixed label.
			hoder.goodText.setText("擅长："
					+ detail.getDoctor().get(position)
							.getDRspecial());
			// The doctor photo loads asynchronously, with the person drawable shown until then.
			imagLoader.setmageView(doctor
					.getDRphoto(), hoder.doctorImage,
					R.drawable.img_person_detail);
		}
		return convertView;
	}

	public class ViewHoder {
		RoundImageView doctorImage;
		ImageView hosptialImage;
		TextView name;
		TextView titile;
		TextView deparmentText;
		TextView content;
		TextView lunchText;
		TextView goodText;
		LinearLayout doctor_bar;
		LinearLayout hosp_titile_bar;
	}
}
