/*
 * Base activity that ties each screen to a shared view model and to the voice assistant. onCreate
 * registers the activity with the application and fetches the shared property store. Subclasses
 * inflate their layout through setMyContentView, and every onResume walks that view tree so each
 * leaf view gets its stored properties back. While resumed, the activity is the wakeup listener
 * and the recognition-result processor; onPause drops both and closes the voice dialog, so only
 * the foreground screen reacts to voice events.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.model.voice.BaiduWakeup;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.ViewPropertyCenter;
import cn.obtezo.widget.DoorOpenWarningView;
import cn.obtezo.widget.HintAlertDlg;
import cn.obtezo.widget.ManMachineDlg;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity implements IUpdateUI, View.OnClickListener,
        BaiduWakeup.IWakeupSuccessListener, IAsrResultProcessor{
    /**
     * Root inflated by setMyContentView; it stays null if a subclass never calls it, and then the
     * restore in onResume and the lookup in updateUI do nothing.
     */
    protected ViewGroup mViewRoot;
    /**
     * Shared store fetched in onCreate, so setUIViewProperty and updateUI must not run before
     * onCreate.
     */
    protected ViewPropertyCenter mUIMsgCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ui","MyActivity onCreate");
        // Paired with deleteActivity in onDestroy, so the application's list holds only activities
        // that have not been destroyed.
        ObtezoApplication.getInstance().addActivity(this);
        /**根据id恢复界面*/
        mUIMsgCenter = ViewModel.getIns().getUIMsgSaveCenter();
    }

    public void setMyContentView(int id){
        try{
            // A null parent means the layout's root is inflated without parent layout params and
            // then becomes the whole content view.
            mViewRoot = (ViewGroup)LayoutInflater.from(this).inflate(id, null);
            if(mViewRoot == null){
                // A null root finishes the activity instead of showing an empty window.
                finish();
            }
            if(mViewRoot != null){
                setContentView(mViewRoot);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Any inflation failure also finishes the activity.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ui","MyActivity onResume");
        // Settings are read on every resume, so a changed keep-screen-on choice applies the next
        // time any screen comes to the front.
        if(AppModel.getInstance().getSettings().isKeepScreenOn){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        // Points the view model at the activity now in front, so its dialogs and UI updates land
        // on the visible screen.
        ViewModel.getIns().setContext(this);
        setUIViewProperty(mViewRoot);
        BaiduAsrHelper.setWakeupSuccessListener(this);
        BaiduAsrHelper.setResultProcessor(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a wakeup or result arriving after this point is not
        // handled by a screen that is leaving the foreground.
        BaiduAsrHelper.setWakeupSuccessListener(null);
        BaiduAsrHelper.setResultProcessor(null);
        super.onPause();
        if(mmDlg != null){
            if(mmDlg.isShowing()){
                mmDlg.dismiss();
            }
            // Dropping the dialog makes showVoiceMmDlg build a new dialog and handler on the next
            // wakeup.
            mmDlg = null;
        }
    }

    /**恢复界面元素*/
    public void setUIViewProperty(ViewGroup rootView){
        // Depth-first walk: only non-group leaves are restored, and each nested group is entered
        // recursively; for example a TextView is restored directly, while a Button inside a nested
        // FrameLayout is reached through the recursive call.
        if(rootView == null){
            return;
        }
        for(int i = 0; i < rootView.getChildCount(); i++){
            View v = rootView.getChildAt(i);
            if(v instanceof ViewGroup){
                setUIViewProperty((ViewGroup) v);
            }else{
                mUIMsgCenter.restoreUIProperty(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ui","MyActivity onDestory");
        ObtezoApplication.getInstance().deleteActivity(this);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void updateUI(Bundle bundle) {
        // -1 is the "no id" marker; a bundle without "id", or an id not found in this tree,
        // changes nothing.
        int id = bundle.getInt("id", -1);
        View v = null;
        if(id != -1 && mViewRoot != null){
            v = mViewRoot.findViewById(id);
        }
        if(v != null){
            mUIMsgCenter.restoreUIProperty(v);
        }
    }

    @Override
    public void showAlertDialog(String title, String content, String btnText, OnMyDlgActionListener listener) {
        HintAlertDlg dlg = new HintAlertDlg(this);
        dlg.setButtonText(btnText, getString(R.string.cancel));
        dlg.show(content, listener);
    }

    @Override
    public void onCancelCommand() {

    }

    @Override
    public void onUnexecuted() {

    }

    @Override
    public void showDoorWarn(int[] warnList) {
        Log.i("dlg", "show door dlg");
        // Exactly five entries are required; any other length, or null, is ignored.
        if(warnList == null || warnList.length != 5){
            return;
        }
        DoorOpenWarningView view = DoorOpenWarningView.getInstance(this, getFragmentManager());
        if(view != null) {
            view.showOsdView(warnList, getFragmentManager());
        }
    }

    @Override
    public void resetContentView(int id) {

    }

    @Override
    public void onWakeupSuccess() {
            showVoiceMmDlg();
    }

    ManMachineDlg mmDlg = null;
    MyHandler mMmDlgUIHandler = null;
    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive; each
     * message carries a state in what and a String text in obj, both passed to the dialog.
     */
    static class MyHandler extends Handler{
        WeakReference<MyActivity> mActivity;
        MyHandler(MyActivity act){
            mActivity = new WeakReference<MyActivity>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String text = (String)msg.obj;
            MyActivity act = mActivity.get();
            // After onPause the dialog is null, so late updates are dropped.
            if(act != null && act.mmDlg != null){
                act.mmDlg.updateState(what, text);
            }
        }
    }
    protected void showVoiceMmDlg(){
            // The dialog and its handler are created together, on first use and again after each
            // onPause.
            if(mmDlg == null){
                mmDlg = new ManMachineDlg(this,R.style.FullscreenDialog);
                mMmDlgUIHandler = new MyHandler(this);
            }
            if(mmDlg != null){
                // If the dialog is already up, only the model is notified; otherwise it is shown
                // and the handler is registered so model updates reach this dialog.
                if(mmDlg.isShowing()){
                    BDVoiceModel.getInstance().onVoiceDlgShow();
                }else{
                    mmDlg.showManMachineDlg();
                    BDVoiceModel.getInstance().setUpdateUIHandler(mMmDlgUIHandler);
                }
            }
    }

    @Override
    public void onClick(View v) {
        // Every click becomes a ViewEvent with the view's id and type 1; the view model decides
        // what it means.
        ViewModel.getIns().onViewEvent(new ViewEvent( v.getId(), 1));
    }

    @Override
    public void onAsrResult(JSONArray jsonArray) {
        // Candidates are tried in order and the first one handleAsrResult accepts stops the loop;
        // for three candidates where the second is accepted, the third is never parsed and the
        // helper is not called.
        boolean isParsed = false;
        try {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                AsrResult result = BDVoiceModel.parseAsrResult(temp);
                if(handleAsrResult(result)){
                    isParsed = true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!isParsed) {
            BaiduAsrHelper.handleJsonArray(jsonArray);
        }
    }

    @Override
    public void onAsrOnlyRawResult(String string) {
        BaiduAsrHelper.handleOnlyRawText(string);
    }

    @Override
    public void showVoiceDlg() {
        showVoiceMmDlg();
    }

    /**
     * Subclasses override this to claim a result; the default declines everything, so the base
     * activity always hands results to the helper.
     */
    protected boolean handleAsrResult(AsrResult result){
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, the fragment manager's noteStateNotSaved is invoked by reflection
        // to clear its saved-state mark.
        invokeFragmentManagerNoteStateNotSaved();
    }

        /**
         * Cached after the first lookup, so later saves invoke the method directly.
         */
        private Object fragmentMgr;
        private Method noteStateNotSavedMethod;
        /**
         * The superclass walk stops at the first ancestor whose simple name matches one of these;
         * that class declares mFragments.
         */
        private String[] activityClassName = {"Activity", "FragmentActivity"};
        private void invokeFragmentManagerNoteStateNotSaved(){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                return;
            }
            try {
                if(noteStateNotSavedMethod != null && fragmentMgr != null){
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                    return;
                }else{
                    Class cls = getClass();
                    do {
                        cls = cls.getSuperclass();
                    }while(!activityClassName[0].equals(cls.getSimpleName()) && !activityClassName[1].equals(cls.getSimpleName()));
                            Field field = prepareField(cls, "mFragments");
                            if (null != field) {
                                fragmentMgr = field.get(this);
                                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                                if (null != noteStateNotSavedMethod) {
                                    noteStateNotSavedMethod.invoke(fragmentMgr);
                                }
                            }
                }
            }catch (Exception e){
            }
        }

        /**
         * Looks up the field only in clz and makes it accessible; a missing field throws, which
         * the caller's catch absorbs.
         */
        private Field prepareField(Class<?> clz, String name) throws NoSuchFieldException {
            if (clz == null) {
                throw new NoSuchFieldException();
            }
            try {
                Field field = clz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } finally {
                clz = clz.getSuperclass();
            }
        }

        /**
         * Searches from the runtime class upward, excluding Object, and returns the first declared
         * match with these exact parameter types, or null.
         */
        private Method getDeclaredMethod(Object object, String name, Class<?>... parameterTypes) {
            Method method = null;
            for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
                try {
                    method = clazz.getDeclaredMethod(name, parameterTypes);
                    return method;
                } catch (Exception e) {
                }
            }
            return null;
        }
}
