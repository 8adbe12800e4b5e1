/*
 * A dialog with a ten-digit keypad that collects a six-digit code and shows each entered digit as
 * an asterisk in one of six slots. Typing the sixth digit sends a ViewEvent carrying the code to
 * ViewModel, clears the entry and dismisses the dialog. Delete removes the last digit, and cancel
 * dismisses the dialog without sending anything.
 */
package cn.obtezo.carassist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class PasswordPannel extends Dialog implements View.OnClickListener{
    /**
     * Digits entered so far; onClkNum keeps its length between 0 and 6.
     */
    String mPassword = "";
    /**
     * Filled in onCreate; refreshPswView relies on all six being set.
     */
    TextView vPassword[] = new TextView[6];
    // 根布局
    ViewGroup mViewRoot;
    Context context;

    public PasswordPannel(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_password_dialog, null);
        this.setContentView(mViewRoot);

        vPassword[0] = (TextView) mViewRoot.findViewById(R.id.psw1);
        vPassword[1] = (TextView) mViewRoot.findViewById(R.id.psw2);
        vPassword[2] = (TextView) mViewRoot.findViewById(R.id.psw3);
        vPassword[3] = (TextView) mViewRoot.findViewById(R.id.psw4);
        vPassword[4] = (TextView) mViewRoot.findViewById(R.id.psw5);
        vPassword[5] = (TextView) mViewRoot.findViewById(R.id.psw6);

        mViewRoot.findViewById(R.id.btn_0).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_1).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_2).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_3).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_4).setOnClickListener(this);

        mViewRoot.findViewById(R.id.btn_5).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_6).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_7).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_8).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_9).setOnClickListener(this);

        mViewRoot.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mViewRoot.findViewById(R.id.btn_del).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit button forwards its digit as a string; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_0:
                onClkNum("0");
                break;
            case R.id.btn_1:
                onClkNum("1");
                break;
            case R.id.btn_2:
                onClkNum("2");
                break;
            case R.id.btn_3:
                onClkNum("3");
                break;
            case R.id.btn_4:
                onClkNum("4");
                break;

            case R.id.btn_5:
                onClkNum("5");
                break;
            case R.id.btn_6:
                onClkNum("6");
                break;
            case R.id.btn_7:
                onClkNum("7");
                break;
            case R.id.btn_8:
                onClkNum("8");
                break;
            case R.id.btn_9:
                onClkNum("9");
                break;

            // Cancel leaves mPassword as it is, so digits typed so far are still held by this
            // instance.
            case R.id.btn_cancel:
                this.dismiss();
                break;

            case R.id.btn_del:
                // Delete does nothing when the entry is empty; for example "123" becomes "12" and
                // two slots show asterisks.
                if (mPassword.length() > 0) {
                    mPassword = mPassword.substring(0, mPassword.length()-1);
                    refreshPswView(mPassword.length());
                }
                break;
        }
    }

    private void onClkNum(String num) {
        // Extra digits beyond six are ignored.
        if (mPassword.length() >= 6) {
            return;
        }
        mPassword += num;
        refreshPswView(mPassword.length());
        if (mPassword.length() == 6) {
            // The receiver identifies this event by the layout id together with code 1. For
            // example, after "12345", pressing 9 sends "123459".
            ViewEvent event = new ViewEvent(R.layout.layout_password_dialog, 1);
            event.setString(mPassword);
            ViewModel.getIns().onViewEvent(event);

            // The entry is cleared and the slots blanked before dismissing, so the next input
            // starts empty.
            mPassword = "";
            refreshPswView(mPassword.length());
            this.dismiss();
        }
    }

    /**
     * The first number slots show "*" and the rest are blanked, so the number must be 0 to 6.
     */
    private void refreshPswView(int number) {
        for (int i = 0; i < 6; i++) {
            if (i < number) {
                vPassword[i].setText("*");
            } else {
                vPassword[i].setText("");
            }
        }
    }

    public void setControlHint(String hint) {

    }
}
