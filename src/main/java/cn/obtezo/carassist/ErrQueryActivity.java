package cn.obtezo.carassist;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.viewmodel.ViewModel;

/** Fault-code query (page 130): the known codes; a tap opens its description (page 32). */
public class ErrQueryActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_err_query);
		OBDDAO dao = DAOFactory.getInstance().getOBDDao();
		ListView list = (ListView) mViewRoot.findViewById(R.id.obd_list);
		list.setAdapter(new MyObdListAdapter(this, dao == null ? new ArrayList<String>() : dao.getCodes()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, 130, this);
	}
}
