/*
 * Runs a form that adds or edits one visit record: text fields for date, hospital, keshi, card
 * number, description and result, plus six picture grids. Three grids hold PhotoBean entries and
 * three hold PACSInfo entries tagged OT, MR or CT. Each grid's list starts with a "+" placeholder.
 * Tapping it opens a picker dialog, and its camera or gallery result comes back through
 * onActivityResult, is appended and uploaded at once, and upload callbacks later write server URLs
 * into the same objects. On save, isSave validates the form and sends everything as JSON, retrying
 * through isRereshToken after a 401.
 */
package com.bradevio.ui.management;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.DialogListviewAdapter;
import com.bradevio.ui.adapter.RecordsGridViewAdapter;
import com.bradevio.ui.adapter.RecordsPACSGridViewAdapter;
import com.bradevio.ui.bean.AdministrativeBean;
import com.bradevio.ui.bean.ImageModel;
import com.bradevio.ui.bean.PACSInfo;
import com.bradevio.ui.bean.PatientRecordsPACSInfoTitle;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.ui.management.photoview.ImagePagerActivity;
import com.bradevio.util.BitmapUtil;
import com.bradevio.util.CameraUtil;
import com.bradevio.util.DateTimePickDialogUtil;
import com.bradevio.util.FileUtil;
import com.bradevio.util.ProgressDialogUtil;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.RecordsGridview;
import com.bradevio.view.ShowMyDialog;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 就诊记录界面。添加就诊信息 、编辑就诊记录--（查看就诊信息）
 */
