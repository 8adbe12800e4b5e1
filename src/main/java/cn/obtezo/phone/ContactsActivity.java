/*
 * Shows the loaded contacts and narrows them by the digits typed on the on-screen pad, using
 * ContactSearch whenever the typed number is not empty. strNumber is the screen's only input
 * state: digit keys append, the delete key removes the last digit, and each change redraws the
 * number and the filtered list. The list is filled again when contacts finish loading and on every
 * resume. Tapping a contact or the call key places a call.
 */
package cn.obtezo.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.obtezo.adapter.ContactsAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Contacts with a dial pad: typed digits narrow the list by T9 (ContactSearch); a contact or the
 * call key places the call.
 */
public class ContactsActivity extends MyActivity implements View.OnClickListener {
	/**
	 * A key's index in this array is the digit it enters, so the order must stay 0 to 9.
	 */
	static final int[] DIGIT_KEYS = {R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2, R.id.dial_key_3,
			R.id.dial_key_4, R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7, R.id.dial_key_8, R.id.dial_key_9};
	private ContactsAdapter adapterContacts;
	private TextView vNumber;
	private String strNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_phone_contacts);
		final PhoneModel model = PhoneModel.getIns(getApplicationContext());
		ListView list = (ListView) mViewRoot.findViewById(R.id.phone_contact_list);
		adapterContacts = new ContactsAdapter(model.getContacts(), this);
		list.setAdapter(adapterContacts);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterContacts.setSelectedPos(position);
				// Calls the number of the contact the adapter returns for the tapped row.
				call(((Contact) adapterContacts.getItem(position)).getNumber());
			}
		});
		vNumber = (TextView) mViewRoot.findViewById(R.id.dial_number);
		for (int id : DIGIT_KEYS)
			mViewRoot.findViewById(id).setOnClickListener(this);
		mViewRoot.findViewById(R.id.dial_key_del).setOnClickListener(this);
		mViewRoot.findViewById(R.id.dial_key_call).setOnClickListener(this);
		mViewRoot.findViewById(R.id.phone_calllog_tab).setOnClickListener(this);
		mViewRoot.findViewById(R.id.phone_contact_back).setOnClickListener(this);
		// Loading is asynchronous; the callback redraws with whatever filter is typed by then.
		model.loadContactCalllog(new PhoneModel.OnContactsLoaded() {
			@Override
			public void onLoaded() {
				showContacts();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PHONE_CONTACT, this);
		showContacts();
	}

	private void showContacts() {
		List<Contact> all = PhoneModel.getIns(getApplicationContext()).getContacts();
		// With no digits typed or no contacts loaded, the full list is shown unfiltered.
		adapterContacts.setContactListItem(strNumber.isEmpty() || all == null ? all : ContactSearch.search(strNumber, all));
		adapterContacts.notifyDataSetChanged();
	}

	private void call(String number) {
		// An empty dial string places no call.
		if (number == null || number.isEmpty())
			return;
		startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.phone_calllog_tab) {
			ViewModel.getIns().startActivity(CallLogActivity.class);
			return;
		}
		if (id == R.id.dial_key_call) {
			call(strNumber);
			return;
		}
		if (id == R.id.dial_key_del) {
			if (!strNumber.isEmpty())
				strNumber = strNumber.substring(0, strNumber.length() - 1);
		} else {
			int digit = -1;
			// Maps the key id back to its digit by its position in DIGIT_KEYS.
			for (int i = 0; i < DIGIT_KEYS.length; i++)
				if (DIGIT_KEYS[i] == id)
					digit = i;
			if (digit < 0) {
				// Ids that are not digit keys, such as the back button, go to the base class.
				super.onClick(v);
				return;
			}
			// At most 11 digits, as for a mobile number.
			if (strNumber.length() >= 11)
				return;
			// For example, "138" followed by key 0 becomes "1380".
			strNumber = strNumber + digit;
		}
		vNumber.setText(strNumber);
		showContacts();
	}
}
