/*
 * Lists the box's fault codes and registers with the view model as the fault-query page each time
 * the activity comes to the front.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.widget.ListView;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/** Fault-code query (page 130): the box's fault codes; a tap opens the code's description (page 32). */
public class ErrQueryActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_err_query);
		ListView list = (ListView) mViewRoot.findViewById(R.id.obd_list);
		// The codes are read once, at creation; codes reported later appear only when the activity
		// is created again.
		list.setAdapter(new MyObdListAdapter(this, CarModel.getInstance().devModule.getFaultCodes()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ERR_QUERY, this);
	}
}
