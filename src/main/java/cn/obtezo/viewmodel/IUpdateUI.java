/*
 * Callbacks letting screen logic drive its host: refresh from a Bundle, swap layout, close, show
 * warnings and dialogs.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;

public interface IUpdateUI
{
    void updateUI(Bundle params);
    void resetContentView(int id);
    void finishActivity();
    void showDoorWarn(int[] doors);
    void showVoiceDlg();
    void showAlertDialog(String title, String content, String ok, OnMyDlgActionListener listener);
}
