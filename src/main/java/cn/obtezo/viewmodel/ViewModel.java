/*
 * A single shared bridge between model code and whichever activity is showing. Callers on any
 * thread post view updates, door warnings and page jumps as Messages, and a main-looper Handler
 * applies them on the UI thread. Each view update is first recorded in a ViewPropertyCenter and
 * then passed to the current IUpdateUI listener, so a view that appears later can have the value
 * replayed. A page jump starts a dedicated activity, swaps the layout inside the common activity,
 * or starts ObtezoUIActivity. It then records the page through setCurPage, which reports leaving
 * and entering pages to AppModel and remembers the last navigation page. An activity should call
 * onActivityResume so that the context, current page and UI listener belong to it before jumps or
 * dialogs are requested.
 */
package cn.obtezo.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.obtezo.carassist.AsrSettingActivity;
import cn.obtezo.carassist.ErrDectectSystemActivity;
import cn.obtezo.carassist.ErrQueryActivity;
import cn.obtezo.carassist.FastDetectActivity;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.phone.CallLogActivity;
import cn.obtezo.phone.ContactsActivity;

import com.amap.navi.PoiSearchActivity;
import com.amap.navi.RouteDetailActivity;
import com.amap.navi.RoutePlanActivity;
import com.amap.navi.SimpleHudActivity;
import com.amap.navi.SimpleNaviActivity;

/**
 * Receives both click callbacks and forwarded view events, and passes each on to a single
 * IOnViewEventListener.
 */
public class ViewModel implements IOnViewEventListener, View.OnClickListener{

	/**
	 * Message codes the main-thread handler switches on; each sender fills the Message's Bundle
	 * with the keys its case reads.
	 */
	public static final int	MSG_SET_VIEW		= 1;
	public static final int	MSG_SHOW_DOOR_WARN	= 2;
	public static final int	MSG_HIDE_PG_DIALOG	= 3;
	public static final int	MSG_JUMP_PAGE		= 4;

	/**
	 * Values written under the bundle key "type" to say which value key carries the data, as
	 * DATA_STRING with "string" and DATA_INT with "int".
	 */
	final public static int	DATA_NONE			= 0;
	final public static int	DATA_STRING			= 1;
	final public static int	DATA_INT			= 2;
	final public static int	DATA_BOOL			= 3;
	final public static int	DATA_OBJECT			= 4;

	/**
	 * Application instance used where no activity context is needed, as in startPOISearchForNavi.
	 */
	ObtezoApplication		app					= ObtezoApplication.getInstance();
	private static ViewModel	instance			= null;
	/**
	 * Context last passed to onActivityResume or setContext; startActivity, startActivityNewFlag
	 * and the simple-navi jump return without acting when it is null.
	 */
	private Context		context				= null;
	/**
	 * Both pages start at 0, so until the first setCurPage with another id curPage and prevPage
	 * are both 0.
	 */
	private int				curPage				= 0;
	private int				prevPage			= 0;
	/**
	 * -1 means no navigation page has been entered since start or since resetNaviPage.
	 */
	private int				lastNaviPage		= -1;

