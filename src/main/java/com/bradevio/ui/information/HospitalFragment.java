/*
 * Fragment that loads one hospital's detail and lists its doctors. The hospital comes from the
 * host activity's "hosp" intent extra. The request runs on a background thread, which posts
 * message 1 to a handler. The handler stores the detail, dismisses the loading dialog and sets a
 * DoctorAdapater on the list. onResume and onPause report the start and end of this page to the
 * Umeng analytics agent.
 */
package com.bradevio.ui.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.adapter.DoctorAdapater;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.HospitalDetail;
import com.bradevio.view.ShowMyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class HospitalFragment extends Fragment {

	private ListView dorcterListView;
	/**
	 * Built on the main thread with the fragment, so showDetail runs on the UI thread and can
	 * touch the ListView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ShowMyDialog.dismiss();
				detail = (HospitalDetail) msg.obj;
				showDetail();
				break;
			default:
				break;
			}
		}
	};

	private HospitalDetail detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the loading thread always finds mediator set.
		mediator = new PersonMediator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hospital, container,
				false);
		dorcterListView = (ListView) view
				.findViewById(R.id.hospital_dorcter_detaile_listview);
		dorcterListView.setVisibility(View.VISIBLE);
		// Reads from the host activity's intent rather than fragment arguments, so every host must
		// supply a "hosp" extra.
		hosp = (HospitalBean) getActivity().getIntent().getSerializableExtra(
				"hosp");

		if (getActivity() != null) {
			// Only message 1 dismisses this dialog. A network exception sends it with an empty
			// detail, as for no reply, so the list shows no rows.
			ShowMyDialog.show("正在加载请稍后", getActivity());
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// The second argument is passed as null. The handler assigns detail again from
					// the message it receives.
					detail = mediator.getHospitalDetail(hosp.getHid(), null);
					Message message = new Message();
					message.obj = detail;
					message.what = 1;
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// An empty detail is posted as message 1, so the dialog is still dismissed and
					// the adapter gets a bean with no doctor data.
					handler.obtainMessage(1, new HospitalDetail()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(1, new HospitalDetail()).sendToTarget();
				}
			}
		});
		t.start();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page that onResume started, using the same page name so the two calls pair up.
		MobclickAgent.onPageEnd("HospitalFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HospitalFragment");
	}

	private PersonMediator mediator;
	private HospitalBean hosp;

	private void showDetail() {
		dorcterListView.setAdapter(new DoctorAdapater(detail, getActivity()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Creates the fragment with no arguments, because the hospital is read from the activity's
	 * intent.
	 */
	public static HospitalFragment getInstance() {
		return new HospitalFragment();
	}
}
