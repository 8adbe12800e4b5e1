/*
 * Shows the call log in a list and places a call when a row is tapped. onCreate loads the entries
 * from the PhoneModel singleton and builds the adapter from them. The list is reloaded in two
 * cases: in onResume, when the model's isCallogNeedUpdate reports true, and in updateUI, when the
 * bundle's id is the list's view id. Each load is followed by setCalllogUpdated on the model. The
 * contacts tab switches to ContactsActivity through ViewModel.
 */
package cn.obtezo.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.CallLogAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

public class CallLogActivity extends MyActivity implements View.OnClickListener {
    private    CallLogAdapter adapterCallLogs;
    private    ListView vCallLogList;

    /**
     * Backing list for both the adapter rows and tap lookups by position, so it is reassigned
     * together with the adapter's data.
     */
    List<CallLog>    callLogs = null;
    TextView    vNumber;
    /**
     * Digits entered so far; onClkNum caps it at 11 characters.
     */
    String strNumber = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setMyContentView(R.layout.activity_phone_calllog);
        // Loaded before initView because the adapter is constructed from this list.
        callLogs = PhoneModel.getIns(getApplicationContext()).getCalllogs();
        initView();
    }
    private void initView() {
        vCallLogList = (ListView) mViewRoot.findViewById(R.id.phone_calllog_list);

        adapterCallLogs = new CallLogAdapter(callLogs,this);

        vCallLogList.setAdapter(adapterCallLogs);
        vCallLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCallLogItemClk(position);
            }
        });
        // Reported to the model as consumed right after the adapter is built, so onResume reloads
        // only if the model later flags a change.
        PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();

        vNumber = (TextView) mViewRoot.findViewById(R.id.dial_number);

        mViewRoot.findViewById(R.id.phone_contacts_tab).setOnClickListener(this);

    }
    private void onCallLogItemClk(int position) {
        // Guards a null list and stale positions; with 5 entries (indices 0 to 4), a tap reporting
        // position 5 returns without calling.
        if(callLogs==null || position >= callLogs.size() ) {
            return;
        }
        CallLog calllog = callLogs.get(position);
        // The CALL action dials the number directly instead of opening a dialer screen.
        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + calllog.getNumber())));
    }

    private void setAdapter(List<CallLog> logs) {
        Log.d("contact","refresh calllog list");
        adapterCallLogs.setListItem(logs);
        adapterCallLogs.notifyDataSetChanged();
    }
    private void onClkNum(String number) {
        // With 11 digits already typed, further key presses are ignored.
        if(strNumber.length()>=11) {
            return ;
        }
        strNumber = strNumber+number;
        vNumber.setText(strNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the contacts tab is handled here; every other click falls through to
        // MyActivity.onClick.
        if(id==R.id.phone_contacts_tab){
            ViewModel.getIns().startActivity(ContactsActivity.class);
            return;
        }
        super.onClick(v);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with ViewModel as the current page before checking for log
        // changes.
        ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_PHONE_CALL_LOG,this);
        if (PhoneModel.getIns(getApplicationContext()).isCallogNeedUpdate()) {
            updateCalllogList();
        }

    }

    @Override
    public void updateUI(Bundle bundle)
    {
        super.updateUI(bundle);

        // The default of -1 matches no view id, so bundles without an id refresh nothing here.
        int id = bundle.getInt("id", -1);
        if (id == R.id.phone_calllog_list)
        {
            updateCalllogList();
        }
    }

    private void updateCalllogList(){
        Log.d("contact", "updateCalllogList");

        // Taps index into the same list the rows show.
        callLogs = PhoneModel.getIns(getApplicationContext()).getCalllogs();
        adapterCallLogs.setListItem(callLogs);
        adapterCallLogs.notifyDataSetChanged();
        PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();
    }

}
