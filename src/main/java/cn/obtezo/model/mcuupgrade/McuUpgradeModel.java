/*
 * Drives firmware upgrades of a Bluetooth-connected MCU module. It learns the module's identifier
 * string, firmware version and UUID through a chain of request and reply messages, loads matching
 * system and bootloader hex files from local storage, asks a server for newer ones through
 * MCUFetchHex, and then streams the chosen file to the module frame by frame. Outgoing commands
 * are wrapped by packAndMsg or packAndMsgUseSelectID and sent through BluetoothModel. Every reply
 * enters through onRecvUpgradeMsg, which dispatches on the sub-command byte and ends by calling
 * checkVersion to request whatever is still unknown. Download results come back through the
 * DownloadStatusCallBack methods. Frame transfer runs on one background thread driven by
 * frameIndexNow and frameCountNow, which onRecvUpgradeMsg rewrites whenever the module asks for
 * frames.
 */
package cn.obtezo.model.mcuupgrade;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.EditTextAlertDlg;
import cn.obtezo.widget.MyAlertDialog;

/**
 * mcu 升级相关实现
 *
 */
public class McuUpgradeModel implements DownloadStatusCallBack{

    static final int haveCustomStringVersion = 20160510;    // 定制字符串的版本号
    /**
     * Lazily created by getInstance; the constructor is also public, so a directly constructed
     * object would keep its own separate state.
     */
    private static McuUpgradeModel upgradeModel = null;
    /**
     * Derived from the identifier string in recMCUMagicString; download callbacks match their
     * projectName against these two file names.
     */
    String mcuSystemFileName;
    String mcuBootloaderFileName;
    /**
     * Request flags passed to MCUFetchHex.checkNewFile; like the file names, they stay null until
     * the module reports its identifier string.
     */
    String mcuSystemReqFlag;
    String mcuBootloaderReqFlag;
    /**
     * Eight-character module identifier from a 0x11, 0x21 or 0x29 reply; while null, file reading
     * is skipped and checkVersion keeps sending status requests.
     */
    String magicStringMCUString = null;
    /**
     * Firmware version reported by the module. 0 means not yet known, which makes checkVersion
     * request it and makes isCorrectUpgradeFile fail; -1 stops the UUID request.
     */
    int versionMCU = 0;
    /**
     * Entered in the password dialog, passed to the server check, and appended after a '$' to the
     * version text.
     */
    String upgradePassword = null;
    private String strUpdateContent; // 更新内容
    /**
     * Server-side versions from downloadUpdateContent. While the system value is 0,
     * isCorrectUpgradeFile rejects any local file with a positive version; while the bootloader
     * value is 0, no bootloader file info is sent.
     */
    private int versionServiceSystem = 0;
    private int versionServiceBootloader = 0;
    Context context;
    /**
     * Limits the new-firmware tip to one check per run of the app; the stored preference further
     * limits it to one tip per server version.
     */
    boolean haveShowUpgradeTips = false; // 是否已显示过升级提示
    /**
     * Counts failed upgrade clicks; the tenth one opens the UUID dialog and restarts the count.
     */
    int clickCount = 0;
    // 数据传送部份
    int frameIndexNow = 0; // 当前的帧索引
    /**
     * Frames still to send in the current run. The sender thread decrements it and increments
     * frameIndexNow on each successful frame, so frameIndexNow + frameCountNow stays at the end of
     * the requested range.
     */
    int frameCountNow = 0;
    /**
     * Frame size last requested by the module, which includes the 2-byte sequence header that
     * frameSizeGet subtracts.
     */
    int frameSizeNow = 0;
    /**
     * Set as a side effect of frameSizeGet and used by frameSendDelayGood, so frameSizeGet must
     * run first for the delay to match the frame size.
     */
    int frameSendDelayMul = 1;
    /**
     * Each error call raises this and the same call consumes it, so between calls it is back at 0.
     */
    int frameSendDelayErrorCount = 0;
    public volatile boolean isThreadFrameSendRun = false; // 是否有发送
    private MCUFileRead mcuFileSystemRead;
    private MCUFileRead mcuFileBootloaderRead;
    // 下面显示“正在升级"的变量,用以防止刷新过快
    String strMCUVersionDisplay = null;
    /**
     * Limits the server check to once until the password dialog resets it.
     */
    boolean haveFetchMCUFile = false;
    /**
     * Set by download callbacks and acted on at the start of the next received upgrade message, so
     * the file work happens after the status reply that the callbacks request.
     */
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;
    /**
     * Holds an ordinal of enumUpgradeHexType and selects which file the frame sender reads; it is
     * set by each 0x31 or 0x33 frame request.
     */
    public int enumUpgradeHexTypeWhat;
    /**
     * The last data frame built by packAndMsgUseSelectID, with header and checksum.
     */
    public byte[] lastMsg;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized McuUpgradeModel getInstance() {
        if (upgradeModel == null) {
            upgradeModel = new McuUpgradeModel(ObtezoApplication.getInstance().getApplicationContext());
        }
        return upgradeModel;
    }