	/**
	 * Set by onActivityResume or setUIListener, and the last caller replaces any earlier listener;
	 * the forwarding methods check it for null before each use.
	 */
	IUpdateUI				mUpdateUIListener	= null;
	IOnViewEventListener	onViewEventListener	= null;
	/**
	 * When true, pages without their own activity are shown by swapping the layout of the current
	 * activity instead of starting ObtezoUIActivity.
	 */
	private boolean			isInCommonActivity	= false;

	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread one
	 * at a time, in the order sent.
	 */
	private final Handler	handler				= new Handler(Looper.getMainLooper())
												{
													@Override
													public void handleMessage(
															final Message msg)
													{
														switch (msg.what)
														{
														case MSG_SET_VIEW:
														{
															Bundle bundle = msg
																	.getData();

															// The bundle is stored before the listener is
															// called, so the value survives even when no
															// activity is listening and can be replayed later
															// through restoreUIProperty.
															if (null != bundle)
															{
																ViewModel.this
																		.getUIMsgSaveCenter()
																		.handleSetViewProp(
																				bundle);

																if (mUpdateUIListener != null)
																{
																	mUpdateUIListener
																			.updateUI(bundle);
																} else
																{
																	Log.i("new",
																			"handleMessage == null ");
																}

															}
															break;
														}
														case MSG_SHOW_DOOR_WARN:
														{
															Bundle b = msg
																	.getData();
															int leftFront = b
																	.getInt(
																			"leftFront",
																			0);
															int rightFront = b
																	.getInt(
																			"rightFront",
																			0);
															int leftRear = b
																	.getInt(
																			"leftRear",
																			0);
															int rightRear = b
																	.getInt(
																			"rightRear",
																			0);
															int trunk = b
																	.getInt(
																			"trunk",
																			0);
															// The array order is fixed: left front, right front,
															// left rear, right rear, trunk; a key missing from
															// the bundle reads as 0.
															int[] doorList = new int[5];
															doorList[0] = leftFront;
															doorList[1] = rightFront;
															doorList[2] = leftRear;
															doorList[3] = rightRear;
															doorList[4] = trunk;
															if (mUpdateUIListener != null)
															{
																mUpdateUIListener
																		.showDoorWarn(doorList);
															}
															break;
														}

														case MSG_JUMP_PAGE:
														{
															int pageId = msg
																	.getData()
																	.getInt(
																			"PageId",
																			-1);
															Log.i("new",
																	"handle jumpPage Message:"
																
																			+ pageId);
															int requestCode = msg
																	.getData()
																	.getInt(
																			"RequestCode",
																			-1);
															// A missing "PageId" reads as -1 and the message is
															// dropped; a jump sent without a request code
															// carries -1.
															if (pageId != -1)
																jumpPageInUIThread(
																		pageId,
																		requestCode);
															break;
														}
														default:
															break;
														}
													}
												};

	/**
	 * Creates the shared instance on the first call; all state below lives on this one object.
	 */
	public static ViewModel getIns()
	{
		if (instance == null)
			instance = new ViewModel();
		return instance;
	}

	/**
	 * Returns the store that every MSG_SET_VIEW bundle is recorded in and from which
	 * restoreUIProperty replays values onto views.
	 */
	public ViewPropertyCenter getUIMsgSaveCenter()
	{
		if (mUIDataStoreCenter == null)
		{
			mUIDataStoreCenter = new ViewPropertyCenter();
		}
		return mUIDataStoreCenter;
	}

	private ViewPropertyCenter	mUIDataStoreCenter	= new ViewPropertyCenter();

	public Context getCurContext()
	{
		return context;
	}

	public void setInCommonActivity(boolean b)
	{
		isInCommonActivity = b;
	}

	/**
	 * Called when an activity comes to the front, so that it takes over the context and the
	 * listener. setCurPage fires the AppModel leave and enter calls only if pageId differs from
	 * the current page. A resume after jumpPageInUIThread has already set that page therefore adds
	 * no second pair.
	 */
	public void onActivityResume(Context context, int pageId,
			IUpdateUI updateListener)
	{
		this.context = context;
		setCurPage(pageId);
		mUpdateUIListener = updateListener;
	}

	/**
	 * Relies on the default toString form "package.Class@hash". For example,
	 * "cn.obtezo.carassist.MainActivity@1a2b" gives "MainActivity". With no context the result is
	 * "".
	 */
	public String getCurActivityName()
	{
		String result = "";
		if (context != null)
		{
			String tmp = context.toString();
			result = tmp.substring(tmp.lastIndexOf(".") + 1, tmp.indexOf("@"));
		}
		return result;
	}

