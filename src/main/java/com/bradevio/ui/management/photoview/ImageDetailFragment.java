/*
 * One page of an image viewer. newInstance stores the source string in the fragment arguments and
 * onCreate reads it back. onCreateView then decides by the string's form whether to show a
 * resource id, a web address or a file path.
 */
package com.bradevio.ui.management.photoview;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradevio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看图片的一页。url可以是网络地址、本地路径，或数字（drawable的资源id，如占位图"2130837702"）
 */
public class ImageDetailFragment extends Fragment {

	private String mImageUrl;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		// Arguments survive the system recreating the fragment, while a constructor field would
		// not.
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		// 还没上传完的图片没有网络地址，这页就空着
		if (TextUtils.isEmpty(mImageUrl)) {
		} else if (TextUtils.isDigitsOnly(mImageUrl)) {
			image.setImageResource(Integer.parseInt(mImageUrl));
		} else if (mImageUrl.startsWith("http")) {
			// ImageLoader.getInstance needs its global configuration set before this call.
			ImageLoader.getInstance().displayImage(mImageUrl, image);
		} else {
			// Any other text is taken as a file path; decodeFile gives null for an unreadable
			// file, which leaves the view empty.
			image.setImageBitmap(BitmapFactory.decodeFile(mImageUrl));
		}
		return v;
	}
}