    public McuUpgradeModel(Context context) {
        this.context = context;

        // Both readers start empty; readAndFetchMCUUpgradeFile fills them once the identifier
        // string is known.
        mcuFileSystemRead = new MCUFileRead();
        mcuFileBootloaderRead = new MCUFileRead();
    }

    public void showMCUUpgradeTips(String tipString) {//升级提示
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil showDialogUtil = new ShowDialogUtil();
        showDialogUtil.setButtonText(context.getString(R.string.view), context.getString(R.string.ignore));
        showDialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                // Opens the about page, where the version text and the upgrade button are shown.
                ViewModel.getIns().jumpPage(PageDefine.PAGE_ABOUT);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });
        showDialogUtil.showDialog(context.getString(R.string.new_firmware), tipString);
    }

    /**
     * Accepts the local system file only when it is valid for the module's identifier string, its
     * found identifier equals that string, the module version is known, and the file version is
     * above the module version but not above the server version. For example, module 100, file 105
     * and server 105 gives true; with server 103 it gives false.
     */
    private boolean isCorrectUpgradeFile() {
        if (mcuFileSystemRead.isValidFile(magicStringMCUString) == false) {
            return false;
        }
        if (magicStringMCUString != null && magicStringMCUString.equals(mcuFileSystemRead.magicStringFind)) {
            if (versionMCU == 0) {
                return false;
            }
            if (mcuFileSystemRead.version > versionServiceSystem) { // 本地文件不能比服务端版本也高
                return false;
            }
            if (mcuFileSystemRead.version <= versionMCU) {
                return false;
            } else {
                if (haveShowUpgradeTips == false) {
                    // Only these two identifier strings get the tip. The stored server version
                    // prevents showing it again for a version that was already announced.
                    if (magicStringMCUString.equals("HUDANSK0") || magicStringMCUString.equals("HUDA6AS0")) {
                        haveShowUpgradeTips = true;
                        SharedPreferenceUtil sp = new SharedPreferenceUtil(ObtezoApplication.getInstance());
                        int stored = sp.getServiceMCUVersion();
                        if (stored != versionServiceSystem) {
                            sp.setServiceMCUVersion(versionServiceSystem);
                            showMCUUpgradeTips(strUpdateContent);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The system check passes the local file's version so the server can compare against it; the
     * bootloader check always passes 0. Results arrive through the DownloadStatusCallBack methods.
     */
    public void checkUpgradeFile() {
        // 系统文件
        MCUFetchHex mcuFetchHex = new MCUFetchHex();
        mcuFetchHex.checkNewFile(this, upgradePassword, mcuSystemReqFlag, mcuSystemFileName, true, mcuFileSystemRead.version);
        // Bootloader文件
        MCUFetchHex bootloaderFetchHex = new MCUFetchHex();
        bootloaderFetchHex.checkNewFile(this, upgradePassword, mcuBootloaderReqFlag, mcuBootloaderFileName, false, 0);
    }

    private void showUpgradeDialog(String tipString) {
        Log.d("dialog", "showUpgradeDialog");
        MyAlertDialog dialog = new MyAlertDialog(ViewModel.getIns().getCurContext());
        dialog.setTitle(context.getString(R.string.update_firmware));
        dialog.setMessage(tipString);
        dialog.setPositiveButton(context.getString(R.string.update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dialog", "onPositive");
                // Sends the command that puts the module into bootloader mode; the module's later
                // 0x21 or 0x29 reply starts the file-info exchange.
                letMCUGoBootloader();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * 升级密码输入框
     *
     * @param context
     */
    private void upgradePasswordShowEditText (Context context) {
        EditTextAlertDlg editTextDlg = new EditTextAlertDlg(context);
        editTextDlg.setButtonText(context.getString(R.string.ok), context.getString(R.string.cancel));
        editTextDlg.show(context.getString(R.string.input_password), new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String input) {
                Log.i("test","input:" + input);
                // The new password takes effect on the next received upgrade message:
                // needRefetchFile makes onRecvUpgradeMsg refresh the display and query the server
                // again, and the status request here makes the module send such a message.
                upgradePassword = input;
                haveFetchMCUFile = false;
                needRefetchFile = true;
                reqMCUNowStatus();
            }

            @Override
            public void onNegative() {
                Log.i("test","cancel");
            }

            @Override
            public void onDismiss() {
                Log.i("test", "onDismiss");
            }
        });
    }

    private void showUUIDDialog(String uuid) {
        Log.d("dialog", "showUUIDDialog");
        MyAlertDialog dialog = new MyAlertDialog(ViewModel.getIns().getCurContext());
        dialog.setTitle(context.getString(R.string.module_uuid));
        dialog.setMessage(uuid);
        dialog.setPositiveButton(context.getString(R.string.password), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password button opens the password input on the current page's context.
                upgradePasswordShowEditText(ViewModel.getIns().getCurContext());
            }
        });
        dialog.setNegativeButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * With an acceptable file, shows a confirmation that lists the current and new versions and
     * the update notes. Otherwise it counts clicks, and on the tenth it shows the identifier
     * string and UUID; the count is reset even when no UUID is known yet, so nothing is shown in
     * that case.
     */
    public void startUpgrade() {// 此方法是点击Upgrade button 的响应else里弹出密码设置框
        if (isCorrectUpgradeFile()) {
            StringBuilder tipBuilder = new StringBuilder(context.getString(R.string.current));
            tipBuilder.append(String.format("%d", versionMCU)).append("\r\n")
                    .append(context.getString(R.string.new_fw))
                    .append(String.format("%d", mcuFileSystemRead.version))
                    .append("\r\n")
                    .append(strUpdateContent)
                    .append("\r\n\r\n")
                    .append(context.getString(R.string.updating_do_not_leave))
                    .append("\r\n")
                    .append(context.getString(R.string.updating_do_not_leave))
                    .append("\r\n")
                    .append(context.getString(R.string.updating_do_not_leave));
            showUpgradeDialog(tipBuilder.toString());
        } else {
            clickCount++;
            if (clickCount >= 10) {
                clickCount = 0;
                if (CarModel.getInstance().devModule.getMcuUUID() != null) {
                    StringBuilder sb = new StringBuilder("Module:");
                    sb.append(magicStringMCUString).append("\r\n").append(CarModel.getInstance().devModule.getMcuUUID());
                    showUUIDDialog(sb.toString());
                }
            }
        }
    }

    /**
     * Frame layout: 0xFF 0x55, a length byte equal to count + 1, the upgrade message ID, the
     * payload, then a checksum equal to the low 8 bits of the sum of length, ID and payload bytes.
     * The result is count + 5 bytes. The length is one byte, so count must stay below 255 for it
     * to fit.
     */
    private void packAndMsg(byte[] bytes, int count) {
        int i = 0;
        byte[] leSendBytes = new byte[count + 5];
        leSendBytes[i++] = (byte) 0xff;
        leSendBytes[i++] = (byte) 0x55;
        leSendBytes[i++] = (byte) (count + 1);
        leSendBytes[i++] = (byte) ToDeviceCodec.ID_MCU_UPGRADE;
        byte uSum = (byte) (leSendBytes[2] + leSendBytes[3]); // 校验和包含长度和消息ID
        for (int y = 0; y < count; y++) {
            leSendBytes[i++] = bytes[y];
            // The compound assignment narrows back to byte, so the sum wraps modulo 256 and keeps
            // the checksum in one byte.
            uSum += MCUUpgradeCommonFunction.getUnsignedByte(bytes[y]);
        }
        leSendBytes[i++] = (byte) uSum;
        BluetoothModel.getInstance().sendMessage(leSendBytes);
        // The log shows the whole bytes array, not only the first count bytes.
        StringBuilder hexBuilder = new StringBuilder(count);
        for (byte byteChar : bytes)
            hexBuilder.append(String.format("%02X ", byteChar));
        Log.d("mcu_upgrade", "onSend: " + hexBuilder.toString());
    }

    /**
     * Same layout as packAndMsg with a caller-chosen ID. For example, type 0x38 with payload 05 00
     * gives FF 55 03 38 05 00 40, since 3 + 0x38 + 5 + 0 = 0x40.
     */
    private void packAndMsgUseSelectID(byte type, byte[] bytes, int count) {
        int i = 0;
        byte[] leSendBytes = new byte[count + 5];
        leSendBytes[i++] = (byte) 0xff;
        leSendBytes[i++] = (byte) 0x55;
        leSendBytes[i++] = (byte) (count + 1);
        leSendBytes[i++] = type;
        byte uSum = (byte) (leSendBytes[2] + leSendBytes[3]); // 校验和包含长度和消息ID
        for (int y = 0; y < count; y++) {
            leSendBytes[i++] = bytes[y];
            uSum += MCUUpgradeCommonFunction.getUnsignedByte(bytes[y]);
        }
        leSendBytes[i++] = (byte) uSum;
        lastMsg = leSendBytes;
        BluetoothModel.getInstance().sendMessage(leSendBytes);
    }

    /**
     * Sub-command 0x10 with 0x00 asks the module for its status; its reply brings the identifier
     * string that the whole upgrade path depends on.
     */
    private void reqMCUNowStatus() {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0x10;
        bytes[1] = 0x00; // 只是标示一下当前版本
        packAndMsg(bytes, 2);
    }

    private void letMCUGoBootloader() {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0x10;
        bytes[1] = 0x01;
        bytes[2] = 0x00; // 让MCU进入Bootloader升级模式
        packAndMsg(bytes, 3);
    }

    /**
     * Payload is 0x20, the data length as 4 little-endian bytes, the CRC as 4 little-endian bytes,
     * then 0x01. A length of 0x012345 goes out as 45 23 01 00. Nothing is sent when the file is
     * not valid for the current identifier string.
     */
    private void sendUpgradeSystemFileInfo() {
        if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
            byte[] bytes = new byte[10];
            int binDataLength = mcuFileSystemRead.binData.length;
            int binCRC = mcuFileSystemRead.binCRC;
            int index = 0;
            bytes[index++] = 0x20;
            bytes[index++] = (byte) (binDataLength & 0xff);
            bytes[index++] = (byte) ((binDataLength >> 8) & 0xff);
            bytes[index++] = (byte) ((binDataLength >> 16) & 0xff);
            bytes[index++] = (byte) ((binDataLength >> 24) & 0xff);
            bytes[index++] = (byte) (binCRC & 0xff);
            bytes[index++] = (byte) ((binCRC >> 8) & 0xff);
            bytes[index++] = (byte) ((binCRC >> 16) & 0xff);
            bytes[index++] = (byte) ((binCRC >> 24) & 0xff);
            bytes[index++] = 0x01;
            packAndMsg(bytes, 10);
        }
    }

    private void sendUpgradeBootloaderFileInfo() {
        // The bootloader info is only sent when the server reported a bootloader version and the
        // module's version is at least that version.
        if (versionServiceBootloader <= 0
                || versionMCU < versionServiceBootloader) {
            return;
        }
        if (mcuFileBootloaderRead.haveBinData() == false) {
            return;
        }
        // The bootloader file must name the current module as the one it needs; the payload then
        // matches the system one except for the 0x28 lead byte.
        if (magicStringMCUString == null
                || !magicStringMCUString.equals(mcuFileBootloaderRead.magicStringNeed)) {
            return;
        }
        byte[] bytes = new byte[10];
        int binDataLength = mcuFileBootloaderRead.binData.length;
        int binCRC = mcuFileBootloaderRead.binCRC;
        int index = 0;
        bytes[index++] = 0x28;
        bytes[index++] = (byte) (binDataLength & 0xff);
        bytes[index++] = (byte) ((binDataLength >> 8) & 0xff);
        bytes[index++] = (byte) ((binDataLength >> 16) & 0xff);
        bytes[index++] = (byte) ((binDataLength >> 24) & 0xff);
        bytes[index++] = (byte) (binCRC & 0xff);
        bytes[index++] = (byte) ((binCRC >> 8) & 0xff);
        bytes[index++] = (byte) ((binCRC >> 16) & 0xff);
        bytes[index++] = (byte) ((binCRC >> 24) & 0xff);
        bytes[index++] = 0x01;
        packAndMsg(bytes, 10);
    }

    private void frameSizeSet(int frameSize) {
        frameSizeNow = frameSize;
    }

    /**
     * Maps the module's frame size to data bytes per frame, leaving 2 bytes for the sequence
     * number, and picks a delay multiplier. A request of 60 gives 53 bytes and multiplier 3. Below
     * 15 it returns the size minus 2, so 10 gives 8.
     */
    private int frameSizeGet() {
        if (frameSizeNow >= 75) {
            frameSendDelayMul = 4;
            return 73;
        } else if (frameSizeNow >= 55) { // 50+4+1
            frameSendDelayMul = 3;
            return 53;
        } else if (frameSizeNow >= 35) {
            frameSendDelayMul = 2;
            return 33;
        } else if (frameSizeNow >= 15) {
            frameSendDelayMul = 1;
            return 13;
        }
        frameSendDelayMul = 1;
        return frameSizeNow - 2;
    }

    /**
     * Only code 2 forces the error delay of (1 + multiplier) * 33 ms, which is 132 ms for
     * multiplier 3. The other codes take (base + 5) * multiplier, which is 75 ms for base 20 and
     * multiplier 3. The result is then raised to a floor of 600 to 1000 ms when the Bluetooth
     * buffer holds more than 8 to 12 messages.
     */
    private int frameSendDelayGood(int errorCode) {
        int msgSendUpgradeDelayTimeValue = BluetoothModel.getMsgSendUpgradeDelayTime();
        if (0 == errorCode) {
            if (msgSendUpgradeDelayTimeValue > BluetoothModel.getMsgSendUpgradeDelayTime()) {
                msgSendUpgradeDelayTimeValue -= 1;
            }
        } else if (1 == errorCode) {
            // 正常，不调整延时
        } else if (2 == errorCode) {
            if (msgSendUpgradeDelayTimeValue < (1 + frameSendDelayMul) * 33) {
                msgSendUpgradeDelayTimeValue += 10;
            }
            // This increment is consumed by the check right below in the same call, which is what
            // selects the error delay.
            frameSendDelayErrorCount++;
        }
        if (frameSendDelayErrorCount > 0) {
            frameSendDelayErrorCount--;
            msgSendUpgradeDelayTimeValue = (1 + frameSendDelayMul) * 33;
        } else {
            msgSendUpgradeDelayTimeValue += 5;
            msgSendUpgradeDelayTimeValue = msgSendUpgradeDelayTimeValue * frameSendDelayMul;
        }

        // 这里加入检测缓冲区计数的代码
        int btCountDelayValue = 0;
        // A buffer count of 10 gives 800 ms, which overrides a computed 75 ms and slows sending
        // until the Bluetooth queue drains.
        if ( BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 12) {
            btCountDelayValue = 1000;
        } else if ( BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 11) {
            btCountDelayValue = 900;
        } else if ( BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 10) {
            btCountDelayValue = 800;
        } else if ( BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 9) {
            btCountDelayValue = 700;
        } else if ( BluetoothModel.getInstance().btWorkingHandler.msgBuffCount > 8) {
            btCountDelayValue = 600;
        }
        if (btCountDelayValue > msgSendUpgradeDelayTimeValue) {
            msgSendUpgradeDelayTimeValue = btCountDelayValue;
        }
        return msgSendUpgradeDelayTimeValue;
    }

    /**
     * Expects a packed frame with the message ID at index 3 and the first payload byte at index 4;
     * data frames use IDs 0x38 and 0x39. The array must hold at least 5 bytes when the ID is the
     * upgrade ID.
     */
    public boolean isUpgradeFrameData(byte[] bytes) {
        if (0x38 == bytes[3] || 0x39 == bytes[3]) {
            return true;
        }
        if (ToDeviceCodec.ID_MCU_UPGRADE == bytes[3]) {
            if (0x30 == bytes[4]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the selected file has no data, which stops the sender loop. Otherwise it
     * always sends one frame, even an empty one past the end.
     */
    private boolean sendFrameData(int frameSequence, int frameDataSize) {
        // 这里是发送数据

        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            if (mcuFileSystemRead.haveBinData() == false) {
                return false;
            }
        } else {
            if (mcuFileBootloaderRead.haveBinData() == false) {
                return false;
            }
        }
        // 先创建待发送的数据
        int ntFrameSize = 0;
        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            // Bytes left from this frame's offset. With 1000 bytes of data and 53 per frame,
            // sequence 18 leaves 1000 - 954 = 46 bytes, and sequence 19 goes negative.
            ntFrameSize = mcuFileSystemRead.binData.length - (frameSequence * frameDataSize);
        } else {
            ntFrameSize = mcuFileBootloaderRead.binData.length - (frameSequence * frameDataSize);
        }
        // A frame past the end of the file goes out with its sequence and no data.
        if (ntFrameSize <= 0) {
            ntFrameSize = 0;
        }
        if (ntFrameSize > frameDataSize) {
            ntFrameSize = frameDataSize;
        }
        Log.d("mcu_frame", String.format("send %d", frameSequence));
        byte[] bytes = new byte[ntFrameSize + 2];
        int index = 0;
        // The sequence goes out as 16 bits, low byte first, so sequences above 65535 wrap in the
        // header.
        bytes[index++] = (byte) (frameSequence & 0xff);
        bytes[index++] = (byte) ((frameSequence >> 8) & 0xff);
        if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
            // Math.min keeps the source offset inside the array, so a zero-length copy past the
            // end does not throw.
            System.arraycopy(mcuFileSystemRead.binData, Math.min(frameSequence * frameDataSize, mcuFileSystemRead.binData.length),
                    bytes, index, ntFrameSize);
            packAndMsgUseSelectID((byte) 0x38, bytes, bytes.length);
        } else {
            System.arraycopy(mcuFileBootloaderRead.binData, Math.min(frameSequence * frameDataSize, mcuFileBootloaderRead.binData.length),
                    bytes, index, ntFrameSize);
            packAndMsgUseSelectID((byte) 0x39, bytes, bytes.length);
        }
        return true;
    }

    /**
     * A second request while the thread runs only rewrites the shared index and count, and the
     * running loop follows them.
     */
    private void sendFrameDataSeq() {
        if (isThreadFrameSendRun) {
            return;
        }
        {
            // The loop rereads frameIndexNow and frameCountNow on each pass, so a new frame
            // request that resets them redirects this thread instead of needing a second one.
            // 进程执行中: set before the thread starts, so a second request can't start another.
            isThreadFrameSendRun = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (frameCountNow > 0) {
                        // Decremented before sending, so a frame that fails to send still uses up
                        // one of the requested count.
                        frameCountNow--;
                        try {

                            if (sendFrameData(frameIndexNow, frameSizeGet())) {
                                frameIndexNow++;
                                if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
                                    // The total frame count shown is computed from the current
                                    // frame size, so it matches the module's request.
                                    showMCUVersion(true, frameIndexNow,
                                            mcuFileSystemRead.frameCountBinData(frameSizeGet()));
                                } else {
                                    showMCUVersion(true, frameIndexNow,
                                            mcuFileBootloaderRead.frameCountBinData(frameSizeGet()));
                                }

                                // The delay is computed after frameSizeGet has set the multiplier
                                // for this frame size.
                                Thread.sleep(frameSendDelayGood(0));
                            } else {
                                break;
                            }
                        } catch (InterruptedException ex) {

                        }
                    }
                    // Cleared when the count runs out or a send fails, so the next frame request
                    // starts a new thread.
                    isThreadFrameSendRun = false;
                }
            }, "sendFrameData").start();
        }
    }

    /**
     * Sub-command 0x14 asks for the module UUID, and the reply arrives as 0x15; 0x12 below asks
     * for the version, and the reply arrives as 0x13.
     */
    public void reqMCUUUID() {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) 0x14;
        packAndMsg(bytes, 1);
    }

    public void reqMCUVersion() {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) 0x12;
        packAndMsg(bytes, 1);
    }

    private void showMCUVersion(boolean frameTranDisplay, int frameTranIndex,
                                int frameTranCount) {
        // Once every frame has been sent, the normal version text is shown; after a system file
        // the file's version is taken as the MCU's new version.
        if ((frameTranCount > 0) && (frameTranIndex >= frameTranCount)) {
            if (enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal() == enumUpgradeHexTypeWhat) {
                recMCUVersion(mcuFileSystemRead.version);
            }
            frameTranDisplay = false;
        }

        // The header depends on whether the local file would be accepted as an upgrade, so this
        // text changes as soon as a valid newer file is read.
        StringBuilder sbStringBuilder = null;
        if (isCorrectUpgradeFile()) {
            sbStringBuilder = new StringBuilder(context.getString(R.string.new_firmware_available));
            sbStringBuilder.append(String.format("%d", mcuFileSystemRead.version)).append("\r\n" + context.getString(R.string.current));
        } else {
            sbStringBuilder = new StringBuilder(context.getString(R.string.firmware_version));
        }
        if (frameTranDisplay) {
            // During transfer it shows "Finish!" from the second-to-last frame on; otherwise it
            // shows progress such as "120/300@75ms@3" (frames, delay, buffer count), with "BL "
            // before it for a bootloader file.
            if (frameTranIndex >= (frameTranCount - 1)) {
                sbStringBuilder.append(String.format("Finish!"));
            } else {
                if (enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal() == enumUpgradeHexTypeWhat) {
                    sbStringBuilder.append(String.format("BL "));
                }
                sbStringBuilder.append(String.format("%d/%d@%dms@%d", frameTranIndex, frameTranCount,
                        frameSendDelayGood(99), BluetoothModel.getInstance().btWorkingHandler.msgBuffCount));
            }
        } else {
            boolean bAgency;
            // When an agency code is set it is shown before the version, for example "A12:105".
            if(AppModel.getInstance().getAgencyCode() == null || AppModel.getInstance().getAgencyCode().length()<=0)
                bAgency = false;
            else
                bAgency = true;
            if(bAgency){
                sbStringBuilder.append(AppModel.getInstance().getAgencyCode());
                sbStringBuilder.append(":");
            }
            sbStringBuilder.append(String.format("%d", versionMCU));
        }

        if (upgradePassword != null && upgradePassword.length() > 0) {
            sbStringBuilder.append(String.format("$%s", upgradePassword));
        }
        Log.i("device","mcu v:"+sbStringBuilder.toString());
        // 若版本号显示与原先存储的版本号一致打断这里的显示
        if (strMCUVersionDisplay == null || !strMCUVersionDisplay.equals(sbStringBuilder.toString())) {
            ViewModel.getIns().setViewProperty(R.id.mcu_version,sbStringBuilder.toString());
            ViewModel.getIns().refreshView(R.id.mcu_version);
        }
    }

    /**
     * Does nothing until the identifier string is known, since file names are derived from it.
     * forceRead rereads both files regardless of their state; fetch asks the server once until
     * haveFetchMCUFile is reset.
     */
    public void readAndFetchMCUUpgradeFile(boolean forceRead, boolean fetch) {
        if (magicStringMCUString == null) {
            return;
        }

        if (forceRead || mcuFileSystemRead.isValidFile(magicStringMCUString) == false) {
            mcuFileSystemRead.readHexFile(mcuSystemFileName, magicStringMCUString, true);
            if (mcuFileSystemRead.isValidFile(magicStringMCUString)) {
                showMCUVersion(false, 0, 0); // 本地文件有效要立即刷新一下显示
            }
        }
        if (forceRead || mcuFileBootloaderRead.haveBinData() == false) {
            mcuFileBootloaderRead.readHexFile(mcuBootloaderFileName, magicStringMCUString, false);
        }
        if (fetch && !haveFetchMCUFile) {
            haveFetchMCUFile = true;
            checkUpgradeFile();
        }
    }

    /**
     * Only a changed identifier string rebuilds names and reloads. For example, "XYZ00001" gives
     * mcu_XYZ00001.hex, mcu_XYZ00001_Bootloader.hex and the flags mcu_XYZ00001 and
     * mcu_XYZ00001_Bootloader.
     */
    private void recMCUMagicString(String magicstring) {
        if (magicStringMCUString == null || magicStringMCUString.equals(magicstring) == false) {
            magicStringMCUString = magicstring;
            AppModel.getInstance().setModuleCode(magicStringMCUString);
            mcuSystemFileName = String.format("mcu_%s.hex", magicstring);
            mcuBootloaderFileName = String.format("mcu_%s_Bootloader.hex", magicstring);
            mcuSystemReqFlag = String.format("mcu_%s", magicstring);
            mcuBootloaderReqFlag = String.format("mcu_%s_Bootloader", magicstring);
            readAndFetchMCUUpgradeFile(false, true);
            showMCUVersion(false, 0, 0);
        }
    }

    /**
     * Called both for module replies and, after a complete system transfer, with the file's
     * version. A repeated value changes nothing, and only positive versions are passed on to
     * AppModel.
     */
    private void recMCUVersion(int vesionmcu) {
        if (versionMCU != vesionmcu) {
            versionMCU = vesionmcu;
            readAndFetchMCUUpgradeFile(false, true); // 版本号有变化要重新读一次文件（因为版本号变了，有可能文件有效性就变），如果文件有效就要显示项目号（因为文件号跟MCU版本号不一样）
            showMCUVersion(false, 0, 0);

            if (versionMCU > 0 && versionMCU != -1) {
                AppModel.getInstance().setModuleVersion(versionMCU);
            }
        }
    }

    /**
     * Each call requests the first unknown item in order: status until the identifier string is
     * known, then the version while it is 0, then the UUID unless the version is -1. Once all are
     * known, nothing is sent.
     */
    public void checkVersion() {
        if (magicStringMCUString == null) {
            reqMCUNowStatus();
        } else {
            if (versionMCU == 0) {
                reqMCUVersion();//请求模块版本号
            } else {
                // 获取模块uuid
                if (versionMCU != -1
                        && CarModel.getInstance().devModule.getMcuUUID() == null) {
                    reqMCUUUID();
                }
            }
        }
    }

    /**
     * Here the message ID sits at index 0 and the sub-command at index 1. size is checked against
     * each case's minimum, but the UUID case reads to the end of the array. The return value is
     * always 0.
     */
    public int onRecvUpgradeMsg(byte[] bytes, int size) {
        if (size < 2) {
            return 0;
        }
        // Pending work from download callbacks runs here, before any dispatch, on every message of
        // at least 2 bytes.
        if (needReloadFile) {//需要重新读取文件
            needReloadFile = false;//强制重新
            readAndFetchMCUUpgradeFile(true, false);
        }
        if (needRefetchFile) {
            needRefetchFile = false;
            showMCUVersion(false, 0, 0);
            readAndFetchMCUUpgradeFile(false, true);
        }
        if (ToDeviceCodec.ID_MCU_UPGRADE == bytes[0]) {
            switch (bytes[1]) {
                case 0x11:// 用于标示设备
                    if (size >= 11) {
                        byte[] devName = new byte[8];
                        System.arraycopy(bytes, 3, devName, 0, 8);
                        // The 8 identifier bytes start at index 3 in this reply, which is why it
                        // needs 11 bytes; the string uses the platform default charset.
                        recMCUMagicString(new String(devName));
                    }
                    break;
                case 0x13:
                    if (size >= 10) {
                        byte[] devName = new byte[8];
                        System.arraycopy(bytes, 2, devName, 0, 8);
                        // The version reply carries 8 bytes from index 2, which are converted into
                        // a single version number.
                        int value = MCUUpgradeCommonFunction.transVersionToInt(devName);
                        recMCUVersion(value);
                    }
                    break;
                case 0x15:// 得到uuid
                    StringBuilder uuidBuilder = new StringBuilder();
                    for (int index = 2; index < bytes.length; index++) {
                        // Each byte becomes two lowercase hex digits, so 0xAB 0x01 gives "ab01".
                        uuidBuilder.append(String.format("%02x", bytes[index]));
                    }
                    CarModel.getInstance().devModule.setMcuUUID(uuidBuilder.toString());
                    break;
                case 0x29:
                case 0x21:
                    if (size >= 10) {
                        byte[] devName = new byte[8];
                        System.arraycopy(bytes, 2, devName, 0, 8);
                        // The identifier string is refreshed first, so the file info checks its
                        // matching file.
                        recMCUMagicString(new String(devName));
                        if (0x29 == bytes[1]) {
                            sendUpgradeBootloaderFileInfo();
                        } else {
                            sendUpgradeSystemFileInfo();
                        }
                    }
                    break;
                case 0x31:
                case 0x33:
                    if (size >= 9) {
                        if (0x31 == bytes[1]) {
                            enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeSystem.ordinal();
                        } else {
                            enumUpgradeHexTypeWhat = enumUpgradeHexType.enumUpgradeHexTypeBootloader.ordinal();
                        }
                        // Request fields: sequence at 2-3, frame size at 4-5, mode at 6, count at
                        // 7-8, all little-endian. For example, 0A 00 3C 00 mode 05 00 means start
                        // at 10 with 60-byte frames (53 data bytes) for 5 frames.
                        int frameSequence = MCUUpgradeCommonFunction.getUnsignedByte(bytes[2])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[3]) << 8);
                        int frameDataSize = MCUUpgradeCommonFunction.getUnsignedByte(bytes[4])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[5]) << 8);
                        int reqMode = MCUUpgradeCommonFunction.getUnsignedByte(bytes[6]);
                        int reqDataCount = MCUUpgradeCommonFunction.getUnsignedByte(bytes[7])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[8]) << 8);
                        frameSizeSet(frameDataSize);
                        if (reqMode == enumFrameReqMode.enumFrameReqModeLost.ordinal()) {
                            Log.d("mcu_frame", String.format("rec lost %d", frameSequence));
                            frameSendDelayGood(2);
                            // A lost-frame request resends from the reported sequence after the
                            // error delay.
                            frameCountNow = reqDataCount;
                            frameIndexNow = frameSequence;
                        } else if (reqMode == enumFrameReqMode.enumFrameReqModeNormal.ordinal()) {
                            Log.d("mcu_frame", String.format("rec normal %d", frameSequence));
                            // The index plus count equals the end of the previous run, so a normal
                            // request starting anywhere else means frames were skipped or
                            // repeated.
                            if ((frameIndexNow + frameCountNow) != frameSequence) {
                                frameSendDelayGood(2); // 帧序号不连续，按出错调整延时
                            } else {
                                frameSendDelayGood(1); // 发这个不会悲观修改延时

                            }
                            frameCountNow = reqDataCount;
                            frameIndexNow = frameSequence;
                        }
                        // Starts the sender, or lets the running one continue with the new index
                        // and count.
                        sendFrameDataSeq();
                    }
                    break;
            }
        }
        // Every received message, whatever its content, leads to the next identity request.
        checkVersion();
        return 0;
    }

    @Override
    public void downloadUpdateContent(String projectName, String updateContent,int serviceVersion) {
        // projectName is matched against the derived file names; the update notes are kept only
        // for the system file.
        if (projectName.equals(mcuSystemFileName)) {
            strUpdateContent = updateContent;
            versionServiceSystem = serviceVersion;
        } else if (projectName.equals(mcuBootloaderFileName)) {
            versionServiceBootloader = serviceVersion;
        }
    }

    @Override
    public void downloadServiceFileInfo(String projectName, String fileName,String checkFileMd5, int newVersionCode) {
        // Both file kinds start the same download, and other project names are ignored.
        if (projectName.equals(mcuSystemFileName)) {
            // 准备下载文件
            MCUFetchHex mcuFetchHex = new MCUFetchHex();
            mcuFetchHex.downloadFile(this, fileName, checkFileMd5, projectName);
        } else if (projectName.equals(mcuBootloaderFileName)) {
            MCUFetchHex mcuFetchHex = new MCUFetchHex();
            mcuFetchHex.downloadFile(this, fileName, checkFileMd5, projectName);
        }
    }

    @Override
    public void downloadLocalIsNew(String projectName) {
        showMCUVersion(false, 0, 0); // 强制显示版本号啊
    }

    @Override
    public void downloadReloadFile(String projectName) {
        // The forced reread happens in onRecvUpgradeMsg once the status reply to this request
        // arrives.
        needReloadFile = true;
        reqMCUNowStatus();
    }
}
