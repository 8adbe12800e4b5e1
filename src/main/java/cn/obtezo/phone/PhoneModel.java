/*
 * Tracks the phone's call state and reports it, along with the caller's contact name, to a
 * Bluetooth-connected device as framed byte messages. It also loads the contact list and the call
 * log asynchronously and searches contacts by spoken name. A broadcast receiver registered in the
 * constructor catches outgoing-call broadcasts directly and, for other phone broadcasts, registers
 * a call-state listener. That listener updates mPhoneState, sends it, looks up the name on a
 * worker thread, and reloads the call log after a call ends. The query callbacks replace
 * allContacts and callLogs wholesale and set the loaded flags that the getters and
 * isCallogNeedUpdate expose.
 */
package cn.obtezo.phone;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.ContactNameUtil;
import cn.obtezo.utils.Hanzi2PinYinUtil;
import cn.obtezo.utils.SimilarityUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneModel {
    
    private static final String tag = "phone";
    
    private List<Contact> allContacts = null;
    private List<CallLog> callLogs = null;
    /**
     * Keyed by CONTACT_ID so the contacts query keeps only one Contact per person; rebuilt on
     * every successful contacts query.
     */
    private Map<Integer, Contact> contactIdMap = null;
    int oldPhoneState = TelephonyManager.CALL_STATE_IDLE;

    static PhoneModel instance;

    /**
     * Set by the call log query callback and cleared by setCalllogUpdated, so a consumer can poll
     * whether a new list has arrived since it last read one.
     */
    private boolean isCalllogNeedUpdate = false;

    private boolean mIsContactsLoaded = false;
    private boolean mIsCalllogFirstLoaded = false;

    // 0 空闲，1 来电，2 去电，3 通话中
    int mPhoneState = 0;

    Context context;
    private AsyncQueryHandler asyncQueryHandler; // 创建一个Handler对象
    private AsyncQueryHandler asyncQueryCalllog; // 创建一个Handler对象

    PhoneReceiver mPhoneReceiver = new PhoneReceiver();
    MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();
    
    /**
     * Last looked-up contact name, written by the name lookup thread and re-sent when the device
     * asks for it in onRecvMsg; empty until a lookup finds a name.
     */
    String mCallName = "";
    


    public interface OnContactsLoaded{
        void onLoaded();
    }

    MyOnPhoneStateListener mOnPhoneStateListener = null;
    public static interface MyOnPhoneStateListener {
        void onPhoneState(int state);
    }

    OnContactsLoaded onContactsLoaded = null;

    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static PhoneModel getIns(Context context) {
        if (instance == null) {
            synchronized (PhoneModel.class) {
                if (instance == null)
                    instance = new PhoneModel(context);
            }
        }
        return instance;
    }

    public PhoneModel(Context context) {
        this.context = context;


        // The receiver is registered here, so every constructed instance must be paired with one
        // uninit call to unregister it.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.PHONE_STATE");
        localIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        context.registerReceiver(mPhoneReceiver, localIntentFilter);

    }

    public void uninit(){
        context.unregisterReceiver(mPhoneReceiver);
    }

    public void setOnPhoneStateListener(MyOnPhoneStateListener listener){
        mOnPhoneStateListener = listener;
    }

    public void setCalllogUpdated(){
        isCalllogNeedUpdate = false;
    }

    public boolean isCallogNeedUpdate(){
        return isCalllogNeedUpdate;
    }

    /**
     * Lazily creates an empty list, but the call log callback later assigns a new list, so a
     * reference taken before a reload does not see the new entries.
     */
    public List<CallLog> getCalllogs(){
        if(this.callLogs == null){
            this.callLogs = new ArrayList<>();
        }
        return callLogs;
    }


    /**
     * Matches the number exactly against stored phone numbers and returns the display name of the
     * first row, or an empty string when none matches.
     */
    public String getContactNameFromPhoneBook(Context context, String number) {
        ContentResolver resolver = context.getContentResolver();
        String ret_name = "";

        Cursor phone_cursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[] { number }, null);
        if (phone_cursor.moveToFirst()) {
            ret_name = phone_cursor
                    .getString(phone_cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        phone_cursor.close();
        return ret_name;
    }

    public class PhoneReceiver extends BroadcastReceiver {
        final String tag = "Phone";
        int oldPhoneState = TelephonyManager.CALL_STATE_IDLE;


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Outgoing calls are reported straight from the broadcast because the number comes in
            // the intent extra.
            if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
                String outGoingNumber = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                onOutgoing(outGoingNumber);


            } else { // 来电
                Log.i("Phone", "other phone state: "+ action);
                // Every other broadcast registers the same listener object for call-state changes;
                // the listener then drives the incoming and in-call reporting.
                TelephonyManager telephoneManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                telephoneManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);

            }

        }
    }

    /**
     * Null or empty numbers are skipped so no lookup thread starts and mCallName keeps its
     * previous value.
     */
    void getAndSendContactName(final String phoneNum) {
        if(phoneNum == null)
            return;
        if(phoneNum.isEmpty())
            return;

        // 启动新线程来读取获取名字，不要在主线程中进行，耗时较长
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(tag, "thread to read contact name");
                ContactNameUtil contactnameutil = new ContactNameUtil();
                // The result overwrites mCallName before sending, so a later device request via
                // onRecvMsg gets this name.
                mCallName = contactnameutil.
                        getContackNameByPhone(ObtezoApplication.getInstance(), phoneNum);
                Log.e(tag, "Contact name:" + mCallName);
                send2ServiceCallName(mCallName);
            }
        }, "sendContact"); // 指定线程名字

        t.start();
    }

    /**
     * The state is sent before the name lookup starts, so the device receives state 2 first and
     * the name frame later from the worker thread.
     */
    public void onOutgoing(String outGoingNumber) {
        mPhoneState = 2;
        send2ServicePhoneState(mPhoneState);

        // 启动新线程来读取获取名字，不要在主线程中进行，耗时较长
        getAndSendContactName(outGoingNumber);
    }

    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // The external listener gets the raw TelephonyManager state before any internal
            // handling, not the 0 to 3 code sent to the device.
            if(mOnPhoneStateListener != null){
                mOnPhoneStateListener.onPhoneState(state);
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("phone", "CALL_STATE_IDLE");
                    mPhoneState = 0;
                    send2ServicePhoneState(mPhoneState);
                    //重新加载通话记录
                    if(oldPhoneState != TelephonyManager.CALL_STATE_IDLE)   //减少调用次数，在挂断电话才调用
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                loadCalllog();
                            }
                        }, 3000);
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("phone", "CALL_STATE_OFFHOOK "+incomingNumber);
                    mPhoneState = 3;
                    //当开始通话时才发送状态、名字
                    if(oldPhoneState != TelephonyManager.CALL_STATE_OFFHOOK){
                        send2ServicePhoneState(mPhoneState);
                        if(incomingNumber != null && !incomingNumber.isEmpty())
                            getAndSendContactName(incomingNumber);
                    }
                break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("phone", "CALL_STATE_RINGING "+incomingNumber);
                    
                    mPhoneState = 1;
                    // RINGING is sent on every callback, unlike OFFHOOK, and the name lookup runs
                    // again each time.
                    send2ServicePhoneState(mPhoneState);

                    // 启动新线程来读取获取名字，不要在主线程中进行，耗时较长
                    if(incomingNumber != null && !incomingNumber.isEmpty())
                        getAndSendContactName(incomingNumber);

                    break;
                default:
                break;
            }
            oldPhoneState = state;

        }
    }


    public void loadContacts() {
        // The flag is set only when a query returns at least one contact, so an empty phone book
        // lets every later call query again.
        if(mIsContactsLoaded)    //只加载一次
            return;

        // 创建Handler对象
        asyncQueryHandler = new MyAsyncQueryHandler(
                context.getContentResolver());

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 查询的字段
        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
        // 按照sort_key升序查询
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");

    }

    public void loadCalllog(){


        asyncQueryCalllog = new CalllogAsyncQueryHandler(
                context.getContentResolver());

        Uri CALLS_CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
        String[] CALL_LOG_PROJECTION = new String[] {
                android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.TYPE,
                android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls._ID
        };
        // Each call makes a new handler and query; the result arrives in
        // CalllogAsyncQueryHandler.onQueryComplete on the thread that created the handler.
        asyncQueryCalllog.startQuery(0, null, CALLS_CONTENT_URI, CALL_LOG_PROJECTION, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
    }


    /**
     * Returns null until the first non-empty contacts query completes.
     */
    public List<Contact> getContacts(){
        return allContacts;
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        // 查询完成后会调用这个方法
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {


            // A null or empty cursor leaves the previous allContacts and contactIdMap untouched.
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<Integer, Contact>();
                allContacts = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Rows for one person share a CONTACT_ID; with rows for contact 7 sorted as
                    // numbers A then B, only A becomes a Contact and B is skipped.
                    if (contactIdMap.containsKey(contactId)) {
                        // 同一联系人只保留第一个号码
                    } else {
                        // 创建联系人对象
                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setNumber(number);
                        contact.setSortKey(sortKey);
                        contact.setPhotoId(photoId);
                        contact.setLookUpKey(lookUpKey);
                        allContacts.add(contact);
                        contactIdMap.put(contactId, contact);

                    }
                }
                if (allContacts.size() > 0) {

                    Log.d("contact", "load contacts size:" + allContacts.size());
                    // The loaded callback fires only here, after a non-empty result, never from
                    // loadContactCalllog when contacts are already loaded.
                    mIsContactsLoaded = true;
                    if(onContactsLoaded != null){
                        onContactsLoaded.onLoaded();
                    }
                }

            }
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the base class runs, and the base implementation does
            // nothing with it.
            super.onQueryComplete(token, cookie, cursor);
        }

    }

    public boolean isContactsLoaded(){
        return  mIsContactsLoaded;
    }

    public boolean isCalllogFirstLoaded(){
        return  mIsCalllogFirstLoaded;
    }

    public void setCalllogFirstLoaded(boolean val){
        mIsCalllogFirstLoaded = val;
    }

    /**
     * The listener is stored even when contacts are already loaded, so it runs only on a later
     * successful reload, not immediately.
     */
    public void loadContactCalllog(OnContactsLoaded listener) {
        onContactsLoaded = listener;
        if( isContactsLoaded()) {
            return;
        }
        // Both queries are posted 50 ms later on the caller's Looper instead of starting inline.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                    loadContacts();


                    loadCalllog();


            }
        }, 50);
    }

    private class CalllogAsyncQueryHandler extends AsyncQueryHandler {

        public CalllogAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        // 查询完成后会调用这个方法
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d("contact", "onQueryComplete:");

            // An empty result keeps the previous callLogs and does not raise the update flag.
            if (cursor != null && cursor.getCount() > 0) {
                Log.d("contact", "count:" + cursor.getCount());

                callLogs = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm");
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Columns are looked up by name here, so this loop does not depend on the
                    // projection order.
                    Date time = new Date(cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)));
                    String number = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    int type = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                    String name = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                    int id = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls._ID));
                    CallLog log = new CallLog();
                    log.setId(id);
                    log.setNumber(number);
                    log.setName(name);
                    // Entries without a cached name show the number in the name field.
                    if(name == null || "".equals(name)){
                        log.setName(number);     //没有名字显示号码
                    }
                    log.setType(type);
                    log.setDate(format.format(time));
                    callLogs.add(log);
                }

                if (callLogs.size() > 0) {
                    Log.e("contact", "load calllog size:" + callLogs.size());

                    // The view is asked to refresh before the update flag is set, so the refresh
                    // sees the new list through getCalllogs.
                    ViewModel.getIns().refreshView(R.id.phone_calllog_list);
                    isCalllogNeedUpdate = true;
                    if(mIsCalllogFirstLoaded != true){
                        setCalllogFirstLoaded(true);
                    }
                }

            }
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }

    }

    /**
     * Byte 1 of the incoming message selects the request: 0x11 re-sends the current state code and
     * 0x13 re-sends the last name; other values are ignored. data must hold at least two bytes.
     */
    public void onRecvMsg(byte[] data, int len){
        if(data[1] == 0x11){
            send2ServicePhoneState(mPhoneState);
        }
        else if(data[1] == 0x13){
            send2ServiceCallName(mCallName);
        }
    }

    private void send2ServicePhoneState(int state) {
        Log.e(tag, "sendPhoneState:" + state);
        // Payload is sub-command 0x10 followed by the 0 to 3 state code.
        byte[] res = {0x10, (byte)state};
        packAndSendMsg(res, res.length);
    }

    private void send2ServiceCallName(String callName) {
        if(callName == null || callName.isEmpty())
            return;

        Log.e(tag, "sendCallName:" + callName);

        // getBytes uses the platform default charset, so the byte count, not the character count,
        // sets the frame length.
        byte[] data = callName.getBytes();

        // The whole name goes out in one frame at offset 0, so totallen and thislen are equal.
        sendCallNameFrame(data.length, 0, data, data.length);
    }

    /**
     * Payload layout: sub-command 0x12, total length, offset, then thislen bytes copied from data
     * starting at posOffset; total and offset are each stored in a single byte. For a name of
     * bytes 4C 69 the payload is 12 02 00 4C 69, which packAndSendMsg wraps into a ten-byte frame
     * with length byte 0x06.
     */
    private void sendCallNameFrame(int totallen, int posOffset, byte[] data, int thislen){
        byte[] res = new byte[thislen + 3];  //命令字、总长度、偏移，载荷

        res[0] = (byte)0x12;
        res[1] = (byte)totallen;
        res[2] = (byte)posOffset;
        System.arraycopy(data, posOffset, res, 3, thislen);

        packAndSendMsg(res, res.length);
    }

    private void packAndSendMsg(byte[] data, int dataLen){
        // Each frame is FF 55, a length byte, command ID_PHONE (0x35), the payload, then a checksum. For
        // state 3 the payload is {0x10, 0x03}, so the length byte is 0x03 and the checksum is
        // 0x03+0x35+0x10+0x03 = 0x4B, giving FF 55 03 35 10 03 4B.
        byte[] res = new byte[dataLen + 5];  //两字节头、长度、命令字、校验和
        res[0] = (byte)0xFF;
        res[1] = (byte)0x55;
        res[2] = (byte)(dataLen + 1);   //命令字占一字节
        res[3] = (byte)ToDeviceCodec.ID_PHONE;
        System.arraycopy(data, 0, res, 4, dataLen);

        int checksum = 0;
        // The sum covers the length byte, the command byte and the payload, but not the FF 55
        // header; only its low eight bits are stored.
        for (int i = 2; i < res.length-1; i++) {
            checksum += res[i] & 0xFF;
        }

        res[res.length-1] = (byte)(checksum & 0xFF);

        BluetoothModel.getInstance().sendMessage(res);
    }

    
    //根据名字查找联系人
    public synchronized List<Contact> searchContactByName(String name) {
        Log.i("phone", "search name:"+name);
        if (allContacts == null) {
            BaiduAsrHelper.playHint("没有加载电话本");
            return null;
        }

        // 先按全拼做模糊匹配
        String pinyinname = Hanzi2PinYinUtil.getPinYin(name);  //名字转为全拼
        Log.i("phone", "pinyinname:"+pinyinname);

        List<Contact> listRes = null;
        for (int i = 0; i < allContacts.size(); i++) {
            // Contacts whose name yields no pinyin are skipped in this pass but can still match by
            // first letter below.
            String pinyincontact = Hanzi2PinYinUtil.getPinYin(allContacts.get(i).getName());  //联系人的名字转为全拼
            if(pinyincontact == null || pinyincontact.isEmpty())
                continue;
            if (SimilarityUtil.isSimilarString(pinyincontact, pinyinname)) {
                if(listRes == null){
                    listRes = new ArrayList<>();
                }

                listRes.add(allContacts.get(i));
            }
        }

        // Any fuzzy full-pinyin match wins; the first-letter pass runs only when this list is null
        // or empty.
        if(listRes != null && listRes.size() > 0){
            return listRes;
        }

        // 再按首字母匹配
        String firstName = Hanzi2PinYinUtil.getFirstChar(name);
        for (int i = 0; i < allContacts.size(); i++) {
            // firstName is compared with equals, so every contact whose name gives the same first
            // character is returned; this can be many contacts for a common letter.
            if (firstName.equals(Hanzi2PinYinUtil.getFirstChar(allContacts.get(i).getName()))) {
                if(listRes == null){
                    listRes = new ArrayList<>();
                }

                listRes.add(allContacts.get(i));
            }
        }

        if(listRes != null && listRes.size() > 0){
            return listRes;
        }

        return null;
    }


}
