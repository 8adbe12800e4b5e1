/*
 * Shows dialogs when asked with a view or layout id: a single-choice dialog for the navigation
 * day/night mode, and a password panel. The chosen mode is stored in AppModel, and its label is
 * pushed to the ViewModel.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class DialogView {

    Context context = null;
    PasswordPannel passwordPannel = null;

    public DialogView(Context context) {
        this.context = context;
    }

    /**
     * Returns true only for the day/night mode id. The password layout id opens its panel but
     * still returns false, as does any other id.
     */
    boolean handleView(int view) {
        switch (view) {
            case R.id.navi_set_day_night_mode:
                showDayNightMode();
                return true;
            case R.layout.layout_password_dialog:
                showPasswordPannel();
                return false;
        }
        return false;
    }

    private void showDayNightMode() {
        int mode = AppModel.getInstance().getDayNightMode();
        // The stored mode is used as the index of the preselected item among the three choices.
        new AlertDialog.Builder(context)
                .setTitle("导航模式选择")
                .setIcon(null)
                .setSingleChoiceItems(new String[]{"自动模式", "日间模式", "夜间模式"}, mode,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppModel.getInstance().setDayNightMode(which);
                                refreshDayNightMode(which);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
    }

    private void refreshDayNightMode(int mode) {
        Resources res = context.getResources();
        String[] modes = new String[]{
                res.getString(R.string.auto_mode),
                res.getString(R.string.day_mode),
                res.getString(R.string.night_mode)
        };
        // Guards the array index; the three-item dialog only reports 0 to 2.
        if (mode < 3){
            ViewModel.getIns().setViewProperty(R.id.navi_set_day_night_mode_value, modes[mode]);
        }
    }

    void showPasswordPannel() {
        // Built once with the CustomDialog style and reused on later calls.
        if (passwordPannel == null) {
            passwordPannel = new PasswordPannel(context, R.style.CustomDialog);
        }
        passwordPannel.show();
    }
}
