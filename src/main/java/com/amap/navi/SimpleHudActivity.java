/*
 * Shows the AMap HUD view while navigation runs and sends the user back to the plain navigation
 * page when the HUD is dismissed or back is released. onCreate finds the HUD view in the layout
 * and registers this activity as its listener. onResume registers the page with ViewModel and
 * reads the launch extras, and pause and destroy are passed on to the HUD view.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.navi.AMapNavi;

public class SimpleHudActivity extends MyActivity implements AMapHudViewListener {
    private AMapHudView mAmapHudView;
    /**
     * Last value of the activityindex extra, or -1 when it is absent; only 0 has any effect.
     */
    private int code = -1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setMyContentView(R.layout.activity_simple_hud);
        mAmapHudView= (AMapHudView) mViewRoot.findViewById(R.id.hudview);
        mAmapHudView.setHudViewListener(this);

    }

    @Override
    public void onHudViewCancel() {
        ViewModel.getIns().jumpPage(PageDefine.PAGE_SIMPLE_NAVI);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_HUD, this);
        // This runs on every resume against the same launch intent, so each resume whose extra is
        // 0 asks AMapNavi to start emulated navigation again.
        processBundle(this.getIntent().getExtras());
    }

    private void processBundle(Bundle bundle)
    {
        if (bundle!=null)
        {
            code = bundle.getInt("activityindex", -1);
            if (code == 0)
            {
                // 2: emulator navigation
                AMapNavi.getInstance(this).startNavi(2);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAmapHudView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAmapHudView.onDestroy();
    }
}