public class PatientRecordsActivity extends ActivitySuport implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so it outlives this instance. onActivityResult sets it true, and the next onResume
	 * then keeps the form as it is instead of reloading the "jilu" extra, clearing the flag again.
	 */
	public static boolean isFromPhoto;

	public static boolean isFromPhoto() {
		return isFromPhoto;
	}

	public static void setFromPhoto(boolean isFromPhoto) {
		PatientRecordsActivity.isFromPhoto = isFromPhoto;
	}

	/** 本地选择的请求值 */
	public static final int REQUEST_Local = 101;

	/** 处方选择的请求值 */
	public static final int REQUEST_CHUFANG = 102;
	/** 核磁共振选择的请求值 */
	public static final int REQUEST_NMR = 105;
	/** X光选择的请求值 */
	public static final int REQUEST_XGUANG = 103;
	/** CT选择的请求值 */
	public static final int REQUEST_CT = 104;
	/** 其他选择的请求值 */
	public static final int REQUEST_OTHER = 106;

	/**
	 * Used by isRereshToken to store a refreshed access token; a fresh SharePreferenceUtil is made
	 * there if this is still null.
	 */
	private SharePreferenceUtil shareUtil;

	/** 返回按钮 */
	private ImageView back;

	/** 显示并编辑时间的 LinearLayout */
	private LinearLayout showdata;

	/** 显示并编辑科室的 LinearLayout */
	private LinearLayout showkeshi;

	/** 保存 */
	private TextView save;

	/** 显示或编辑就诊时间的 */
	private TextView data;

	/** 显示或编辑医院的 */
	private EditText hospital;

	/** 显示或编辑科室的 */
	private EditText keshi;

	/** 显示或编辑住院卡号的 */
	private EditText hospitalcard;

	/** 显示或编辑病情描述的 */
	private EditText miaoshu;

	/** 显示或编辑就诊结果的 */
	private EditText result;

	/** 改变显示添加记录还是编辑记录 */
	private TextView details_tv_title;

	/** 从上个页面传入带的id */
	private String userId;

	/** 如果是编辑记录，就显示该id的图片 ,如果isFromPhoto=true 就显示mid+= 后者 */
	public static int whereId = -1;

	/** 从哪里来 */
	public static String where;

	/** 是否从后台返回过来的 */
	public static boolean isBack = false;

	/** 是否是操作图片后返回,如果是操作图片后返回，那么就显示图片直接显示 名为mid的list */
	public static ArrayList<PhotoBean> midLists;

	/** 是否是操作图片后的。如果是，则刷新 */
	public static boolean photoPicked = false;

	public static ArrayList<PACSInfo> getPacsMidLists() {
		return pacsMidLists;
	}

	public static void setPacsMidLists(ArrayList<PACSInfo> pacsMidLists) {
		PatientRecordsActivity.pacsMidLists = pacsMidLists;
	}

	/** 查看PACS的数据Lists */
	public static ArrayList<PACSInfo> pacsMidLists;

	public static int getWhereId() {
		return whereId;
	}

	public static void setWhereId(int whereId) {
		PatientRecordsActivity.whereId = whereId;
	}

	public static ArrayList<PhotoBean> getMidLists() {
		return midLists;
	}

	/**
	 * getShowPhoto copies whatever these setters leave in the static lists into the grid chosen by
	 * whereId.
	 */
	public static void setMidLists(ArrayList<PhotoBean> midLists) {
		PatientRecordsActivity.midLists = midLists;
	}

	/** 接收到之前页面的id 编辑记录的id 好传入后台 得到 对应的数据 */
	private String jiluid;

	/** 选择图片或科室的弹窗 */
	private Dialog dialog;

	/** 选择科室时出现的 ListView */
	private ListView listview;

	/** 弹出ListView的适配器 */
	private DialogListviewAdapter dialogAdapter;

	/** 弹窗 */
	private AlertDialog ad;

	/** 普通图片GridView的适配器 */
	private RecordsGridViewAdapter recordsAdapter, chufangAdapter,
			otherAdapter;

	/** PACS图片GridView的适配器 */
	private RecordsPACSGridViewAdapter ctAdapter, xAdapter, nmrAdapter;

	private ArrayList<PACSInfo> in = new ArrayList<PACSInfo>();

	/** 拍照图片的保存路径 */
	private String filePath;

	/**
	 * Built in onCreate; its startCameraLable launches the camera for every grid except
	 * recordsgridView, which uses the static CameraUtil.startCamera instead.
	 */
	private CameraUtil cameraUtil;

	/** 用于区别已经进入onPause()方法。再次进入后 进入 isPause 判断 */
	private boolean isPause = false;
	/** 封装筛查项一级目录 */
	private PatientRecordsPACSInfoTitle pacsTile;

	/** 封装单个图片的 */
	private PhotoBean photoBean;

	/** 上传图片后返回的地址 list */
	private ArrayList<String> httpUrls;

	/**
	 * Read from the "add" extra on each resume: 1 means adding a record, 10 editing one, and -1
	 * when the extra is missing, in which case isSave sends nothing.
	 */
	private int adds;

	/**
	 * Shared by uploadPhotos and uploadPACSPhotos; each shows it when a batch starts and closes it
	 * once its pending counter returns to zero.
	 */
	private ProgressDialogUtil progressDialog;

	/**
	 * Each grid is bound in initView to its own adapter and list; the grid view ids also form the
	 * suffix of the picker dialog tags and select the list in onItemClick.
	 */
	private RecordsGridview recordsgridView, chufanggridView, xguanggridView,
			nmrgridView, ctgridView, othergridview;

	/** 准备image的 ArrayList集合为影响适配器的notifyDataSetChanged方法 */
	private ArrayList<PhotoBean> recordsList = new ArrayList<PhotoBean>(),
			chufangList = new ArrayList<PhotoBean>(),
			otherList = new ArrayList<PhotoBean>();

	/** 准备PACS的 ArrayList集合为影响适配器的notifyDataSetChanged方法 */
	private ArrayList<PACSInfo> xguangList = new ArrayList<PACSInfo>(),
			nmrList = new ArrayList<PACSInfo>(),
			ctList = new ArrayList<PACSInfo>();

	private EditText doctor;
	/** 用于上传图片时的循环次数记录 */
	private int counts;
	/** 用于上传图片时的循环次数记录 */
	private int count;

	/** 输入框中的数据String */
	private String datat, hospitalt, hospitalcardt, miaoshut, resultt, keshit,
			doctort;
	/** 科室的 list */
	private ArrayList<AdministrativeBean> keshiList;

	private AdministrativeBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientrecords);
		cameraUtil = new CameraUtil(PatientRecordsActivity.this);

		// initView binds the adapters and seeds each list with its placeholder; the keshi request
		// starts afterwards, so keshiList stays null until it answers.
		initView();
		progressDialog = new ProgressDialogUtil();
		getKeShiHttp();
	}

	private void initView() {

		// Fresh static lists for this instance; getShowPhoto reads them when it rebuilds a grid.
		pacsMidLists = new ArrayList<PACSInfo>();
		midLists = new ArrayList<PhotoBean>();
		// 新打开的页面还没有从图片返回（静态的，上一个页面可能留下true）
		isFromPhoto = false;
		shareUtil = new SharePreferenceUtil(this);
		back = (ImageView) findViewById(R.id.back);
		showdata = (LinearLayout) findViewById(R.id.showdata);
		showkeshi = (LinearLayout) findViewById(R.id.showkeshi);
		save = (TextView) findViewById(R.id.details_title_righttext);

		data = (TextView) findViewById(R.id.patientecords_edittext_data);

		hospital = (EditText) findViewById(R.id.patientecords_edittext_card);

		keshi = (EditText) findViewById(R.id.patientecords_edittext_keshi);

		hospitalcard = (EditText) findViewById(R.id.patientecords_edittext_hospitalcard);

		miaoshu = (EditText) findViewById(R.id.patientecords_edittext_miaoshu);

		result = (EditText) findViewById(R.id.patientecords_edittext_result);

		recordsgridView = (RecordsGridview) findViewById(R.id.recordsgridView);

		chufanggridView = (RecordsGridview) findViewById(R.id.chufanggridView);
		xguanggridView = (RecordsGridview) findViewById(R.id.xguanggridView);

		nmrgridView = (RecordsGridview) findViewById(R.id.nmrgridView);
		ctgridView = (RecordsGridview) findViewById(R.id.ctgridView);
		othergridview = (RecordsGridview) findViewById(R.id.othergridview);

		details_tv_title = (TextView) findViewById(R.id.details_tv_title);

		showkeshi.setOnClickListener(this);

		// The three plain grids use RecordsGridViewAdapter over PhotoBean lists; the CT, MR and OT
		// grids use RecordsPACSGridViewAdapter over PACSInfo lists.
		recordsAdapter = new RecordsGridViewAdapter(this);
		ctAdapter = new RecordsPACSGridViewAdapter(this);
		nmrAdapter = new RecordsPACSGridViewAdapter(this);
		xAdapter = new RecordsPACSGridViewAdapter(this);
		chufangAdapter = new RecordsGridViewAdapter(this);
		otherAdapter = new RecordsGridViewAdapter(this);

		recordsgridView.setAdapter(recordsAdapter);
		chufanggridView.setAdapter(chufangAdapter);
		xguanggridView.setAdapter(xAdapter);
		nmrgridView.setAdapter(nmrAdapter);
		ctgridView.setAdapter(ctAdapter);
		othergridview.setAdapter(otherAdapter);

		// Must run after the adapters exist, since addList notifies every adapter with its seeded
		// list.
		addList();
		recordsgridView.setOnItemClickListener(this);
		chufanggridView.setOnItemClickListener(this);
		xguanggridView.setOnItemClickListener(this);
		nmrgridView.setOnItemClickListener(this);
		ctgridView.setOnItemClickListener(this);
		othergridview.setOnItemClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		showdata.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressDialog = new ProgressDialogUtil();
		Intent intent = getIntent();

		adds = intent.getIntExtra("add", -1);
		userId = intent.getStringExtra("useId");

		name = intent.getStringExtra("name");

		// jiluid is only replaced when an "id" extra exists, so an id taken from loaded record
		// data survives later resumes.
		String sid = intent.getStringExtra("id");
		if (sid != null) {
			jiluid = intent.getStringExtra("id");
		}

		// isBack is static; while it is false, resume only sets the title and button text for the
		// mode.
		if (!isBack) {
			if (adds == 10) {
				details_tv_title.setText("编辑就诊记录");
				save.setText("保存");
			} else if (adds == 1) {
				details_tv_title.setText("添加就诊记录");
				save.setText("完成");
			}
		} else {
			Log.i("Info", "编辑就诊记录id==" + jiluid);
			where = intent.getStringExtra("where");
			// Rebuilds the grid named by whereId from the static lists, unless a picture was
			// picked here, in which case the local list already holds the new entry.
			if (whereId != -1 && photoPicked == false) {
				getShowPhoto(whereId);
			}
			if (adds == 10) {

				details_tv_title.setText("编辑就诊记录");
				save.setText("保存");
				// The "jilu" extra carries the record to edit; it is applied only when this resume
				// does not follow a picker result, so picked pictures are not followed by a second
				// load.
				if (!isFromPhoto) {
					pacsTile = new PatientRecordsPACSInfoTitle();
					pacsTile = (PatientRecordsPACSInfoTitle) intent
							.getSerializableExtra("jilu");

					if (pacsTile != null) {
						setPacsViewValue(pacsTile);
					}

				} else {

					isFromPhoto = false;
				}
			} else if (adds == 1) {
				details_tv_title.setText("添加就诊记录");
				save.setText("完成");
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Back closes without saving, the right-hand header text validates and sends, and the two
		// rows open the date picker and the keshi list.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.details_title_righttext:
			isSave();

			break;
		case R.id.showdata:
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					PatientRecordsActivity.this, "");
			// The picker writes the chosen value straight into the data TextView, which isSave
			// reads back and checks with isSuccess.
			dateTimePicKDialog.dateTimePicKDialog(data);

			break;
		case R.id.showkeshi:
			showKeshiDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * GridView点击处理,判断 首先判断是否有默认，有默认，如果超过4个就在list的长度改变了就弹出点击结果。如果未超过4个，长 度为5了，默认0位置也没变。
	 * 直接弹出选择框
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is where the "+" placeholder sits while a list is short. A tap there opens
		// the viewer instead of the picker when the list has 5 or more entries and its first entry
		// is a real picture (PhotoBean index 2, or PACSInfo whose st_att is not "nothing"), or
		// when it has exactly 6 entries. Every other position-0 tap opens showSelectDialog for
		// that grid. Example: placeholder plus three photos gives size 4, so the dialog opens.
		if (position == 0)
		{

			if (parent.getId() == R.id.recordsgridView) {
				if (recordsList.size() >= 5) {
					if (recordsList.get(0).getIndex() == 2) {

						toShowPhoto(position, parent);
					} else {
						if (recordsList.size() == 6) {
							toShowPhoto(position, parent);
						} else {
							this.showSelectDialog(parent.getId());
						}
					}
				} else {
					this.showSelectDialog(parent.getId());
				}
			} else if (parent.getId() == R.id.chufanggridView) {
				if (chufangList.size() >= 5) {
					if (chufangList.get(0).getIndex() == 2) {
						toShowPhoto(position, parent);
					} else {
						if (chufangList.size() == 6) {
							toShowPhoto(position, parent);
						} else {
							this.showSelectDialog(parent.getId());
						}
					}
				} else {
					this.showSelectDialog(parent.getId());
				}
			} else if (parent.getId() == R.id.xguanggridView) {
				if (xguangList.size() >= 5) {
					// The nested conditional is true unless st_att equals "nothing"; a null st_att
					// counts as a real picture here.
					if (xguangList.get(0).getSt_att() == null ? true : xguangList
							.get(0).getSt_att().equals("nothing") ? false : true) {
						toPACSshowPhtoto(position, parent, xguangList);
					} else {
						if (xguangList.size() == 6) {
							toPACSshowPhtoto(position, parent, xguangList);
						} else {
							this.showSelectDialog(parent.getId());
						}

					}
				} else {
					this.showSelectDialog(parent.getId());
				}
			} else if (parent.getId() == R.id.nmrgridView) {
				if (nmrList.size() >= 5) {
					if (nmrList.get(0).getSt_att() == null ? true : nmrList
							.get(0).getSt_att().equals("nothing") ? false : true) {
						toPACSshowPhtoto(position, parent, nmrList);
					} else {
						if (nmrList.size() == 6) {
							toPACSshowPhtoto(position, parent, nmrList);
						} else {
							this.showSelectDialog(parent.getId());
						}
					}

				} else {
					this.showSelectDialog(parent.getId());
				}
			} else if (parent.getId() == R.id.ctgridView) {

				if (ctList.size() >= 5) {
					if (ctList.get(0).getSt_att() == null ? true : ctList.get(0)
							.getSt_att().equals("nothing") ? false : true) {
						toPACSshowPhtoto(position, parent, ctList);
					} else {

						if (ctList.size() == 6) {
							toPACSshowPhtoto(position, parent, ctList);
						} else {
							this.showSelectDialog(parent.getId());
						}
					}
				} else {
					this.showSelectDialog(parent.getId());
				}
			} else if (parent.getId() == R.id.othergridview) {
				if (otherList.size() >= 5) {
					if (otherList.get(0).getIndex() == 2) {

						toShowPhoto(position, parent);
					} else {

						if (otherList.size() == 6) {
							toShowPhoto(position, parent);
						} else {
							this.showSelectDialog(parent.getId());
						}
					}
				} else {
					this.showSelectDialog(parent.getId());
				}
			}

		} else {
			// Any other position always opens the viewer for that grid's list.
			switch (parent.getId()) {
			case R.id.recordsgridView:
				toShowPhoto(position, parent);
				break;
			case R.id.chufanggridView:
				toShowPhoto(position, parent);
				break;
			case R.id.xguanggridView:
				toPACSshowPhtoto(position, parent, xguangList);
				break;
			case R.id.nmrgridView:
				toPACSshowPhtoto(position, parent, nmrList);
				break;
			case R.id.ctgridView:
				toPACSshowPhtoto(position, parent, ctList);
				break;
			case R.id.othergridview:
				toShowPhoto(position, parent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 跳查看图片页面 普通图片 不是PACS
	 * 
	 * @param position
	 *            点击的位置
	 * @param parent
	 *            传来的是哪个GridView
	 */
	private void toShowPhoto(int position, AdapterView<?> parent) {

		// deliveryList fills this list without index-0 placeholders and sets whereId for the grid.
		ArrayList<PhotoBean> list = new ArrayList<PhotoBean>();
		deliveryList(parent.getId(), list);
		Intent showPhotoIntent = new Intent();
		showPhotoIntent.putExtra("tag", "nopacs");
		showPhotoIntent.putExtra("whereId", whereId);
		showPhotoIntent.putExtra("id", jiluid);
		showPhotoIntent.putExtra("useId", userId);
		showPhotoIntent.putExtra("where", "1");
		// With under five pictures the placeholder still takes grid position 0, so the viewer
		// index is shifted down by one. Example: three photos, tap at position 2, index 1.
		if (list.size() < 5) {
			showPhotoIntent.putExtra("index", position - 1);
		} else {
			showPhotoIntent.putExtra("index", position);
		}

		showPhotoIntent.putExtra("photoList", list);

		showPhotoIntent.setClass(PatientRecordsActivity.this,
				ImagePagerActivity.class);

		startActivity(showPhotoIntent);

	}

	/**
	 * 跳查看图片页面 PACS
	 * 
	 * @param position
	 *            点击的位置
	 * @param parent
	 *            传来的是哪个GridView
	 */
	private void toPACSshowPhtoto(int position, AdapterView<?> parent,
			ArrayList<PACSInfo> list) {
		// whereId codes shared with deliveryList and getShowPhoto: 0 records, 1 nmr, 2 ct, 3
		// xguang, 4 chufang, 5 other.
		switch (parent.getId()) {
		case R.id.xguanggridView:
			whereId = 3;
			break;
		case R.id.nmrgridView:
			whereId = 1;
			break;
		case R.id.ctgridView:
			whereId = 2;
			break;

		}

		Intent showPACSPhotoIntent = new Intent();
		showPACSPhotoIntent.putExtra("tag", "pacs");
		showPACSPhotoIntent.putExtra("whereId", whereId);
		showPACSPhotoIntent.putExtra("id", jiluid);
		showPACSPhotoIntent.putExtra("useId", userId);
		showPACSPhotoIntent.putExtra("where", "1");
		// list still holds the "+" placeholder: under 5 images it is shown at position 0
		if (list.size() < 6) {
			showPACSPhotoIntent.putExtra("index", position - 1);
		} else {
			showPACSPhotoIntent.putExtra("index", position);
		}

		// Only real pictures go to the viewer; the placeholder is dropped by the same st_att rule
		// as in onItemClick.
		ArrayList<PACSInfo> pacsPhotos = new ArrayList<PACSInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSt_att() == null ? true : list.get(i)
					.getSt_att().equals("nothing") ? false : true) {
				pacsPhotos.add(list.get(i));
			}
		}
		showPACSPhotoIntent.putExtra("pacsphotoList", pacsPhotos);

		showPACSPhotoIntent.setClass(PatientRecordsActivity.this,
				ImagePagerActivity.class);

		startActivity(showPACSPhotoIntent);

	}

	/**
	 * 拍照
	 * 
	 * @param view
	 */
	private void takephoto(View view, final String tag) {
		// A new temp file name is made every time showSelectDialog runs, so filePath always names
		// the latest camera target; onActivityResult reads it back for camera results.
		final String fileName = System.currentTimeMillis() + ".jpg";
		filePath = FileUtil.getTempFile("camera", fileName).getAbsolutePath();
		// The listener chooses the camera call by matching the view tag against "take_photo" plus
		// a grid id, as set in showSelectDialog; label numbers 1 to 5 tell the other grids apart.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals("take_photo" + R.id.recordsgridView)) {
					CameraUtil
							.startCamera(filePath);

				} else if (v.getTag().equals("take_photo" + R.id.chufanggridView)) {

					cameraUtil.startCameraLable(filePath, 1);
				} else if (v.getTag().equals("take_photo" + R.id.xguanggridView)) {

					cameraUtil.startCameraLable(filePath, 2);
				} else if (v.getTag().equals("take_photo" + R.id.nmrgridView)) {

					cameraUtil.startCameraLable(filePath, 3);
				} else if (v.getTag().equals("take_photo" + R.id.ctgridView)) {

					cameraUtil.startCameraLable(filePath, 4);
				} else if (v.getTag().equals("take_photo" + R.id.othergridview)) {

					cameraUtil.startCameraLable(filePath, 5);
				} else {
					Log.i("Info", "v.gettag==" + v.getTag() + "实际tag="
							+ "take_photo" + R.id.ctgridView);
				}

			}
		});
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 本地选择图片
	 * 
	 * @param view
	 * @param tag
	 *            判断哪个GridView来的，用于结果显示
	 */
	private void tvphoto(View view, final String tag) {

		final Intent intentPhoto = new Intent(PatientRecordsActivity.this,
				com.bradevio.ui.management.GalleryLocalActivity.class);
		if (dialog != null) {
			dialog.cancel();
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(
						"tv_photo" + R.id.recordsgridView)) {
					// The current list size, placeholder included, goes as "choosePhotoList", and
					// each grid has its own request code so onActivityResult can route the result.
					intentPhoto.putExtra("choosePhotoList", recordsList != null ? recordsList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_Local);

				} else if (v.getTag().equals("tv_photo" + R.id.chufanggridView)) {
					
					intentPhoto.putExtra("choosePhotoList", chufangList != null ? chufangList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_CHUFANG);
				} else if (v.getTag().equals("tv_photo" + R.id.xguanggridView)) {
					intentPhoto.putExtra("choosePhotoList", xguangList != null ? xguangList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_XGUANG);
				} else if (v.getTag().equals("tv_photo" + R.id.nmrgridView)) {
					intentPhoto.putExtra("choosePhotoList", nmrList != null ? nmrList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_NMR);
				} else if (v.getTag().equals("tv_photo" + R.id.ctgridView)) {
					intentPhoto.putExtra("choosePhotoList", ctList != null ? ctList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_CT);
				} else if (v.getTag().equals("tv_photo" + R.id.othergridview)) {
					intentPhoto.putExtra("choosePhotoList", otherList != null ? otherList.size() : 0);
					startActivityForResult(intentPhoto, REQUEST_OTHER);
				}

			}
		});

	}

	/** 选择的弹窗 */
	private void showSelectDialog(int tag) {

		// Every call builds a new dialog in the shared dialog field, which onActivityResult and
		// the keshi list also cancel; the tag set on each option carries the grid id to its click
		// listener.
		dialog = new Dialog(PatientRecordsActivity.this, R.style.dialog);
		View view = View.inflate(PatientRecordsActivity.this,
				R.layout.setting_head_img_view, null);
		view.findViewById(R.id.tv_photo).setTag("tv_photo" + tag);
		tvphoto(view.findViewById(R.id.tv_photo), "tv_photo" + tag);
		TextView takephoto = (TextView) view.findViewById(R.id.tv_take_photo);
		takephoto.setTag("take_photo" + tag);
		takephoto(takephoto, "take_photo" + tag);
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (dialog != null) {
							dialog.dismiss();
						}

					}
				});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();

	}

	/** 科室的弹出框 */
	private void showKeshiDialog() {

		dialog = new Dialog(PatientRecordsActivity.this, R.style.dialog);
		View view = View.inflate(PatientRecordsActivity.this,
				R.layout.dialog_itemlist, null);

		listview = (ListView) view.findViewById(R.id.dialog_listview);
		// keshiList must already be filled by getKeShiHttp; the chosen entry's HDname is copied
		// into keshi and the dialog closed.
		dialogAdapter = new DialogListviewAdapter(keshiList,
				PatientRecordsActivity.this);
		listview.setAdapter(dialogAdapter);
		dialogAdapter.notifyDataSetChanged(keshiList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				keshi.setText(keshiList.get(position).getHDname());
				dialog.cancel();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();

	}

	/**
	 * 比较长。分情况 第一 判断跳进页面的来源是相机还是本地 第二 根据请求值区分是哪个GridView
	 * 如相机，拍完后传过来一个对应的图片地址，判断是否是图片格式不是报错。对的话给PhotoBean实体类赋值存入list中， 调用uploadPhotos
	 * 和uploadPACSPhotos 进行图片上传并把返回值赋值给PhotoBean和PACSInfo既list中的对象。达到上传和显示效果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both flags are set first, even on cancel, so the next onResume neither reloads the
		// record extra nor rebuilds a grid from the static lists.
		isFromPhoto = true;
		photoPicked = true;
		// filePath was last set by takephoto and always ends in .jpg there; its last four
		// characters are compared with the allowed suffixes, in lower and upper case only.
		String suffix = filePath.substring(filePath.length() - 4,
				filePath.length());
		if (suffix.equals(".jpg") || suffix.equals(".png") || suffix.equals(".gif")
				|| suffix.equals(".bmp") || suffix.equals(".JPG")
				|| suffix.equals(".PNG") || suffix.equals(".GIF")
				|| suffix.equals(".BMP")) {
			// Any non-null data must carry a filled "list" extra, whatever the request code, or
			// the method returns without adding anything. One returned path without an allowed
			// suffix cancels the dialog, shows a toast and drops the whole selection.
			if(data!=null){
			ArrayList<ImageModel> temp_list = data
					.getParcelableArrayListExtra("list");
			if (temp_list != null && temp_list.size()!=0) {
				boolean isTrue = false;
				for (int i = 0; i < temp_list.size(); i++) {
					
					String str = temp_list.get(i)
							.getPath()
							.substring(
									temp_list.get(i).getPath().length() - 4,
									temp_list.get(i).getPath().length());
					if(str.equals(".jpg") || str.equals(".png") || str.equals(".gif")
							|| str.equals(".bmp") || str.equals(".JPG")
							|| str.equals(".PNG") || str.equals(".GIF") || str.equals(".BMP")){
						
					}else{
						isTrue = true;
						if (dialog != null) {
							dialog.cancel();
						}
						break;
					}
				}
				if(isTrue){
					Toast.makeText(PatientRecordsActivity.this, "请上传jpg、png、gif格式图片", Toast.LENGTH_SHORT).show();
					return;
				}
					
			} else {
				return;
			}
		}

			Log.i("tag", resultCode + "");
			// The camera entry is built up front with index 1, meaning not yet uploaded; only the
			// camera branches use it.
			photoBean = new PhotoBean();
			photoBean.setUrl(filePath);
			photoBean.setIndex(1);
			ArrayList<PhotoBean> photoList = new ArrayList<PhotoBean>();

			if (dialog != null) {
				dialog.cancel();
			}

			// Camera results are matched first: REQUEST_CAMERA goes to recordsList, codes 4 to 8
			// to chufang, xguang (OT), nmr (MR), ct (CT) and other. The REQUEST_ constants 101 to
			// 106 are gallery results and are handled only when data is non-null.
			if (resultCode != RESULT_CANCELED) {
				if (requestCode == CameraUtil.REQUEST_CAMERA) {

					if (resultCode == RESULT_OK) {

						// The new entry shows at once with its local path; uploadPhotos then sends
						// every index-1 entry and later fills in the server URL.
						recordsList.add(photoBean);
						if (recordsAdapter != null) {
							recordsAdapter.notifyDataSetChanged(recordsList);
						}
						recordsList = uploadPhotos(recordsList);
					}

				} else if (requestCode == 4) {
					if (resultCode == RESULT_OK) {

						chufangList.add(photoBean);
						chufangAdapter.notifyDataSetChanged(chufangList);
						chufangList = uploadPhotos(chufangList);
					}

				} else if (requestCode == 5) {
					if (resultCode == RESULT_OK) {

						// A camera PACS entry gets hr_id "1", which marks it for uploadPACSPhotos,
						// and its modality as st_att.
						PACSInfo info = new PACSInfo();
						info.setImageurl(filePath);
						info.setSt_att("OT");
						info.setHr_id("1");
						xguangList.add(info);
						xAdapter.notifyDataSetChanged(xguangList);
						xguangList = uploadPACSPhotos(xguangList, "OT");
					}

				} else if (requestCode == 7) {
					if (resultCode == RESULT_OK) {
						PACSInfo info = new PACSInfo();
						
						info.setImageurl(filePath);
						info.setHr_id("1");
						info.setSt_att("CT");
						ctList.add(info);
						ctAdapter.notifyDataSetChanged(ctList);
						ctList = uploadPACSPhotos(ctList, "CT");
					}

				} else if (requestCode == 6) {
					if (resultCode == RESULT_OK) {
						PACSInfo info = new PACSInfo();
						info.setImageurl(filePath);
						info.setHr_id("1");
						info.setSt_att("MR");
						nmrList.add(info);
						nmrAdapter.notifyDataSetChanged(nmrList);
						nmrList = uploadPACSPhotos(nmrList, "MR");
					}

				} else if (requestCode == 8) {
					if (resultCode == RESULT_OK) {

						otherList.add(photoBean);
						otherAdapter.notifyDataSetChanged(otherList);
						otherList = uploadPhotos(otherList);
					}

				} else {

					if (data == null) {
						return;
					}
					if (requestCode == REQUEST_Local) {
						if (data != null) {

							// getPhotoList appends one index-1 PhotoBean per returned path to the
							// empty photoList.
							getPhotoList(photoList, data);

							recordsList.addAll(photoList);
							recordsAdapter.notifyDataSetChanged(recordsList);
							recordsList = uploadPhotos(recordsList);

						}

					} else if (requestCode == REQUEST_CHUFANG) {

						if (data != null) {

							getPhotoList(photoList, data);
							chufangList.addAll(photoList);
							chufangAdapter.notifyDataSetChanged(chufangList);
							chufangList = uploadPhotos(chufangList);
						}

					} else if (requestCode == REQUEST_XGUANG) {
						if (data != null) {

							xguangList.addAll(getPACSPhotoList(data, "OT"));
							xAdapter.notifyDataSetChanged(xguangList);
							xguangList = uploadPACSPhotos(xguangList, "OT");
						}

					} else if (requestCode == REQUEST_CT) {
						if (data != null) {

							ctList.addAll(getPACSPhotoList(data, "CT"));
							ctAdapter.notifyDataSetChanged(ctList);
							ctList = uploadPACSPhotos(ctList, "CT");
						}

					} else if (requestCode == REQUEST_NMR) {

						if (data != null) {

							nmrList.addAll(getPACSPhotoList(data, "MR"));
							nmrAdapter.notifyDataSetChanged(nmrList);
							nmrList = uploadPACSPhotos(nmrList, "MR");
						}
					} else if (requestCode == REQUEST_OTHER) {

						if (data != null) {

							getPhotoList(photoList, data);
							otherList.addAll(photoList);
							otherAdapter.notifyDataSetChanged(otherList);
							otherList = uploadPhotos(otherList);
						}

					}

				}

				// super is only reached when the result was not cancelled.
				super.onActivityResult(requestCode, resultCode, data);

			}
		} else {

			// Reached when filePath lacks an allowed suffix; nothing is added to any list.
			Toast.makeText(this, "请上传jpg、png、gif格式图片", Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.cancel();
			}

		}
	}

	/**
	 * 返回图片后。从data中得到存有选择图片ImagModel对象地址的一个ArrayList 循环赋值给PhotoBean的地址，index(即为保存就诊记录界面
	 * 这个图片需要上传图片去取得地址存入变量databean中)
	 * 
	 * @param photoList
	 *            PhotoBean的Lsit ，gridview 显示的是 PhotoBean的（Index（确定状态） ，url (
	 *            地址)，imageId(颜色id))
	 * @param data
	 *            返回来的intent
	 */
	private void getPhotoList(ArrayList<PhotoBean> photoList, Intent data) {
		// Relies on the "list" extra being present; onActivityResult has already returned when it
		// is null or empty.
		ArrayList<ImageModel> temp_list = data
				.getParcelableArrayListExtra("list");
		for (int i = 0; i < temp_list.size(); i++) {
			photoBean = new PhotoBean();
			photoBean.setUrl(temp_list.get(i).getPath());
			photoBean.setIndex(1);
			photoList.add(photoBean);

		}

	}

	/**
	 * 获取PACS图片后，给路径和st_att赋值。 PACS其他三个均用此方法 只要更改st_att的值
	 * 
	 * @param data
	 *            返回后的intent
	 * @param modality
	 *            给PACS 标签赋值
	 * @return ArrayList<PACSInfo> 封装类
	 */
	private ArrayList<PACSInfo> getPACSPhotoList(Intent data, String modality) {
		// Each entry gets hr_id "1" so uploadPACSPhotos picks it up, and the given modality as
		// st_att.
		ArrayList<PACSInfo> photoList = new ArrayList<PACSInfo>();
		ArrayList<ImageModel> temp_list = data
				.getParcelableArrayListExtra("list");
		for (int i = 0; i < temp_list.size(); i++) {
			PACSInfo info = new PACSInfo();
			info.setImageurl(temp_list.get(i).getPath());
			info.setHr_id("1");
			info.setSt_att(modality);
			photoList.add(info);

		}
		return photoList;

	}

	/**
	 * 区别点击的是哪个GridView
	 * 
	 * @param id
	 *            图片的键值id
	 * @param list
	 *            分好类的list
	 */
	private void deliveryList(int id, ArrayList<PhotoBean> list) {
		// Sets whereId for the viewer round trip and copies only entries whose index is not 0,
		// which leaves out the placeholder.
		switch (id) {
		case R.id.recordsgridView:
			whereId = 0;
			for (int i = 0; i < recordsList.size(); i++) {
				
				if(recordsList.get(i).getIndex() != 0){
					list.add(recordsList.get(i));
				}
			}
			break;
		case R.id.chufanggridView:
			whereId = 4;
			for (int i = 0; i < chufangList.size(); i++) {
				if(chufangList.get(i).getIndex() != 0){
					list.add(chufangList.get(i));
				}
			}
			break;
		case R.id.othergridview:
			whereId = 5;
			for (int i = 0; i < otherList.size(); i++) {
				if(otherList.get(i).getIndex() != 0){
					list.add(otherList.get(i));
				}
			}
			break;

		}

	}

	/**
	 * 含有图片的添加记录接口
	 * 
	 */
	private void sendDetailsAdd() {
		// Posts the text fields and the three PhotoBean lists as JSON URL arrays to records; on
		// success it opens PatientRecordsListActivity for the same useId and closes this screen.
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("pa_id", userId);
		Log.i("Info", "id==" + userId);
		params.put("hr_time", data.getText().toString().trim());
		params.put("hr_hospname", hospital.getText().toString().trim());
		params.put("hr_depname", keshi.getText().toString().trim());
		params.put("hr_number", hospitalcard.getText().toString().trim());
		params.put("hr_result", result.getText().toString().trim());
		params.put("hr_content", miaoshu.getText().toString().trim());
		params.put("hr_reportcard", photoUrlToGson(recordsList));
		params.put("hr_prescriptions", photoUrlToGson(chufangList));
		params.put("hr_other", photoUrlToGson(otherList));
		fh.post(urlconfig.HTTPTITLE + "records", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						ShowMyDialog.dismiss();
						Intent intent1 = new Intent();
						intent1.putExtra("useId", userId);
						intent1.setClass(PatientRecordsActivity.this,
								PatientRecordsListActivity.class);
						startActivity(intent1);
						finish();
					}

					@Override
					public void onStart() {
						ShowMyDialog.show("正在加载请稍后",
								PatientRecordsActivity.this);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ShowMyDialog.dismiss();
						if (strMsg != null) {
							Log.i("Info", "添加就诊记录error==" + strMsg);
							// A 401 is detected as the second colon-separated part of strMsg and
							// triggers a token refresh that reruns this request under the tag
							// "add"; any other failure only shows a toast.
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("401")) {
									isRereshToken("add");
								} else {
									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	/**
	 * 编辑图片的添加记录
	 * 
	 * @param useId
	 *            传入的id
	 */
	private void sendDetailsUpdate(String useId) {
		// Same fields as sendDetailsAdd, sent with PUT to record/ followed by jiluid; success just
		// closes the screen through goPatientReList.
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("pa_id", useId);
		params.put("hr_time", data.getText().toString().trim());
		params.put("hr_hospname", hospital.getText().toString().trim());
		params.put("hr_depname", keshi.getText().toString().trim());
		params.put("hr_number", hospitalcard.getText().toString().trim());
		params.put("hr_result", result.getText().toString().trim());
		params.put("hr_content", miaoshu.getText().toString().trim());
		params.put("hr_reportcard", photoUrlToGson(recordsList));
		params.put("hr_prescriptions", photoUrlToGson(chufangList));
		params.put("hr_other", photoUrlToGson(otherList));
		Log.i("Info", "useId==" + useId + "id==" + jiluid);
		fh.put(urlconfig.HTTPTITLE + "record/" + jiluid, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("Info", "编辑就诊记录==" + t);
						goPatientReList();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (strMsg != null) {
							Log.i("Info", "编辑就诊记录error==" + strMsg);
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("401")) {
									isRereshToken("update");
								} else {
									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void goPatientReList() {
		finish();
	}

	/**
	 * 图片上传
	 * 
	 * @param list
	 *            需要上传的list
	 * @return 返回上传之后 PACSInfo的list
	 */
	private ArrayList<PACSInfo> uploadPACSPhotos(ArrayList<PACSInfo> list,
			String modality) {
		// Sends each PACSInfo whose hr_id is "1" as its own request, with the compressed file,
		// pid, pn from name and the modality. count goes up per request and down per reply, and
		// the dialog closes when it reaches zero. The list is returned at once and filled in later
		// by the callbacks.
		ByteArrayInputStream inputStream = null;
		progressDialog.creatProgressDialog(this).show();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getHr_id() != null) {
				if (list.get(i).getHr_id().equals("1")) {
					count++;
					try {
						inputStream = BitmapUtil.compressImage(list.get(i)
								.getImageurl());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("access_token",
							SharePreferenceUtil.getToken(this));
					params.put("pid", userId);
					byte[] converttoBytes = null;
					try {
						if (name != null) {
							converttoBytes = name.getBytes("UTF-8");
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.put("pn", name);
					params.put("rid", "");
					params.put("modality", modality);
					params.put("file", inputStream, "abc.jpg");
					// The upload address comes from a system property, with a built-in default
					// when it is not set.
					String url = System.getProperty("medbook.pacs", "https://192.168.1.28/upload/UploadWithCallback");
					fh.post(url, params, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("Info", "影像上传图片返回值==" + t);
							PACSInfo uploaded = new PACSInfo();
							Gson gson = new Gson();
							uploaded = gson.fromJson(t.toString(), PACSInfo.class);
							// The reply is written onto the first entry that still has hr_id "1";
							// that entry's hr_id then becomes jiluid, so the next reply moves on
							// to the following pending entry. Example: pending A and B, the first
							// reply fills A, the second fills B.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getHr_id() != null) {
									if (list.get(i).getHr_id().equals("1")) {
										// 获取路径
										list.get(i).setImageurl(
												uploaded.getImageurl());
										// 获取地址
										list.get(i).setWebviewerurl(
												uploaded.getWebviewerurl());
										list.get(i).setDesktopurl(
												uploaded.getDesktopurl());
										// 标识studyuid
										list.get(i).setStudyuid(
												uploaded.getStudyuid());
										// 图片标签
										list.get(i).setSt_att(modality);
										// 标识已上传，不再是待上传的"1"
										list.get(i).setHr_id(jiluid);
										// 标识用户id
										list.get(i).setPa_id(userId);
										// 标识seriesuid
										list.get(i).setSeriesuid(
												uploaded.getSeriesuid());
										break;
									}
								}
							}
							// Success and failure both decrement count, so the dialog closes only
							// after every request of this batch, and of any overlapping batch, has
							// answered.
							count--;
							if (count == 0) {
								progressDialog.closeProgressDialog();
							}

						}

						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							count--;
							if (count == 0) {
								progressDialog.closeProgressDialog();
							}
							if (strMsg != null) {
								if (strMsg
										.equals("unknownHostException：can't resolve host")) {
									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							}

						}
					});
				}
			}

		}
		return list;

	}

	/**
	 * Sends every index-1 entry in one multipart request as foo[0], foo[1] and so on, in list
	 * order; counts grows by one per file, and the dialog closes when a reply brings it back to
	 * zero.
	 */
	private ArrayList<PhotoBean> uploadPhotos(ArrayList<PhotoBean> list) {

		progressDialog.creatProgressDialog(this).show();
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		ByteArrayInputStream inputStream = null;
		// photoIndex counts pending entries from 0, so it is the foo index, and after the loop
		// sent = photoIndex + 1 is the file count. Example: two pending entries give foo[0],
		// foo[1] and sent 2.
		int photoIndex = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIndex() == 1) {
				counts += 1;
				photoIndex += 1;
				try {
					inputStream = BitmapUtil.compressImage(list.get(i).getUrl());
				} catch (Exception e1) {
					progressDialog.closeProgressDialog();
					e1.printStackTrace();
				}
				params.put("foo[" + photoIndex + "]", inputStream,
						"abc.jpg");
			}
		}
		final int sent = photoIndex + 1;
		fh.post(urlconfig.HTTPTITLE + "fileupload/photos", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("Info", "地址成功==" + t);
						Gson gson = new Gson();
						httpUrls = new ArrayList<String>();
						// The reply is a JSON array of URL strings in the same order as the foo
						// fields.
						httpUrls = gson.fromJson(
								t.toString(),
								new TypeToken<ArrayList<String>>() {
								}.getType());
						// Walks the pending entries in the same order as the upload loop, so the
						// n-th pending entry gets the n-th URL and moves to index 2. Example:
						// [placeholder, A, B] with reply [u0, u1] gives A u0 and B u1.
						int photoIndex = -1;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getIndex() == 1) {
								counts -= 1;
								photoIndex += 1;
								if (photoIndex > list.size()) {
									break;
								} else {
									list.get(i).setIndex(2);
									list.get(i).setHttpurl(
											httpUrls.get(photoIndex));
								}

							}
						}
						if (counts == 0) {
							progressDialog.closeProgressDialog();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On failure all files of this request leave counts at once, using sent as
						// captured when the request was built.
						counts -= sent;
						if (counts == 0) {
							progressDialog.closeProgressDialog();
						}
						Toast.makeText(PatientRecordsActivity.this, "网络连接失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
		// Returns the same list object, so callers reassigning their field keep the reference the
		// callback later updates.
		return list;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recorded so setPacsViewValue skips its next call after the screen comes back.
		isPause = true;
	}

	/**
	 * 判断个数 需要个数的String[]的param 转gson
	 * 
	 * @param lists
	 * @return String
	 */
	private String photoUrlToGson(ArrayList<PhotoBean> lists) {

		// Collects the httpurl of uploaded entries (index 2 with a non-empty URL) into a JSON
		// string array; placeholders and still-pending index-1 entries are left out. Example:
		// [placeholder, uploaded u0, pending] gives ["u0"].
		Log.i("Info", "收到list 里的个数==" + lists.size());
		int z = 0;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getIndex() == 2) {
				if (lists.get(i).getHttpurl() != null
						&& !lists.get(i).getHttpurl().equals("")) {
					z += 1;
				}
			}

		}
		String[] urls = new String[z];
		int x = -1;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getIndex() == 2) {
				x += 1;

				if (lists.get(i).getHttpurl() != null
						&& !lists.get(i).getHttpurl().equals("")) {
					urls[x] = lists.get(i).getHttpurl();
				}

			}

		}
		Gson gson = new Gson();
		String gsonUrl = gson.toJson(urls);
		// No URLs, or a first slot left null, is sent as an empty string rather than a JSON array.
		if (urls.length == 0) {

			gsonUrl = "";
		} else {
			if (urls[0] == null) {
				gsonUrl = "";
			}
		}

		return gsonUrl;
	}

	/**
	 * 三个PACS List合并后的gson
	 * 
	 * @param list1
	 * @param list2
	 * @param list3
	 * @return
	 */
	private String PACSphotoUrlToGson(ArrayList<PACSInfo> list1,
			ArrayList<PACSInfo> list2, ArrayList<PACSInfo> list3) {
		// Joins the three lists in the order passed, CT, OT then MR from the callers, and keeps
		// entries whose st_att is non-null and not "nothing"; unlike the viewer filter, a null
		// st_att is excluded here. Kept PACSInfo objects are serialized whole, so every field set
		// by uploadPACSPhotos goes out.
		ArrayList<PACSInfo> lists = new ArrayList<PACSInfo>();

		lists.addAll(list1);
		lists.addAll(list2);
		lists.addAll(list3);
		Log.i("Info", "最后的长度" + lists.size());
		int z = 0;
		for (int i = 0; i < lists.size(); i++) {

			if (lists.get(i).getSt_att() != null
					&& !lists.get(i).getSt_att().equals("nothing")) {
				z += 1;
			}

		}
		PACSInfo[] studies = new PACSInfo[z];
		int y = -1;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getSt_att() != null
					&& !lists.get(i).getSt_att().equals("nothing")) {
				y += 1;
				if (lists.get(i) != null) {
					studies[y] = lists.get(i);
				}
			}

		}

		Gson gson = new Gson();

		String gsonUrl = gson.toJson(studies);
		Log.i("Info", "json chuan==" + gsonUrl);
		// An empty result is sent as an empty string, as in photoUrlToGson.
		if (studies.length == 0) {
			gsonUrl = "";
		} else {
			if (studies[0] == null) {

				gsonUrl = "";
			}
		}

		return gsonUrl;
	}

	/**
	 * 显示图片从 httpUrl中
	 * 
	 * @param stringList
	 * @return
	 */
	private ArrayList<PhotoBean> showPhotoGridView(
			ArrayList<String> stringList) {

		// Turns saved URL strings into index-2 PhotoBeans, skipping null strings; null or empty
		// input gives an empty list, never null.
		ArrayList<PhotoBean> midList = new ArrayList<PhotoBean>();

		if (stringList == null ? true : stringList.size() == 0 ? true : false) {

			return midList;
		} else {
			for (int i = 0; i < stringList.size(); i++) {
				if (stringList.get(i) != null) {
					PhotoBean bean = new PhotoBean();
					bean.setIndex(2);
					bean.setHttpurl(stringList.get(i));
					midList.add(bean);
				}
			}
			return midList;
		}

	}

	private void showPACSphotoGridView(ArrayList<PACSInfo> infoList,
			RecordsPACSGridViewAdapter adapter) {
		// Both branches pass the list unchanged to the adapter.
		if (infoList == null ? true : infoList.size() == 0 ? true : false) {
			adapter.notifyDataSetChanged(infoList);
		} else {
			adapter.notifyDataSetChanged(infoList);
		}

	}

	/**
	 * 显示最开始的 + 号 默认值，PACS的标签为nothing，标识在uploadPACSPhotos方法中区别是否为新添加而且需要上传的数据
	 */
	private void addList() {

		// One PhotoBean placeholder object is shared by the three plain lists and one PACSInfo by
		// the three PACS lists, so changing a placeholder's fields changes it in all three grids.
		// Index 0, or st_att "nothing" with hr_id "-1", keeps it out of uploads, JSON and the
		// viewer.
		photoBean = new PhotoBean();
		photoBean.setPhotoid(R.drawable.tj_pt);
		photoBean.setIndex(0);
		photoBean.setUrl("null");
		recordsList.add(photoBean);
		chufangList.add(photoBean);
		PACSInfo info = new PACSInfo();
		info.setSt_att("nothing");
		info.setHr_id("-1");
		info.setImageurl("2130837702");
		xguangList.add(info);
		nmrList.add(info);
		ctList.add(info);
		otherList.add(photoBean);

		recordsAdapter.notifyDataSetChanged(recordsList);
		chufangAdapter.notifyDataSetChanged(chufangList);
		xAdapter.notifyDataSetChanged(xguangList);
		nmrAdapter.notifyDataSetChanged(nmrList);
		ctAdapter.notifyDataSetChanged(ctList);
		otherAdapter.notifyDataSetChanged(otherList);

	}

	/**
	 * 获取详情进行编辑进入，传递的是总的ID 和一条ID 总ID赋值给 jiluid
	 */
	private void getHttpInfo() {
		// Fetches record/indexv1 for jiluid and feeds the parsed PatientRecordsPACSInfoTitle to
		// setPacsViewValue; a 401 reruns it under the tag "info".
		FinalHttp fh = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("id", jiluid);

		Log.i("Info", "jiluid==" + jiluid);

		fh.get(urlconfig.HTTPTITLE + "record/indexv1", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("Info", "就诊记录详情==" + t);
						Gson gson = new Gson();
						PatientRecordsPACSInfoTitle pacsTitle = new PatientRecordsPACSInfoTitle();
						pacsTitle = gson.fromJson(t.toString(),
								PatientRecordsPACSInfoTitle.class);
						setPacsViewValue(pacsTitle);

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (strMsg != null) {
							Log.i("Info", "就诊记录详情" + strMsg);
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("401")) {
									isRereshToken("info");
								} else {
									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	private void setPacsViewValue(PatientRecordsPACSInfoTitle pacsTitle) {
		// After a pause this call only clears isPause and leaves the form and lists alone, so
		// saved pictures are not appended to the lists a second time.
		if (!isPause) {
			// jiluid is taken from the record, so later updates and PACS uploads use its id.
			jiluid = pacsTitle.getHRid();
			data.setText(pacsTitle.getHRdate());
			hospital.setText(pacsTitle.getHRhospname());
			keshi.setText(pacsTitle.getHRdepname());
			hospitalcard.setText(pacsTitle.getHRnumber());
			miaoshu.setText(pacsTitle.getHRcontent());
			result.setText(pacsTitle.getHRresult());

			if (showPhotoGridView(pacsTitle.getHRreportcard()) != null) {
				Log.i("Info", "recordsList.size" + recordsList.size());

				// Saved pictures are appended after the placeholder already at the front of each
				// list.
				recordsList.addAll(showPhotoGridView(pacsTitle.getHRreportcard()));

			}
			recordsAdapter.notifyDataSetChanged(recordsList);

			ArrayList<PACSInfo> infoList = new ArrayList<PACSInfo>();
			infoList = pacsTitle.getStudys();
			// Studies are sorted by st_att: CT to ctList, MR to nmrList, OT to xguangList; any
			// other value is dropped.
			for (int i = 0; i < infoList.size(); i++) {
				Log.i("Info", "kankan douyousha=" + infoList.get(i).getSt_att());
				if (infoList.get(i).getSt_att().equals("CT")) {
					ctList.add(infoList.get(i));
					ctAdapter.notifyDataSetChanged(ctList);
				}
				if (infoList.get(i).getSt_att().equals("MR")) {
					nmrList.add(infoList.get(i));
					nmrAdapter.notifyDataSetChanged(nmrList);
				}
				if (infoList.get(i).getSt_att().equals("OT")) {
					xguangList.add(infoList.get(i));
					xAdapter.notifyDataSetChanged(xguangList);
				}

			}

			showPACSphotoGridView(ctList, ctAdapter);
			showPACSphotoGridView(nmrList, nmrAdapter);
			showPACSphotoGridView(xguangList, xAdapter);
			if (showPhotoGridView(pacsTitle.getHRprescriptions()) != null) {
				chufangList.addAll(showPhotoGridView(pacsTitle.getHRprescriptions()));

			}

			chufangAdapter.notifyDataSetChanged(chufangList);

			if (showPhotoGridView(pacsTitle.getHRother()) != null) {
				otherList.addAll(showPhotoGridView(pacsTitle.getHRother()));

			}
			otherAdapter.notifyDataSetChanged(otherList);

		} else {
			isPause = false;
		}
	}

	/**
	 * 按点击位置显示相应图片，判断是否是从终点图片进入的（即pacsMidList是否有值）
	 * 
	 * @param whereId
	 *            从哪里进入应该显示哪个集合图片 即0~5
	 */
	private void getShowPhoto(int whereId) {
		// Rebuilds one grid from the static lists: a fresh placeholder first, then midLists for
		// plain grids or pacsMidLists for PACS grids. Both lists are always built, but only one is
		// used. whereId uses the codes set in deliveryList and toPACSshowPhtoto, and any other
		// value changes nothing.
		ArrayList<PhotoBean> li = new ArrayList<PhotoBean>();

		ArrayList<PACSInfo> li1 = new ArrayList<PACSInfo>();
		photoBean = new PhotoBean();
		photoBean.setPhotoid(R.drawable.tj_pt);
		photoBean.setIndex(0);
		photoBean.setUrl("null");
		li.add(photoBean);
		PACSInfo info = new PACSInfo();
		info.setSt_att("nothing");
		info.setHr_id("-1");
		info.setImageurl("2130837702");
		li1.add(info);
		for (int i = 0; i < pacsMidLists.size(); i++) {
			li1.add(pacsMidLists.get(i));
		}

		for (int i = 0; i < midLists.size(); i++) {
			li.add(midLists.get(i));
		}
		switch (whereId) {
		case 0:
			// The field gets a new list object, while the adapter is handed li, which holds the
			// same entries.
			recordsList = new ArrayList<PhotoBean>();
			recordsList.addAll(li);
			recordsAdapter.notifyDataSetChanged(li);
			break;
		case 1:
			nmrList = new ArrayList<PACSInfo>();
			nmrList.addAll(li1);
			nmrAdapter.notifyDataSetChanged(li1);
			break;
		case 2:
			ctList = new ArrayList<PACSInfo>();
			ctList.addAll(li1);
			ctAdapter.notifyDataSetChanged(li1);
			break;
		case 3:
			
			xguangList = new ArrayList<PACSInfo>();
			xguangList.addAll(li1);
			xAdapter.notifyDataSetChanged(li1);
			break;
		case 4:
			
			chufangList = new ArrayList<PhotoBean>();
			chufangList.addAll(li);
			chufangAdapter.notifyDataSetChanged(li);
			break;
		case 5:
			
			otherList = new ArrayList<PhotoBean>();
			otherList.addAll(li);
			otherAdapter.notifyDataSetChanged(li);
			break;

		}

	}

	/**
	 * 获取科室列表
	 */
	private void getKeShiHttp() {
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();

		// No access token is sent for this list; on success it replaces keshiList, which
		// showKeshiDialog reads.
		fh.get(urlconfig.HTTPTITLE + "hospitaldepts/subdept", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "就诊记录详情==" + t);
				Gson gson = new Gson();
				keshiList = new ArrayList<AdministrativeBean>();

				keshiList = gson.fromJson(t.toString(),
						new TypeToken<ArrayList<AdministrativeBean>>() {
						}.getType());

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (strMsg != null) {
					// A host lookup failure shows the toast directly; otherwise the 401 check
					// applies and reruns this request under "keshi".
					if (strMsg.equals("unknownHostException：can't resolve host")) {
						Toast.makeText(PatientRecordsActivity.this,
								"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					} else {
						Log.i("Info", "就诊记录详情" + strMsg);
						String[] parts = strMsg.split(":");
						if (parts.length >= 2) {
							if (parts[1].equals("401")) {
								isRereshToken("keshi");
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(PatientRecordsActivity.this,
									"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});
	}

	public void isRereshToken(final String whicMethod) {
		// Runs only when a stored refresh token exists, meaning not the text "null" and not empty.
		// On success the new access token is stored and the failed request is rerun by its tag,
		// while "pacsinfo" reruns nothing. A 422 reply opens LoginActivity; other failures are
		// silent.
		String refreshToken = SharePreferenceUtil.getRefreshToken(this);
		if (!refreshToken.equals("null") && !refreshToken.equals("")) {

			String url = urlconfig.HTTPTITLE + "refresh/token";
			FinalHttp fh = new FinalHttp();
			fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
			AjaxParams params = new AjaxParams();
			params.put("refresh_token", refreshToken);
			fh.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("Info", "获取刷新token");
					Gson gson = new Gson();
					RefreshTokenBean refresh = new RefreshTokenBean();
					refresh = gson.fromJson(t.toString(),
							RefreshTokenBean.class);
					String nToken = null;
					if (shareUtil == null) {
						SharePreferenceUtil shareUtils = new SharePreferenceUtil(
								PatientRecordsActivity.this);
						nToken = refresh.getAccess_toke();
						shareUtils.setToken(nToken);
					} else {
						nToken = refresh.getAccess_toke();
						shareUtil.setToken(nToken);
					}

					if (whicMethod.equals("add")) {
						sendDetailsAdd();
					} else if (whicMethod.equals("update")) {
						sendDetailsUpdate(userId);
					} else if (whicMethod.equals("info")) {
						getHttpInfo();
					} else if (whicMethod.equals("keshi")) {
						getKeShiHttp();
					} else if (whicMethod.equals("pacsadd")) {
						sendDetailsPACSAdd();
					} else if (whicMethod.equals("pacsupdate")) {
						sendDetailsPACSUpdate(userId);
					} else if (whicMethod.equals("pacsinfo")) {
					}

				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (strMsg != null) {

						String[] parts = strMsg.split(":");
						if (parts.length >= 2) {
							Log.i("Info", strMsg + "////" + parts[1]);
							if (parts[1].equals("422")) {
								Intent intent = new Intent();
								intent.setClass(PatientRecordsActivity.this,
										LoginActivity.class);
								startActivity(intent);

							}
						}

					}
				}
			});

		}
	}

	/**
	 * 判断时间是否晚于今天
	 * 
	 * @param endTime
	 *            输入的时间
	 * @return 晚于今天返回true
	 */
	private boolean isSuccess(String endTime) {

		// Both dates go through yyyy-MM-dd, so time of day is ignored and today itself returns
		// false; only a later day returns true. Text that does not parse also returns false and so
		// passes this check.
		boolean isTrue = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = formatter.format(new Date());
		Log.i("Info", "当前时间==" + nowTime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date now = df.parse(nowTime);
			Date date = df.parse(endTime);
			if (now.getTime() >= date.getTime()) {
				isTrue = false;
			} else {
				isTrue = true;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return isTrue;

	}

	/**
	 * Read from the "name" extra on each resume and sent as pn with every PACS upload.
	 */
	private String name;

	/**
	 * 含有图片的添加记录添加影像接口
	 * 
	 */
	private void sendDetailsPACSAdd() {
		// Posts the same fields as sendDetailsAdd plus studys, the merged PACS JSON, to
		// record/createv1. The blocking dialog shows in onStart and is dismissed on either
		// outcome, and a 401 reruns the request under "pacsadd".
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("pa_id", userId);
		Log.i("Info", "id==" + userId);
		params.put("hr_time", data.getText().toString().trim());
		params.put("hr_hospname", hospital.getText().toString().trim());
		params.put("hr_depname", keshi.getText().toString().trim());
		params.put("hr_number", hospitalcard.getText().toString().trim());
		params.put("hr_result", result.getText().toString().trim());
		params.put("hr_content", miaoshu.getText().toString().trim());
		params.put("hr_reportcard", photoUrlToGson(recordsList));
		params.put("hr_prescriptions", photoUrlToGson(chufangList));
		params.put("hr_other", photoUrlToGson(otherList));
		params.put("studys", PACSphotoUrlToGson(ctList, xguangList, nmrList));
		fh.post(urlconfig.HTTPTITLE + "record/createv1", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("Info", "添加成功==" + t);
						ShowMyDialog.dismiss();
						finish();

					}

					@Override
					public void onStart() {
						ShowMyDialog.show("正在下载请稍后",
								PatientRecordsActivity.this);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ShowMyDialog.dismiss();
						if (strMsg != null) {
							Log.i("Info", "添加就诊记录error==" + strMsg);
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("401")) {
									isRereshToken("pacsadd");
								} else {
									Toast.makeText(PatientRecordsActivity.this,
											"数据请求失败", Toast.LENGTH_SHORT).show();

								}
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"数据请求失败", Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	/**
	 * 编辑图片的添加影像记录
	 * 
	 * @param useId
	 *            传入的id
	 */
	private void sendDetailsPACSUpdate(String useId) {
		// Like sendDetailsPACSAdd but a PUT to record/updatev1 that also carries id set to jiluid,
		// so jiluid must hold the record id, from the "id" extra or from setPacsViewValue.
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("pa_id", useId);
		params.put("id", jiluid);
		params.put("hr_time", data.getText().toString().trim());
		params.put("hr_hospname", hospital.getText().toString().trim());
		params.put("hr_depname", keshi.getText().toString().trim());
		params.put("hr_number", hospitalcard.getText().toString().trim());
		params.put("hr_result", result.getText().toString().trim());
		params.put("hr_content", miaoshu.getText().toString().trim());
		params.put("hr_reportcard", photoUrlToGson(recordsList));
		params.put("hr_prescriptions", photoUrlToGson(chufangList));
		params.put("hr_other", photoUrlToGson(otherList));
		params.put("studys", PACSphotoUrlToGson(ctList, xguangList, nmrList));
		Log.i("Info", "useId==" + useId + "id==" + jiluid);
		fh.put(urlconfig.HTTPTITLE + "record/updatev1", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ShowMyDialog.dismiss();
						Log.i("Info", "编辑就诊记录==" + t);
						goPatientReList();
					}

					@Override
					public void onStart() {
						ShowMyDialog.show("正在加载请稍后",
								PatientRecordsActivity.this);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ShowMyDialog.dismiss();
						if (strMsg != null) {
							Log.i("Info", "编辑就诊记录error==" + strMsg);
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("401")) {
									isRereshToken("pacsupdate");
								} else {

									Toast.makeText(PatientRecordsActivity.this,
											"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PatientRecordsActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void isSave() {

		// Checks run in order and stop at the first failure: all three empty, date empty, date
		// after today, hospital empty, keshi empty. Entries still uploading are sent as they
		// stand: pending PhotoBeans are skipped by photoUrlToGson, and pending PACSInfo entries go
		// with their local values.
		String datas = data.getText().toString().trim();
		String hospitals = hospital.getText().toString().trim();

		String keshis = keshi.getText().toString().trim();

		if (datas != null && hospitals != null && keshis != null
				&& datas.equals("") && hospitals.equals("") && keshis.equals("")) {
			Toast.makeText(PatientRecordsActivity.this, "请将带*的内容填写完整，再提交", Toast.LENGTH_SHORT)
					.show();

		} else {
			if (datas == null == true ? true : datas.equals("") ? true : false) {

				Toast.makeText(PatientRecordsActivity.this, "请填写就诊时间", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (isSuccess(datas)) {
					Toast.makeText(PatientRecordsActivity.this, "就诊时间不能是将来时间", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (hospitals == null == true ? true : hospitals
							.equals("") ? true : false) {
						Toast.makeText(PatientRecordsActivity.this, "请填写医院名称", Toast.LENGTH_SHORT).show();
					} else {
						if (keshis == null == true ? true : keshis.equals("") ? true
								: false) {
							Toast.makeText(PatientRecordsActivity.this, "请选择科室", Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intents = getIntent();
							// adds chooses create for 1 and update for 10; any other value sends
							// nothing.
							if (adds == 1) {

								sendDetailsPACSAdd();
							} else if (adds == 10) {
								// For updates useId is read again from the launching intent.
								userId = intents.getStringExtra("useId");
								sendDetailsPACSUpdate(userId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The button placed as positive closes the screen without saving; the one placed as negative
	 * dismisses the dialog and runs isSave. The dialog cannot be cancelled by back or by outside
	 * taps.
	 */
	private void showDialogs() {
		isJump = true;
		TextView tv = new TextView(PatientRecordsActivity.this);

		tv.setText("提示");

		tv.setTextSize(22f);
		tv.setPadding(0, 10, 0, 10);

		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ad = new AlertDialog.Builder(PatientRecordsActivity.this)
				.setCustomTitle(tv).setMessage("是否保存当前信息")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								ad.dismiss(); // 关闭dialog
								finish();
								
							}

						})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								ad.dismiss();
								isSave();

							}
						}).show();

		ad.setCancelable(false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once, without asking to save or waiting for uploads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
