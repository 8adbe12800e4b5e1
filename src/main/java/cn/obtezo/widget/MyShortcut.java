/*
 * One launcher slot built in code: a vertical box with a 56 dp icon over white text fills the
 * frame, and a delete badge sits hidden in the top end corner. Callers set the AppInfo and the
 * delete mode, then call refresh, which is where the views take on the new content. refresh
 * chooses the icon and label by appFlag and shows the badge only in delete mode, and only for
 * slots that hold an app.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.utils.AppInfoUtil;

/**
 * One home-screen slot: an icon over a name, drawn from its AppInfo by appFlag, with a delete
 * badge in delete mode.
 */
public class MyShortcut extends FrameLayout {
	Context mContext;
	AppInfo mAppInfo;
	TextView mTextView;
	ImageView mImgView;
	ImageView mDeleteBadge;
	boolean mDeleteMode = false;

	public MyShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		mImgView = new ImageView(context);
		// Converts 56 dp to pixels; at a density of 2.0 the icon is 112 px square.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		box.addView(mImgView, new LinearLayout.LayoutParams(size, size));
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setGravity(Gravity.CENTER);
		box.addView(mTextView);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mDeleteBadge = new ImageView(context);
		mDeleteBadge.setImageResource(R.drawable.ic_delete_badge);
		mDeleteBadge.setVisibility(View.GONE);
		addView(mDeleteBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public void setAppInfo(AppInfo info) {
		mAppInfo = info;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	/**
	 * Only stores the flag; the badge follows on the next refresh.
	 */
	public void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
	}

	public boolean isDeleteMode() {
		return mDeleteMode;
	}

	public void refresh() {
		boolean deletable = false;
		// No info or flag 0 means an empty slot: icon and text are cleared and there is nothing to
		// delete.
		if (mAppInfo == null || mAppInfo.appFlag == 0) {
			mImgView.setImageDrawable(null);
			mTextView.setText("");
		} else if (mAppInfo.appFlag == 1) {
			mImgView.setImageResource(AppInfoUtil.getAppIconRes(mAppInfo.appName));
			mTextView.setText(AppInfoUtil.getAppName(mContext, mAppInfo.appName));
			deletable = true;
		} else if (mAppInfo.appFlag == 3) {
			mImgView.setImageResource(R.drawable.ic_add_app);
			mTextView.setText(R.string.add_app);
		} else {
			mImgView.setImageDrawable(mAppInfo.appIcon);
			mTextView.setText(mAppInfo.appName);
			deletable = true;
		}
		// The badge needs both conditions, so an add slot stays without a badge even in delete
		// mode.
		mDeleteBadge.setVisibility(mDeleteMode && deletable ? View.VISIBLE : View.GONE);
	}
}
