/*
 * Hospital search screen: a tap on the search label saves the trimmed query into a comma-joined
 * history in SharedPreferences and refreshes the history adapter. It then shows a progress dialog
 * and fetches matching hospitals on a background thread. The result is posted to the main-thread
 * handler as message 1, which shows either the result list or the empty-result layout. A tap on a
 * history entry runs the same fetch for that keyword. The field searchCount ties the search tap to
 * the text watcher, so the first edit after a search switches back to either the results or the
 * history panel.
 */
package com.bradevio.ui.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.adapter.HospitalAdapater;
import com.bradevio.ui.adapter.NameListAdapter;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 医院搜索页面
 * 
 * 
 */
public class SeachActivity extends ActivitySuport {
	/** 搜索历史 **/
	public static final String SEARCH_HISTORY = "search_history";
	/** 搜索数 **/
	private int searchCount = 0;
	/** 布局 **/
	private LinearLayout layout, layoutnull;
	/** 声明listview **/
	private ListView lv, lishiList;
	/** 医院参数实体 **/
	private List<HospitalBean> hospital;
	private EditText editText;
	private ImageView clearImage;
	/** 声明text **/
	private TextView seachText;
	/** 搜索内容 **/
	private String name;
	/** 清除历史按钮 **/
	private TextView deleteText;
	/** 历史列表适配器 **/
	private NameListAdapter adapter;
	/** 声明PersonMediator的对象 **/
	private PersonMediator mediator;
	/** 历史搜索列表 **/
	private List<String> nameList;

	/**
	 * Created with no looper argument while the activity is built, so it runs on the main thread;
	 * the worker threads below may touch views only by posting to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ShowMyDialog.dismiss();
				layout.setVisibility(View.GONE);
				// The obj is always the list a worker thread posted, possibly an empty one from
				// the error path.
				hospital = (List<HospitalBean>) msg.obj;
				if (hospital.size() > 0) {
					lv.setAdapter(new HospitalAdapater(hospital, SeachActivity.this));
					layoutnull.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);

				} else {
					layoutnull.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}

				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mediator = new PersonMediator();
		seachText = (TextView) findViewById(R.id.seach_text);
		lv = (ListView) findViewById(R.id.listview);
		lishiList = (ListView) findViewById(R.id.lishi_list);
		layout = (LinearLayout) findViewById(R.id.lishijilu_layout);
		layoutnull = (LinearLayout) findViewById(R.id.null_message_layout);
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		clearImage = (ImageView) findViewById(R.id.clear_imageview);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SeachActivity.this.finish();
			}
		});
		deleteText = (TextView) findViewById(R.id.delete_seache_text);

		adapter = new NameListAdapter(this);

		lishiList.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HospitalBean hosp = (HospitalBean) parent.getItemAtPosition(position);
				Intent itt = new Intent(SeachActivity.this, NetWorkHospitalDetailActivity.class);
				itt.putExtra("hosp", hosp);
				startActivity(itt);
			}
		});

		// Shows the clear-history label only when the history adapter starts with a non-empty
		// entry.
		if (adapter.getList().get(0) != null && !adapter.getList().get(0).equals("") && adapter.getList().size() > 0) {
			deleteText.setVisibility(View.VISIBLE);

		} else {
			deleteText.setVisibility(View.GONE);
		}
		deleteText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Mode 0 is MODE_PRIVATE; clear() removes every key in this preferences file, not
				// just the history string.
				SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, 0);
				sp.edit().clear().commit();
				lishiList.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
			}
		});
		editText = (EditText) findViewById(R.id.search_edittext);
		editText.addTextChangedListener(new TextWatcher() {

			// searchCount is non-zero only after a search tap, and it is reset to 0 here, so the
			// panel switch runs once per search, on the first edit after it.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearImage.setVisibility(View.VISIBLE);
				if (searchCount != 0) {
					// Non-empty results from the last search keep the result list on screen;
					// otherwise the history panel comes back.
					if (hospital != null && hospital.size() > 0) {
						layoutnull.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
					} else {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						layout.setVisibility(View.VISIBLE);
						layoutnull.setVisibility(View.GONE);
						lishiList.setVisibility(View.VISIBLE);
						deleteText.setVisibility(View.VISIBLE);

					}
					searchCount = 0;
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which shows the clear icon again, so it
				// must be hidden after this call.
				editText.setText("");
				clearImage.setVisibility(View.GONE);
			}
		});

		seachText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Counted even when the input is empty, so the next edit still switches panels.
				searchCount++;

				if (editText.getText().toString().trim().equals("")) {
					Toast.makeText(SeachActivity.this, "搜索内容为空", Toast.LENGTH_LONG).show();

				} else {
					ShowMyDialog.show("正在搜索请稍后", SeachActivity.this);
					// Must run before the thread starts: it sets the name field that the worker
					// passes to getHospitalList.
					saveSearchHistory();
					adapter.initSearchHistory();
					Thread t = new Thread(new Runnable() {

						public void run() {

							try {
								List<HospitalBean> hospital = mediator.getHospitalList(name, -1, -1, -1, -41, -1, -1,
										-1);

								Message msg = new Message();
								msg.obj = hospital;
								msg.what = 1;
								handler.sendMessage(msg);

							} catch (ClientProtocolException e) {
								// On error the handler gets an empty list, as for no reply, so the
								// dialog closes and the "no message" layout shows.
								e.printStackTrace();
								handler.obtainMessage(1, new ArrayList<HospitalBean>()).sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								handler.obtainMessage(1, new ArrayList<HospitalBean>()).sendToTarget();
							}

						}
					});
					t.start();
				}

			}

		});
		lishiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries in the history list are Strings. Setting the text triggers
				// onTextChanged, and no progress dialog is shown for this path.
				final String keyword = (String) parent.getItemAtPosition(position);
				System.out.println(keyword);
				editText.setText(keyword);

				Thread t = new Thread(new Runnable() {

					public void run() {

						try {
							// Uses the tapped keyword rather than the name field, so the saved
							// history is left unchanged.
							List<HospitalBean> hospital = mediator.getHospitalList(keyword, -1, -1, -1, -41, -1, -1, -1);

							Message msg = new Message();
							msg.obj = hospital;
							msg.what = 1;
							handler.sendMessage(msg);

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
				t.start();
			}
		});

	}

	/**
	 * Stores the query most recent first, with no duplicates. For example, a stored "a,b,c," with
	 * a query of "b" splits to [a, b, c], drops b, and inserts it at the front, giving "b,a,c,".
	 */
	private void saveSearchHistory() {
		name = editText.getText().toString().trim();
		if (name.length() < 1) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, 0);
		String historyData = sp.getString(SEARCH_HISTORY, "");
		// String.split drops trailing empty strings, so the trailing comma written below adds no
		// extra entry.
		nameList = new ArrayList<String>(Arrays.asList(historyData.split(",")));
		if (nameList.size() > 0) {
			for (int i = 0; i < nameList.size(); i++) {
				if (name.equals(nameList.get(i))) {
					nameList.remove(i);
					break;
				}
			}
			nameList.add(0, name);
		}

		if (nameList.size() >= 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nameList.size(); i++) {
				// Every entry is followed by a comma, so the saved string always ends with one.
				sb.append(nameList.get(i) + ",");
			}
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, name + ",").commit();
		}
	}

}
