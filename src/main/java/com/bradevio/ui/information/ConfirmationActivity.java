/*
 * Confirms an appointment booking. It loads the time slots for the DutyBean passed in the intent,
 * loads the user's patients each time the screen resumes, and submits an order. Each network call
 * runs on its own thread and posts its result to one handler: what 1 carries slot data, 2 the
 * patient list and 3 the order reply. The handler then updates the views on the main thread.
 * Shared fields link the steps: the chosen slot id, the chosen personID and phoneNumber, and
 * dutyTime, which case 3 reads to choose the next screen. A free slot leads to PayResultActivity,
 * and any other price leads to APKActivity.
 */
package com.bradevio.ui.information;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.adapter.PersonAdapter;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.DutyTimeBean;
import com.bradevio.ui.bean.PatientPersonListBean;
import com.bradevio.ui.management.BasicInformationActivity;
import com.bradevio.ui.personal.APKActivity;
import com.bradevio.util.DateTimeUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.FlowRadioGroup;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ConfirmationActivity extends ActivitySuport {

	private TextView tel;
	private LinearLayout sv;
	private TextView noDate;
	private LinearLayout telLayout;

	/**
	 * onResume runs after onCreate, so mediator and tocken are set by the time this thread uses
	 * them. Returning from the add-patient screen reloads the list here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the first page of up to 20 patients is requested. If it throws, nothing
					// is posted, and the patient views keep their previous state.
					List<PatientPersonListBean> patients = mediator.getPPersonList(
							tocken, 0, 20);
					Message msg = new Message();
					msg.obj = patients;
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t2.start();

	}

	private String personID;
	private String phoneNumber;
	private Button addButton, changeButton, submitButton;
	/**
	 * 就诊人List
	 */
	private List<PatientPersonListBean> patients;

	/**
	 * Login token read from preferences in onCreate. It is sent with the patient-list and order
	 * requests.
	 */
	private String tocken;

	private TextView addText;
	private EditText fallEditText;

	private TextView treatmentPersonText;
	private TextView doctorNameText;
	private TextView doctorGradeText;
	private TextView dataText;
	private TextView money;
	private FlowRadioGroup timeGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespoke_confirmation);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tel = (TextView) findViewById(R.id.confirmation_treatment_tel_text);
		addButton = (Button) findViewById(R.id.add_treatment_person_button);
		telLayout = (LinearLayout) findViewById(R.id.tel_number);
		tv.setText(R.string.onlian_order);
		noDate = (TextView) findViewById(R.id.no_data);

		sv = (LinearLayout) findViewById(R.id.scrollView);
		tocken = SharePreferenceUtil.getToken(this);
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mediator = new PersonMediator();
		// Slot data is requested with this bean's DuID, so the screen needs a DutyBean extra.
		duty = (DutyBean) getIntent().getSerializableExtra("DutyBean");
		// Only message 1 dismisses this dialog. If the request throws, it comes with an empty
		// slot bean, as for no reply, so the no_data text shows.
		ShowMyDialog.show("正在加载请稍后", this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On success, the bean from the server is posted as message 1 and handled like
					// the fallback bean.
					DutyTimeBean dutyTime = mediator.getDutyTime(duty.getDuID());
					Message msg = new Message();
					msg.obj = dutyTime;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.obtainMessage(1, new DutyTimeBean()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(1, new DutyTimeBean()).sendToTarget();
				}
			}
		});
		t.start();

		doctorNameText = (TextView) findViewById(R.id.confirmation_doctor_name_text);
		doctorGradeText = (TextView) findViewById(R.id.confirmation_doctor_grade_text);
		treatmentPersonText = (TextView) findViewById(R.id.confirmation_treatment_person_text);
		changeButton = (Button) findViewById(R.id.change_treatment_person_button);
		fallEditText = (EditText) findViewById(R.id.confirmation_fall_des);
		addText = (TextView) findViewById(R.id.add_text);
		submitButton = (Button) findViewById(R.id.confirmation_submit_button);
		dataText = (TextView) findViewById(R.id.data_text);
		money = (TextView) findViewById(R.id.money_text);
		timeGroup = (FlowRadioGroup) findViewById(R.id.flowRioGroup);

		// Opens a dialog listing the patients from the last message 2. Picking one replaces the
		// name, phone, personID and phoneNumber that the submit step sends.
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(ConfirmationActivity.this);
				dialog.setContentView(R.layout.dialog_person);
				dialog.setTitle(R.string.check_person);
				ListView lv = (ListView) dialog
						.findViewById(R.id.dialog_lisview);
				// The dialog lists patients exactly as message 2 last delivered it.
				PersonAdapter adapter = new PersonAdapter(
						ConfirmationActivity.this, patients);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PatientPersonListBean person = (PatientPersonListBean) parent
								.getItemAtPosition(position);
						treatmentPersonText.setText(person.getPAname());
						tel.setText(person.getPAphone());
						personID = person.getPAid();
						phoneNumber = person.getPAphone();
						dialog.dismiss();

					}
				});

				dialog.show();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itt = new Intent(ConfirmationActivity.this,
						BasicInformationActivity.class);
				// Opens the patient form with tag 1. onResume refreshes the list when the user
				// comes back.
				itt.putExtra("tag", 1);

				startActivity(itt);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: a slot must be chosen (id above 0), then a patient,
				// then the trimmed description must be 200 characters or fewer. For example, 201
				// characters show the des_not_200_lenth toast, and no request is sent.
				final String content = fallEditText.getText().toString().trim();
				if (id <= 0) {
					Toast.makeText(getApplicationContext(),
							R.string.check_time_, Toast.LENGTH_LONG).show();
				} else if (personID == null || personID.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.please_check_person, Toast.LENGTH_LONG)
							.show();
				} else if (content.length() > 200) {
					Toast.makeText(getApplicationContext(),
							R.string.des_not_200_lenth, Toast.LENGTH_LONG)
							.show();
				} else {
					ShowMyDialog.show("正在提交订单请稍后", ConfirmationActivity.this);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The slot id is the selected radio button's id, which is the
								// slot's DTid, sent as a string.
								CreateOrderBean createOrder = mediator
										.createOrder(tocken, String.valueOf(id),
												personID, phoneNumber, content);
								Message msg = new Message();
								msg.what = 3;
								msg.obj = createOrder;
								handler.sendMessage(msg);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								// The failure bean carries a message, so case 3 shows it as a
								// toast instead of leaving the screen.
								CreateOrderBean failed = new CreateOrderBean();
								failed.setMessage("网络连接失败，请稍后再试");
								handler.obtainMessage(3, failed).sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								CreateOrderBean failed = new CreateOrderBean();
								failed.setMessage("网络连接失败，请稍后再试");
								handler.obtainMessage(3, failed).sendToTarget();
							}
						}
					});
					t.start();
				}
			}
		});

	}

	private PersonMediator mediator;

	private DutyBean duty;

	/**
	 * Created on the main thread when the activity is built, so every case below runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dutyTime = (DutyTimeBean) msg.obj;
				ShowMyDialog.dismiss();
				// A null title code means no usable slot data, as with the empty bean posted after
				// a network failure. In that case only the no_data text is shown.
				if (dutyTime.getDRmetitle() != null) {
					noDate.setVisibility(View.GONE);
					sv.setVisibility(View.VISIBLE);
					doctorNameText.setText(dutyTime.getDRname());
					// Codes "1", "2" and "3" map to the zzys, fzrys and zrys strings. Any other
					// value leaves the grade text unchanged.
					if (dutyTime.getDRmetitle().equals("1")) {

						doctorGradeText.setText(R.string.zzys);
					} else if (dutyTime.getDRmetitle().equals("2")) {

						doctorGradeText.setText(R.string.fzrys);
					} else if (dutyTime.getDRmetitle().equals("3")) {

						doctorGradeText.setText(R.string.zrys);
					}
					// Shows the date followed by its weekday as computed by DateTimeUtil.
					dataText.setText(dutyTime.getDate() + " "
							+ DateTimeUtil.getWeekDay(dutyTime.getDate()));
					// Appends a literal "0" to the price's text, so a price of 15.5 displays as
					// 15.50.
					money.setText(dutyTime.getDRprice() + "0");
					tims = dutyTime.getTimeslice();

					if (tims != null) {

						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.MATCH_PARENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						// Builds one radio button per slot. Status 2 (rest) and status 1 (full)
						// give grey, unclickable buttons, and status 0 gives an orderable one.
						for (int i = 0; i < tims.size(); i++) {

							RadioButton radioButton = new RadioButton(
									ConfirmationActivity.this);
							// One params object is shared by all buttons, so setting the same
							// margins each pass has no per-button effect.
							params.setMargins(10, 10, 10, 10);
							if (tims.get(i).getDTstatus() == 2) {
								radioButton.setText(tims.get(i).getTime()
										+ "\n"
										+ getResources().getString(
												R.string.rest));
								radioButton.setTextColor(Color
										.parseColor("#cccccc"));
								radioButton
										.setBackgroundResource(R.drawable.img_order_bukeyue);
								radioButton.setChecked(false);
								radioButton.setClickable(false);// 设置不可点击
							} else if (tims.get(i).getDTstatus() == 1) {

								radioButton.setText(tims.get(i).getTime()
										+ "\n"
										+ getResources().getString(R.string.full));
								radioButton
										.setBackgroundResource(R.drawable.img_order_bukeyue);
								radioButton.setTextColor(Color
										.parseColor("#cccccc"));
								radioButton.setChecked(false);
								radioButton.setClickable(false);// 设置不可点击
							} else if (tims.get(i).getDTstatus() == 0) {

								radioButton.setText(tims.get(i).getTime()
										+ "\n"
										+ getResources().getString(R.string.order));
								radioButton
										.setBackgroundResource(R.drawable.selector_order);
								radioButton.setTextColor(Color
										.parseColor("#666666"));
							}
							radioButton
									.setBackgroundResource(R.drawable.selector_order);
							radioButton
									.setButtonDrawable(getResources().getDrawable(
											android.R.color.transparent));
							radioButton.setPadding(40, 40, 40, 40);
							// The button id is the slot's DTid, so checkedId in the listener below
							// is the slot id that gets submitted.
							radioButton.setId(tims.get(i).getDTid());
							timeGroup.addView(radioButton, params);
						}
					}
					timeGroup.setGravity(Gravity.CENTER_VERTICAL);

					timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						private RadioButton radioButton;

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Keeps only one button highlighted. The previous choice is turned
							// back to grey, id is updated, and the newly checked one is turned
							// blue. Because id starts at 0, the first selection has no previous
							// button to reset.
							radioButton = (RadioButton) findViewById(checkedId);
							if (id != checkedId) {
								if (id != 0) {
									RadioButton rb = (RadioButton) findViewById(id);
									rb.setTextColor(Color.parseColor("#666666"));
								}
								id = checkedId;
							}
							System.out.println(id);
							// 被选中
							if (radioButton.isChecked()) {
								radioButton.setTextColor(Color
										.parseColor("#00ccff"));
							} else {
								radioButton.setTextColor(Color
										.parseColor("#666666"));
							}
						}
					});
				} else {
					noDate.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
				}
				break;
			case 2:
				patients = (List<PatientPersonListBean>) msg.obj;
				// The first patient is preselected, so an order can be submitted without opening
				// the picker.
				if (patients.size() > 0) {
					addText.setVisibility(View.GONE);
					changeButton.setVisibility(View.VISIBLE);
					treatmentPersonText.setVisibility(View.VISIBLE);
					treatmentPersonText.setText(patients.get(0).getPAname());
					tel.setText(patients.get(0).getPAphone());
					addButton.setVisibility(View.GONE);
					fallEditText.setVisibility(View.VISIBLE);
					telLayout.setVisibility(View.VISIBLE);
					personID = patients.get(0).getPAid();
					phoneNumber = patients.get(0).getPAphone();
					submitButton
							.setBackgroundResource(R.drawable.img_sure_order_button);
				} else {
					// With no patients, the add prompt is shown, and the description, phone and
					// change views are hidden. The submit button also gets its grey background.
					addText.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.VISIBLE);
					treatmentPersonText.setVisibility(View.GONE);
					treatmentPersonText.setText("暂无就诊人");
					changeButton.setVisibility(View.GONE);
					fallEditText.setVisibility(View.GONE);
					telLayout.setVisibility(View.GONE);
					submitButton
							.setBackgroundResource(R.drawable.img_griy_button);
				}
				break;
			case 3:
				CreateOrderBean orderBean = (CreateOrderBean) msg.obj;
				ShowMyDialog.dismiss();
				// A non-empty message (the server's, or a network failure's) is shown as a toast,
				// and the screen stays open. A null or empty message is treated as success.
				if (orderBean.getMessage() != null
						&& !orderBean.getMessage().equals("")) {
					Toast.makeText(ConfirmationActivity.this,
							orderBean.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					// Compares the price's text with "0.0": a free booking goes straight to the
					// result screen as a created order, and any other price goes to APKActivity
					// with the order.
					if (String.valueOf(dutyTime.getDRprice()).equals("0.0")) {

						Intent itt = new Intent(ConfirmationActivity.this,
								PayResultActivity.class);
						itt.putExtra("order", orderBean);
						itt.putExtra(PayResultActivity.ORDER_TYPE, PayResultActivity.CREATE_ORDER);
						startActivity(itt);
						finish();

					} else {
						Intent itt = new Intent(ConfirmationActivity.this,
								APKActivity.class);
						itt.putExtra("orderBean", orderBean);
						startActivity(itt);
						finish();
					}
				}

				break;
			default:
				break;
			}
		}

	};
	/**
	 * Set by message 1 and read again when the order reply arrives.
	 */
	private DutyTimeBean dutyTime;
	private List<DutyTimeBean.Times> tims;
	/**
	 * Id of the checked slot button. The value 0 means none is chosen yet, and submit refuses any
	 * value of 0 or below.
	 */
	private int id = 0;

}