	/**
	 * The bundle carries only "id", with no "type" or value, so the store receives just the id of
	 * the view to refresh.
	 */
	private void sendTagMessage(int refreshTag)
	{
		Message msg = new Message();
		msg.what = MSG_SET_VIEW;
		Bundle bundle = new Bundle();
		bundle.putInt("id", refreshTag);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * posts a string property for the view with the given id; null text is
	 * ignored
	 * 
	 * @param id
	 *            view id
	 * @param text
	 *            string value
	 */
	public void setViewProperty(int id, String text)
	{
		if (text == null)
			return;

		// obtainMessage takes a Message from the pool that is already targeted at this handler.
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("type", DATA_STRING);
		bundle.putString("string", text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Like the string form, but tagged DATA_INT with the value under "int"; there is no null case
	 * to skip.
	 */
	public void setViewProperty(int id, int value)
	{
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("type", DATA_INT);
		bundle.putInt("int", value);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void refreshView(int id)
	{
		sendTagMessage(id);
	}

	/**
	 * set the view's appearence in view mode
	 * 
	 * @param viewId
	 *            view id
	 * @param visibility
	 *            You can set visibility:{@link View#VISIBLE},{@link View#GONE}
	 *            ,{@link View#INVISIBLE}
	 */
	public void setViewVisible(int viewId, int visibility)
	{
		Log.i("kv", "setViewVisible:" + viewId + " " + visibility);

		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle bundle = new Bundle();
		bundle.putInt("id", viewId);
		// A visibility bundle has no "type" key; the value goes under "visible" instead.
		bundle.putInt("visible", visibility);

		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void setViewProperty(int tag)
	{
		sendTagMessage(tag);
	}

	/**
	 * Forwards to the single registered listener; with none set the event is dropped.
	 */
	@Override
	public void onViewEvent(ViewEvent receivedEvent)
	{
		if (onViewEventListener != null)
		{
			onViewEventListener.onViewEvent(receivedEvent);
		}
	}

	/**
	 * NEW_TASK allows starting from a non-activity context, and CLEAR_TOP ends any activities
	 * above an existing instance of the target in its task.
	 */
	public void startActivity(Class<?> classz)
	{
		if (this.context == null)
			return;
		Intent intent = new Intent();
		intent.setClass(context, classz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Starts with NEW_TASK only, without the clear-top and reorder flags that startActivity adds.
	 */
	public void startActivityNewFlag(Class<?> classz)
	{
		if (this.context == null)
			return;
		Intent intent = new Intent();
		intent.setClass(context, classz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startAsrSettingActivity()
	{
		Intent intent = new Intent();
		intent.setClass(context, AsrSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setOnViewEventListener(IOnViewEventListener listener)
	{
		onViewEventListener = listener;
	}

	public void showDoorWarnView(int leftFront, int rightFront, int leftRear,
			int rightRear, int trunk)
	{
		// The five states travel in the bundle and are unpacked into an array by the handler on
		// the UI thread.
		Message msg = new Message();
		msg.what = MSG_SHOW_DOOR_WARN;
		Bundle bundle = new Bundle();
		bundle.putInt("leftFront", leftFront);
		bundle.putInt("rightFront", rightFront);
		bundle.putInt("leftRear", leftRear);
		bundle.putInt("rightRear", rightRear);
		bundle.putInt("trunk", trunk);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public int getCurPage()
	{
		return curPage;
	}

	/**
	 * Example: with curPage 5, setCurPage(7) makes prevPage 5, calls onLeavePage(5) then
	 * onEnterPage(7), and stores 7; a second setCurPage(7) does nothing. Pages not in the switch
	 * below leave lastNaviPage unchanged.
	 */
	public void setCurPage(int curPage)
	{
		if (this.curPage != curPage)
		{
			prevPage = this.curPage;
			AppModel.getInstance().onLeavePage(prevPage);
			AppModel.getInstance().onEnterPage(curPage);
			this.curPage = curPage;
			Log.i("ui", "curPage:" + curPage +"  prePage:"+prevPage);
			// remember the last navigation page
			switch (curPage)
			{
			case PageDefine.PAGE_NAVI_START:
			case PageDefine.PAGE_POI_SEARCH:
			case PageDefine.PAGE_ROUTE_DETAIL:
			case PageDefine.PAGE_ROUTE_PLAN:
			case PageDefine.PAGE_SIMPLE_HUD:
			case PageDefine.PAGE_SIMPLE_NAVI:
			case PageDefine.PAGE_ROUTE_SET_POINT:
				lastNaviPage = curPage;
				break;
			default:
				break;
			}
		}
	}

	public int getLastNaviPage()
	{
		return lastNaviPage;
	}

	public void resetNaviPage()
	{
		lastNaviPage = -1;
	}

	public int getPrevPage()
	{
		return prevPage;
	}

	/**
	 * Overrides prevPage without any AppModel calls; the value decides where jumpToPreviewPage
	 * goes.
	 */
	public void setPrevPage(int prevPage)
	{
		this.prevPage = prevPage;
	}

	@Override
	public void onClick(View v)
	{
		// Every click becomes a ViewEvent with the view's id and 1, sent on through onViewEvent.
		Log.i("ui", "onClick:" + v.getId());

		ViewEvent e = new ViewEvent(v.getId(), 1);
		onViewEvent(e);
	}

	/**
	 * Posts the jump instead of running it, so it can be called from any thread; the jump happens
	 * when the main looper reaches the message.
	 */
	public void jumpPage(int pageId, int requestCode)
	{
		Message msg = new Message();
		msg.what = MSG_JUMP_PAGE;
		Bundle b = new Bundle();
		b.putInt("PageId", pageId);
		b.putInt("RequestCode", requestCode);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public void jumpPage(int targetPage)
	{
		Message msg = new Message();
		msg.what = MSG_JUMP_PAGE;
		Bundle b = new Bundle();
		b.putInt("PageId", targetPage);
		b.putInt("RequestCode", -1);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Returns the same value as getCurPage.
	 */
	public int getCurMyPage()
	{
		return curPage;
	}

	/**
	 * Runs on the UI thread, either from the handler or from a direct caller such as onBackKeyUp.
	 */
	public void jumpPageInUIThread(int targetPage, int requestCode)
	{
		Log.i("ui", "jumpPage:" + targetPage);

		// Pages listed here have their own activity. Any other id is shown either inside the
		// common activity or by starting ObtezoUIActivity.
		switch (targetPage)
		{
		case PageDefine.PAGE_HOME:
		{
			startActivity(MainActivity.class);
			break;
		}
		case PageDefine.PAGE_FAST_DETECT:
		{
			startActivity(FastDetectActivity.class);
			break;
		}
		case PageDefine.PAGE_CAR_ERR_DETECT:
		{
			startActivity(ErrDectectSystemActivity.class);
			break;
		}
		case PageDefine.PAGE_ERR_QUERY:
		{
			startActivity(ErrQueryActivity.class);
			break;
		}
		case PageDefine.PAGE_POI_SEARCH:
		{
			startActivity(PoiSearchActivity.class);
			break;
		}

		case PageDefine.PAGE_NAVI_SELECT:
		{
			startActivity(RoutePlanActivity.class);
			break;
		}
		case PageDefine.PAGE_ROUTE_DETAIL:
		{
			startActivity(RouteDetailActivity.class);
			break;
		}
		case PageDefine.PAGE_SIMPLE_HUD:
		{
			startActivity(SimpleHudActivity.class);
			break;
		}
		case PageDefine.PAGE_SIMPLE_NAVI:
		{
			// This page passes mIsEmulatorNavi as "isemulator". Call setEmulatorNavi before jumping
			// here. Like startActivity, it needs a context and starts with NEW_TASK.
			if (context == null)
				break;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator",mIsEmulatorNavi);
			Intent intent = new Intent(context, SimpleNaviActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
		case PageDefine.PAGE_PHONE_CALL_LOG:
		{
			startActivity(CallLogActivity.class);
			break;
		}
		case PageDefine.PAGE_PHONE_CONTACT:
		{
			startActivity(ContactsActivity.class);
			break;
		}
		default:
		{
			if (isInCommonActivity && mUpdateUIListener != null)
			{
				int layoutId = PageDefine.getLayoutByPageId(targetPage);
				mUpdateUIListener.resetContentView(layoutId);
				// Swapping the layout keeps the current activity and its context.
				break;
			} else
			{
				startActivity(ObtezoUIActivity.class);
				break;
			}
		}
		}
		// Runs after every branch, even when no activity was started because the context was null,
		// so curPage always records the requested page.
		setCurPage(targetPage);
	}

	public void jumpPageInUIThread(int targetPage)
	{
		jumpPageInUIThread(targetPage, -1);
	}

	public void startPOISearchForNavi()
	{
		// Uses the application context with NEW_TASK, so this works without a current activity.
		// The extra requestCode is always 1.
		Intent intent = new Intent(app,PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("requestCode", 1);
		app.startActivity(intent);

	}

	public void setUIListener(IUpdateUI uiListener)
	{
		mUpdateUIListener = uiListener;
	}

	/**
	 * Goes through jumpPage, so the jump is posted. Before any page change prevPage is still 0,
	 * and that id is the one requested.
	 */
	public void jumpToPreviewPage()
	{
		// the route plan goes back to the main page instead
		if(prevPage == PageDefine.PAGE_ROUTE_PLAN)
		{
			this.jumpPage(PageDefine.PAGE_HOME);
		}else{
			this.jumpPage(prevPage);
		}
	
		
	}

	/**
	 * Read only by the PAGE_SIMPLE_NAVI jump and kept until changed, so later navigation jumps
	 * reuse the last value.
	 */
	boolean	mIsEmulatorNavi	= false;

	public void setEmulatorNavi(boolean b)
	{
		mIsEmulatorNavi=b;
	}

	/**
	 * Replaces the context without touching the current page or the listener, unlike
	 * onActivityResume.
	 */
	public void setContext(Context context)
	{
		this.context=context;
		
	}

	/**
	 * Calls jumpPageInUIThread directly, so call it on the UI thread. The navigation settings close
	 * their activity instead of jumping. Any page not listed goes home.
	 */
	public void onBackKeyUp()
	{
		int target =0;
		// Example: back from PAGE_SETTING_NAVI_SPEAKER goes to PAGE_SETTING_NAVI, and a second
		// back there closes the activity; back from PAGE_HUD_SET_SCREEN goes to
		// PAGE_SETTING_GENERAL.
		switch (curPage) {
		case PageDefine.PAGE_CAR_CONDITION:
		case PageDefine.PAGE_CAR_METER:
		case PageDefine.PAGE_ERR_QUERY:
		{
			target = PageDefine.PAGE_HOME;
			break;
		}
		case PageDefine.PAGE_HUD_SET_SCREEN:
		{
			target = PageDefine.PAGE_SETTING_GENERAL;
			break;
		}
		case PageDefine.PAGE_HUD_SET:
		case PageDefine.PAGE_ABOUT:
		case PageDefine.PAGE_CONTACT_US:
			target = PageDefine.PAGE_SETTING_GENERAL;
			break;
		case PageDefine.PAGE_SETTING_NAVI:
			finishActivity();
			return;
		case PageDefine.PAGE_SETTING_NAVI_SPEAKER:
			target = PageDefine.PAGE_SETTING_NAVI;
			break;
		case PageDefine.PAGE_OBD_DISCRIPTION:
		case PageDefine.PAGE_CAR_CONDITION_DETAIL:
		case PageDefine.PAGE_CAR_CONDITION_VIN:
		case PageDefine.PAGE_CAR_ERR_DETECT:
		case PageDefine.PAGE_FAST_DECTECT:
			target = PageDefine.PAGE_CAR_CONDITION;
			break;
		default:
			target = PageDefine.PAGE_HOME;
			break;
		}
		jumpPageInUIThread(target);
	}

	/**
	 * Calls the listener on the calling thread without posting, and does nothing when no listener
	 * is set.
	 */
	public void showAlertDialog(String title, String confirmContent,
			String alertDlgOk, OnMyDlgActionListener listener)
	{
		if (mUpdateUIListener != null)
			mUpdateUIListener.showAlertDialog(title, confirmContent, alertDlgOk,
					listener);

	}

	public void showToast(String content)
	{
		CarModel.getInstance().showToastInUIThread(content);
	}

	/**
	 * Asks the listener to close its activity; onBackKeyUp uses this for PAGE_SETTING_NAVI.
	 */
	public void finishActivity()
	{
		if (mUpdateUIListener != null)
		{
			mUpdateUIListener.finishActivity();
		}
	}

	public void showVoiceDlg()
	{
		// Asked for from the model thread too: the dialog opens on the UI thread.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener is checked when the runnable runs, so a listener set after posting
				// is still used.
				if (mUpdateUIListener != null)
				{
					mUpdateUIListener.showVoiceDlg();
				}
			}
		});
	}

}
