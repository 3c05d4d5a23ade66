/*
 * Shows the user's avatar, nickname and mobile number, all read from SharePreferenceUtil in
 * onResume so edits made on the name and number screens appear on return. Tapping the avatar row
 * opens a chooser. Either the camera saves a photo to a new file, or a gallery pick is resolved to
 * a file path. Both paths go to CutActivity, whose result carries the new image path. uploadPhotos
 * compresses that file and posts it, pulls the server address from the reply, and asks
 * PersonMediator.fixPersonDetail on a worker thread to save it. Message 101 then stores the local
 * file path and shows the image.
 */
package com.bradevio.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.util.BitmapUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.ClientProtocolException;

/**
 * 个人信息主页 1.个人头像 2.昵称 3.绑定手机号码
 */
public class PersonnalDetailActivity extends ActivitySuport implements
		View.OnClickListener {

	private RelativeLayout avatarLayout, personNameLayout, personNumberLayout;
	private ImageView avatarImageView;
	/**
	 * Holds either a web address or a local file path; bandDate chooses the image loader or
	 * decodeFile by checking for "http" in the string.
	 */
	private String avaterURL;
	private TextView nickNameText;
	private TextView tel;
	private String nickName;
	private AsyncImageLoader imageLoader;
	private String mobile;
	private SharePreferenceUtil util;
	/**
	 * Set from the crop result before the upload. Message 101 stores this local path, not the
	 * server address, as the avatar, so the next bandDate decodes it from disk.
	 */
	private String personAvatarPath;// 头像路径
	private String token;
	private String getHttpUrl;// 获取后台服务器的地址
	/* 请求识别码 */
	public static final int REQUEST_CAMERA = 11; // 拍摄
	public static final int REQUEST_LOCAL = 22; // 本地选择
	public static final int REQUEST_ZOOM = 33; // 裁剪
	public static final int FIX_NAME = 44;
	/**
	 * Set by createImageFile just before the camera starts and read by handleCameraPhoto when the
	 * result arrives; both must run in the same activity instance.
	 */
	private String mCurrentPhotoPath = null;
	public static final String IMAGE_UNSPECIFIED = "image/*";// 类型
	private PersonMediator mediator = new PersonMediator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detile);

		avatarLayout = (RelativeLayout) findViewById(R.id.person_avatar_layout);
		personNameLayout = (RelativeLayout) findViewById(R.id.person_reste_name);
		personNumberLayout = (RelativeLayout) findViewById(R.id.person_reste_tel_number);

		avatarLayout.setOnClickListener(this);
		personNameLayout.setOnClickListener(this);
		personNumberLayout.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText(getResources().getString(R.string.person_detail));
		ImageView imageview = (ImageView) findViewById(R.id.regist_text_back);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		avatarImageView = (ImageView) findViewById(R.id.c_imageview);
		nickNameText = (TextView) findViewById(R.id.person_nickeName);
		tel = (TextView) findViewById(R.id.person_tel);

		imageLoader = AsyncImageLoader.getInstance();
		util = new SharePreferenceUtil(this);
	}

	private void bandDate() {
		if (avaterURL.contains("http")) {
			imageLoader.setmageView(avaterURL, avatarImageView,
					R.drawable.img_person_detail);
		} else {
			Bitmap personbitmap = BitmapFactory.decodeFile(avaterURL);
			avatarImageView.setImageBitmap(personbitmap);
		}

		// A stored nickname that is null, the text "null" or empty is replaced by the mobile
		// number, which then appears in both text views.
		if (nickName == null || nickName.equals("null")
				|| nickName.equals("")) {
			nickNameText.setText(mobile);
		} else {
			nickNameText.setText(nickName);
		}
		tel.setText(mobile);
	}

	@Override
	protected void onResume() {
		super.onResume();

		avaterURL = SharePreferenceUtil.getAvater(this);
		mobile = SharePreferenceUtil.getMoble(this);
		nickName = SharePreferenceUtil.getNickName(this);
		token = SharePreferenceUtil.getToken(this);
		bandDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_avatar_layout:
			start();
			break;

		case R.id.person_reste_name:
			Intent itt = new Intent(this, PersonFixNameActivt.class);
			startActivity(itt);
			break;

		case R.id.person_reste_tel_number:
			Intent itt1 = new Intent(this, PersonFixNumberActivity.class);
			startActivity(itt1);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 101:
				util.setAvateUrl(personAvatarPath);
				// 根据头像文件路径解析出头像图片Bitmap personbitmap
				Bitmap personbitmap = BitmapFactory
						.decodeFile(personAvatarPath);
				// 给头像设置内容并且显示
				avatarImageView.setImageBitmap(personbitmap);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera handling does not depend on data, because the photo is written to the file passed
		// as EXTRA_OUTPUT. The gallery and crop results need data to carry the path.
		if (resultCode != RESULT_CANCELED) {
			// 调用相机拍照
			if (requestCode == REQUEST_CAMERA) {
				handleCameraPhoto();
			}

			if (data != null) {
				// 选择本地照片
				if (requestCode == REQUEST_LOCAL) {
					handleLocalPhoto(data);
				}
				// 裁剪原型头像
				if (requestCode == REQUEST_ZOOM && resultCode == RESULT_OK) {
					personAvatarPath = data.getStringExtra("newimage");// 得到个人头像路径
					if (personAvatarPath != null && !personAvatarPath.equals("")) {
						PhotoBean photoBean = new PhotoBean();
						photoBean.setUrl(personAvatarPath);
						uploadPhotos(photoBean);
					}
				}
			}
		}
	}

	// 选择头像来源：拍照或本地图片
	public void start() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The switch assumes the chooser items appear in a fixed order: item 0 is the camera and
		// item 1 is the gallery; any other index does nothing.
		builder.setItems(R.array.upload_avatar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Ensure that there's a camera activity to handle
							// the intent
							if (intent.resolveActivity(getPackageManager()) != null) {
								// Create the File where the photo should go
								File photoFile = null;
								try {
									photoFile = createImageFile();
								} catch (IOException ex) {
									// Error occurred while creating the File
									Log.e("dispatchTakePictureIntent",
											ex.getMessage());
								}
								// Continue only if the File was successfully
								// created
								if (photoFile != null) {
									Uri uri = Uri.fromFile(photoFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);
									startActivityForResult(intent,
											REQUEST_CAMERA);
								}
							}
							break;

						case 1:
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, REQUEST_LOCAL);
							break;
						default:
							break;
						}
					}
				});

		builder.create().show();
	}

	// Create an image file name
	private File createImageFile() throws IOException {
		// The name comes from the current time at one-second precision, and createTempFile adds
		// its own characters to it, so two photos taken in the same second still get separate
		// files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG" + timeStamp;
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		mCurrentPhotoPath = imageFile.getAbsolutePath();
		return imageFile;
	}

	// 获取手机本地图片
	private void handleLocalPhoto(Intent data) {
		Uri uri = data.getData();
		String imagePath = null;

		if (null != uri) {
			imagePath = getPathFromUri(uri);
		}
		// Falls back to the URI's own path when the media query gives no DATA value. If there is
		// still no path, the crop screen is not opened.
		if (imagePath == null && uri != null) {
			imagePath = uri.getPath();
		}
		if (imagePath != null) {
			Intent intent = new Intent(this, CutActivity.class);
			intent.putExtra("path", imagePath);
			startActivityForResult(intent, REQUEST_ZOOM);
		}
	}

	// 处理相机图片
	private void handleCameraPhoto() {
		if (mCurrentPhotoPath != null) {
			Intent intent = new Intent(this, CutActivity.class);
			intent.putExtra("path", mCurrentPhotoPath);
			startActivityForResult(intent, REQUEST_ZOOM);
		}
	}

	/**
	 * Returns null when the query yields no cursor, no row or no DATA column. Otherwise it reads
	 * the DATA column of the first row. The cursor is closed.
	 */
	private String getPathFromUri(Uri uri) {
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getContentResolver().query(uri, proj, null,
				null, null);
		if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actualimagecursor.moveToFirst() && actual_image_column_index >= 0) {
				imagePath = actualimagecursor
						.getString(actual_image_column_index);
			}
			if (actualimagecursor != null) {
				actualimagecursor.close();
			}
		}
		return imagePath;
	}

	// 上传头像
	private PhotoBean uploadPhotos(final PhotoBean photo) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("access_token", token);
		// 对照片进行处理，否则上传服务器照片过大会出错
		ByteArrayInputStream inputStream = BitmapUtil.compressImage(photo
				.getUrl());
		// 上传的图片参数名字和上传方式
		params.put("foo[0]", inputStream, photo.getUrl());
		fh.post(urlconfig.HTTPTITLE + "fileupload/avatars",
				params, // 请求参数
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("Info", "地址成功==" + t);
						String path = t.toString();
						getHttpUrl = new String();
						// Keeps the text between the first and the last double quote of the reply.
						// For example, a reply of ["x/a.jpg"] gives x/a.jpg. The reply must
						// contain at least two double quotes.
						getHttpUrl = path.substring(path.indexOf("\"") + 1,
								path.lastIndexOf("\""));

						photo.setHttpurl(getHttpUrl);

						Log.i("Info", "地址成功==" + getHttpUrl);
						// fixPersonDetail blocks, so it runs on a new thread. Message 101 is
						// posted only when the call returns without an exception, so the local
						// avatar changes only after the server accepted the new address.
						Thread t1 = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									mediator.fixPersonDetail(
											token, null, getHttpUrl);
									Message msg = new Message();
									msg.what = 101;
									handler.sendMessage(msg);

								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
						t1.start();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						Log.i("Info", "请求失败==" + t);
					}
				});
		// Returns before the upload finishes, so the returned photo has no server address yet;
		// setHttpurl runs later in onSuccess.
		return photo;
	}

}
