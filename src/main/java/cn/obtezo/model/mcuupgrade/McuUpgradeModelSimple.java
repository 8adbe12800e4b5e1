/*
 * Drives a firmware upgrade of a Bluetooth-connected MCU module from the phone, as the host side
 * of a framed request/response protocol. Incoming frames reach onRecvUpgradeMsg, which dispatches
 * on a sub-command byte. Each message that passes its size check ends in checkVersion, which moves
 * a handshake forward one request at a time: module magic string, then version, then UUID. Once
 * magic string and version are both known, readAndFetchMCUUpgradeFile loads the matching package
 * from app storage, announces its size, MD5 and version to the MCU, and asks MCUFetchHex for a
 * remote file. The MCU then pulls the package in chunks, while the download callbacks set flags
 * that the next incoming message acts on and status text goes out through ViewModel.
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
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.EditTextAlertDlg;
import cn.obtezo.widget.MyAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Holds all upgrade state in instance fields shared by the Bluetooth receive path, the download
 * callbacks and the dialog listeners; callers normally reach it through getInstance.
 */
public class McuUpgradeModelSimple implements DownloadStatusCallBack {
    Context context = null;
    /**
     * Module identifier reported by the MCU; null until the first 0x11 or 0x21 reply, and while
     * null checkVersion keeps asking for it.
     */
    String magicStringMCUString = null;
    /**
     * Whole package file as read from storage; pakMagicString records which module it was read
     * for, so a module change forces a reload.
     */
    byte[] pakData = null;
    String pakMD5 = null;
    String pakMagicString = null;
    /**
     * Zero means not yet known. reqMCUStartUpgrade(true) resets it to zero, so checkVersion asks
     * for the version again after an upgrade starts.
     */
    int versionMCU = 0;
    /**
     * Little-endian 32-bit value taken from bytes 8 to 11 of the package file.
     */
    int versionFile = 0;// version in target file.
    int versionService = 0;
    String upgradePassword = null;
    /**
     * Seconds, as last reported by the MCU in a 0x23 message.
     */
    int upgradeRemainTime = 0;
    /**
     * Version the MCU reports as staged by a 0x31 message; only kept when it is newer than
     * versionMCU, and while non-zero the UI offers the upgrade.
     */
    int readyForUpgradeVersion = 0;
    String strMCUVersionDisplay = null;
    /**
     * Makes the remote check run at most once; only a password entry clears it again.
     */
    boolean haveFetchMCUFile = false;
    private String strUpdateContent;
    private static McuUpgradeModelSimple upgradeModelSimple;
    /**
     * Set by download callbacks and consumed at the start of the next onRecvUpgradeMsg call, so
     * file reloads and refetches run on the receive path rather than in the callback.
     */
    private boolean needReloadFile = false;
    private boolean needRefetchFile = false;

    /**
     * 构造函数
     */
    public McuUpgradeModelSimple(Context context) {
        this.context = context;
    }

    /**
     * Lazily builds the single instance with the application context, so the stored context is not
     * tied to an activity; synchronized so concurrent first calls share one instance.
     */
    public static synchronized McuUpgradeModelSimple getInstance() {
        if (upgradeModelSimple == null) {
            upgradeModelSimple = new McuUpgradeModelSimple(ObtezoApplication.getInstance()
                    .getApplicationContext());
        }
        return upgradeModelSimple;
    }

    /**
     * For a magic string "ABCDEFGH" this yields "mcu_ABCDEFGH.pak", the name used both for the
     * local file and for the download target.
     */
    private String genFileNameByMagicString(String str) {
        return String.format("mcu_%s.pak", str);
    }

    private String genreqFlagByMagicString(String str) {
        return String.format("mcu_%s", str);
    }

    /**
     * Passes the request flag "mcu_<magic>", the file name, the optional password and the current
     * file version to MCUFetchHex; results come back through the DownloadStatusCallBack methods
     * below.
     */
    public void checkUpgradeFile(String str) {
        MCUFetchHex mcuFetchHex = new MCUFetchHex();
        mcuFetchHex.checkNewFile(this, upgradePassword, genreqFlagByMagicString(str),
                genFileNameByMagicString(str), true, versionFile);
    }

    /**
     * Builds the one-line firmware status text: the MCU version, then either a staged-upgrade note
     * or transfer progress plus the status word chosen by uprading (0 adds no status line).
     */
    private void showMCUVersion(boolean bShowFileDownloadProgress, int fileProgressCurrent,
                                int uprading) {
        StringBuilder strMCUVerion = new StringBuilder(context.getString(R.string.firmware_version));
        if (versionMCU > 0) {
            strMCUVerion.append(String.format("%d", versionMCU));
        }
        boolean appendUpgradePrompt = true;
        // Loop runs exactly once; it serves as a block that break can leave early, so a staged
        // upgrade hides the progress and status parts.
        while (appendUpgradePrompt) {
            if (readyForUpgradeVersion > 0) {
                strMCUVerion.append(context.getString(R.string.new_firmware_ready) + ":" + readyForUpgradeVersion);
                // While an upgrade is staged, every redraw also sends reqMCUStartUpgrade(false) to
                // the MCU.
                reqMCUStartUpgrade(false);
                break;
            }
            if (bShowFileDownloadProgress && pakData != null && pakData.length > 0) {
                strMCUVerion.append("。breakpoint resume。");
                // Progress is shown in 4096-byte blocks: offset 10000 in a 65536-byte file prints
                // "2.1808/16", meaning block 2, byte 1808 in it, of 16 whole blocks.
                strMCUVerion.append(String.format("\r\n  %d.%d/%d。", fileProgressCurrent / 4096, fileProgressCurrent % 4096,
                        (int) pakData.length / 4096));
                if (upgradeRemainTime > 0) {
                    // 3725 s prints "1hour2min", 125 s prints "2min" and 45 s prints "45sec";
                    // seconds are dropped once the time reaches a minute.
                    if (upgradeRemainTime >= 3600) {
                        strMCUVerion.append(String.format("time：%dhour%dmin。", upgradeRemainTime / 3600,
                                (int) (upgradeRemainTime % 3600) / 60));
                    } else if (upgradeRemainTime >= 60) {
                        strMCUVerion.append(String.format("time：%dmin。", (int) (upgradeRemainTime % 3600) / 60));
                    } else {
                        strMCUVerion.append(String.format("time：%dsec。", (int) upgradeRemainTime % 60));
                    }
                }
            }

            if (uprading > 0) {
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal()) {
                    strMCUVerion.append("\r\n  Request");
                }
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal()) {
                    strMCUVerion.append("\r\n  Response");
                }
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal()) {
                    strMCUVerion.append("\r\n  Refetch");
                }
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal()) {
                    strMCUVerion.append("\r\n  Download");
                }
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal()) {
                    strMCUVerion.append("\r\n  Reload");
                }
                if (uprading == enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal()) {
                    strMCUVerion.append("\r\n  Finish");
                }
            }
            appendUpgradePrompt = false;
        }

        // Pushes to the view only when the text differs from strMCUVersionDisplay or that field is
        // null.
        if (strMCUVersionDisplay == null || !strMCUVersionDisplay.equals(strMCUVerion.toString())) {
            ViewModel.getIns().setViewProperty(R.id.mcu_version, strMCUVerion.toString());
            ViewModel.getIns().refreshView(R.id.mcu_version);
        }
    }

    /**
     * 读取本地升级文件，必要时请求远端文件
     *
     * @param force           强制重载文件
     * @param get_remote_file 是否获取远端文件
     */
    public void readAndFetchMCUUpgradeFile(boolean force, boolean get_remote_file) {
        // Both the module identity and its version are needed: the identity picks the file, and
        // the version decides in sendFileInfo whether the file may be offered.
        if (magicStringMCUString == null) {
            return;
        }
        if (versionMCU == 0) {
            return;
        }
        boolean reload = force;
        // With no data loaded yet, or data of another module, the file is read even when force is
        // false.
        if (pakData == null || !magicStringMCUString.equals(pakMagicString)) {
            reload = true;
        }
        if (reload) {
            try {
                File pakFile = new File(context.getFilesDir(),
                        genFileNameByMagicString(magicStringMCUString));
                // The size comes from available(), and the read is a single call; a file too short
                // to hold bytes 8 to 11 throws inside the try and is only printed.
                if (pakFile.isFile()) {
                    FileInputStream fInputStream = new FileInputStream(pakFile);
                    int filesize = fInputStream.available();
                    if (filesize > 0) {
                        byte[] tempBytes = new byte[filesize];
                        fInputStream.read(tempBytes);
                        pakData = tempBytes;
                        pakMagicString = magicStringMCUString;
                        versionFile = MCUUpgradeCommonFunction.getUnsignedByte(pakData[8])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[9]) << 8)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[10]) << 16)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(pakData[11]) << 24);

                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(pakData);
                        // BigInteger drops leading zero digits, so a digest starting with 0x0a
                        // gives 31 hex characters and the loop pads it back to 32.
                        pakMD5 = new BigInteger(1, md.digest()).toString(16);
                        while (pakMD5.length() < 32) {
                            pakMD5 = "0" + pakMD5;
                        }
                        // Announces the freshly read file to the MCU at once; sendFileInfo still
                        // drops the message if the file is older than the MCU firmware.
                        sendFileInfo((int) pakData.length, pakMD5);
                    }
                    fInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is set before the request so repeated version or magic-string messages do not
        // start more remote checks.
        if (get_remote_file && !haveFetchMCUFile) {
            haveFetchMCUFile = true;
            showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeRequest.ordinal());
            checkUpgradeFile(magicStringMCUString);
        }
    }

    /**
     * 接收MagicString信息
     *
     * @param localMagicString MCU 返回的 Magic string
     */

    private void recMCUMagicString(String localMagicString) {
        // Only a changed identity triggers work. The first one usually arrives while versionMCU is
        // still 0, so the load is deferred until recMCUVersion calls readAndFetchMCUUpgradeFile.
        if (magicStringMCUString == null || !magicStringMCUString.equals(localMagicString)) {
            magicStringMCUString = localMagicString;
            AppModel.getInstance().setModuleCode(magicStringMCUString);
            readAndFetchMCUUpgradeFile(false, true);
        }
    }

    /**
     * 接收MCU版本信息
     *
     * @param version 版本信息
     */
    private void recMCUVersion(int version) {
        if (versionMCU != version) {
            versionMCU = version;
            readAndFetchMCUUpgradeFile(false, true);
            showMCUVersion(false, 0, 0);
            // 0xFFFFFFFF is -1 as a Java int; only positive versions are published to AppModel as
            // the module version.
            if (versionMCU > 0 && versionMCU != 0xFFFFFFFF) {
                AppModel.getInstance().setModuleVersion(versionMCU);
            }
        }
    }

    /**
     * Frames a payload as FF 55, length (payload + 1), ID_MCU_SIMPLE_UPGRADE, payload, checksum.
     * The checksum is the low byte of the sum of frame bytes from the length byte through the last
     * payload byte; for payload {0x12} it is (0x02 + ID + 0x12) & 0xFF in a 6-byte frame.
     */
    private void packAndMsg(byte[] bytes, int length) {
        byte[] singleTotleBytes = new byte[length + 5];
        int checksum = 0;
        singleTotleBytes[0] = (byte) 0xff;
        singleTotleBytes[1] = 0x55;
        // Length is a single byte, so payloads may not exceed 254 bytes; the largest used here is
        // 205.
        singleTotleBytes[2] = (byte) (length + 1);// 长度
        singleTotleBytes[3] = ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE;
        System.arraycopy(bytes, 0, singleTotleBytes, 4, length);//数据复制给组包数组
        for (int i = 2; i < 4 + length; i++) {
            checksum += singleTotleBytes[i] & 0xFF;
        }

        singleTotleBytes[4 + length] = (byte) (checksum & 0xFF); //和校验
        BluetoothModel.getInstance().sendMessage(singleTotleBytes);

        StringBuilder stringBuilder = new StringBuilder(length);
        // The log prints the whole array passed in, not just the first length bytes that are sent.
        for (byte byteChar : bytes) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Log.d("mcu_upgrade", "onSend: " + stringBuilder.toString());
    }

    /**
     * Each request below is a one- or two-byte payload whose first byte is the sub-command; the
     * MCU answers with that code plus one (0x11, 0x13, 0x15).
     */
    private void reqMCUMagicString() {
        byte[] temp = new byte[2];
        temp[0] = 0x10;
        temp[1] = 0x00; // request magic string.
        packAndMsg(temp, temp.length);
    }

    private void reqMCUVersion() {
        byte[] temp = new byte[1];
        temp[0] = 0x12; // request version information.
        packAndMsg(temp, temp.length);
    }

    private void reqMCUUUID() {
        byte[] temp = new byte[1];
        temp[0] = 0x14; // request MCU's UUID
        packAndMsg(temp, temp.length);
    }

    /**
     * Answers a 0x19 request with the MD5 of one slice of the package so the MCU can check part of
     * what it received. Empty, oversized or missing data sends nothing, and exceptions from the
     * copy or digest are printed with nothing sent.
     */
    private void sendFileDataSelectRangeMD5(int start, int length) {
        if (pakData == null || pakData.length < start + length || length <= 0) {
            return;
        }
        try {
            byte[] buf = new byte[length];
            System.arraycopy(pakData, start, buf, 0, length);

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buf);
            // Local variable shadows the field pakMD5, so the whole-file digest is left unchanged.
            String pakMD5 = new BigInteger(1, md.digest()).toString(16);
            while (pakMD5.length() < 32) {
                pakMD5 = "0" + pakMD5;
            }

            // 41 bytes: sub-command 0x18, start as 4 bytes little-endian, length as 4 bytes
            // little-endian, then 32 ASCII hex characters of the digest.
            byte[] temp = new byte[41];
            int pos_md5 = 0;
            temp[pos_md5] = 0x18; // response file info.
            pos_md5++;
            // start offset in low 4 bytes
            temp[pos_md5] = (byte) (start & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((start >> 8) & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((start >> 16) & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((start >> 24) & 0xff);
            pos_md5++;
            // data length
            temp[pos_md5] = (byte) (length & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((length >> 8) & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((length >> 16) & 0xff);
            pos_md5++;
            temp[pos_md5] = (byte) ((length >> 24) & 0xff);
            pos_md5++;

            for (int i = 0; i < 32; i++) {
                temp[pos_md5 + i] = '0';
            }
            // Right-aligns the digest in the 32-character field, leaving '0' characters in front
            // of a shorter string.
            int md5_start = pos_md5 + 32 - pakMD5.length(); // high byte is '0'
            for (int i = 0; i < pakMD5.length(); i++) {
                temp[md5_start + i] = (byte) pakMD5.charAt(i);
            }

            packAndMsg(temp, temp.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the MCU the size, MD5 and version of the loaded package with sub-command 0x16. Nothing
     * is sent unless both versions are known and the file version is at least the MCU's, so an
     * older file is never announced.
     */
    private void sendFileInfo(int size, String md5) {
        if (size == 0 || md5 == null) {
            return;
        }
        int slength = md5.length();
        if (slength > 32) {
            return;
        }

        if (versionFile == 0 || versionMCU == 0 || versionFile < versionMCU) {
            return;
        }

        // Layout: byte 0 command, bytes 1 to 4 size little-endian, bytes 5 to 36 MD5 text, bytes
        // 37 to 40 version little-endian; 1 + 4 + 32 + 4 = 41.
        byte[] temp = new byte[41];
        int pos_md5 = 0;
        temp[pos_md5] = 0x16;//response file info.
        pos_md5++;
        // file size
        temp[pos_md5] = (byte) (size & 0xff);
        pos_md5++;
        temp[pos_md5] = (byte) ((size >> 8) & 0xff);
        pos_md5++;
        temp[pos_md5] = (byte) ((size >> 16) & 0xff);
        pos_md5++;
        temp[pos_md5] = (byte) ((size >> 24) & 0xff);
        pos_md5++;
        for (int i = 0; i < 32; i++) {
            temp[pos_md5 + i] = '0';
        }

        int md5_start = pos_md5 + 32 - slength; // high byte is '0'
        for (int i = 0; i < slength; i++) {
            temp[md5_start + i] = (byte) md5.charAt(i);
        }
        // file version
        temp[pos_md5 + 32] = (byte) (versionFile & 0xff);
        pos_md5++;
        temp[pos_md5 + 32] = (byte) ((versionFile >> 8) & 0xff);
        pos_md5++;
        temp[pos_md5 + 32] = (byte) ((versionFile >> 16) & 0xff);
        pos_md5++;
        temp[pos_md5 + 32] = (byte) ((versionFile >> 24) & 0xff);

        packAndMsg(temp, temp.length);
    }

    /**
     * Sends one chunk of the package in reply to a 0x21 request and returns whether a frame went
     * out. It uses the same version rule as sendFileInfo and refuses data loaded for another
     * module.
     */
    private boolean sendPakData(int start, int length) {
        if (pakData == null) {
            return false;
        }
        if (!magicStringMCUString.equals(pakMagicString)) {
            return false;
        }
        if (versionFile == 0 || versionMCU == 0 || versionFile < versionMCU) {
            return false;
        }
        if (start < 0 || start >= pakData.length) {
            return false;
        }
        // Clamps to the bytes left and then to 200: for a 1000-byte file, start 900 and length 256
        // become 100 data bytes and a 105-byte payload.
        if (start + length > pakData.length) {
            length = (int) pakData.length - start;
        }
        if (length <= 0) {
            return false;
        }
        if (length > 200) {
            length = 200;
        }

        // Buffer sized for the largest payload (command, 4 offset bytes, 200 data bytes); only
        // length + 5 bytes of it are framed.
        byte[] temp = new byte[205];
        int pos = 0;
        temp[pos] = 0x20; // response file data
        pos++;
        // start offset in low 4 bytes
        temp[pos] = (byte) (start & 0xff);
        pos++;
        temp[pos] = (byte) ((start >> 8) & 0xff);
        pos++;
        temp[pos] = (byte) ((start >> 16) & 0xff);
        pos++;
        temp[pos] = (byte) ((start >> 24) & 0xff);
        pos++;

        for (int i = 0; i < length; i++) {
            if ((start + i) < pakData.length) {
                temp[pos + i] = pakData[start + i];
            } else {
                temp[pos + i] = (byte) 0xff;
            }
        }
        packAndMsg(temp, length + 5);
        return true;
    }

    /**
     * With start true the MCU is told to begin and local version state is cleared, so the next
     * checkVersion requests the new version; with false the 0x01 value is sent and state is kept.
     */
    private void reqMCUStartUpgrade(boolean start) {
        byte[] temp = new byte[3];
        temp[0] = 0x30;//request start upgrade.
        temp[1] = 0x01;
        if (start) {
            temp[2] = 0x00;
            readyForUpgradeVersion = 0;
            versionMCU = 0;
        } else {
            temp[2] = 0x01;
        }
        packAndMsg(temp, temp.length);
    }

    /**
     * Sends at most one request per call, in fixed order, so each incoming message moves the
     * handshake one step. Once the UUID is stored, it sends nothing.
     */
    public void checkVersion() {
        if (magicStringMCUString == null) {
            reqMCUMagicString();
        } else if (versionMCU == 0) {
            reqMCUVersion();
        } else if (versionMCU != 0xFFFFFFFF && CarModel.getInstance().devModule.getMcuUUID() == null) {
            reqMCUUUID();
        }
    }

    /**
     * 接收到在线升级信息
     *
     * @param bytes 数据
     * @param size  长度
     * @return 正常 0
     */
    public int onRecvUpgradeMsg(byte[] bytes, int size) {

        // Logs all of bytes, while the checks below use size.
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        Log.d("mcu_upgrade_simple", "onReceived: " + stringBuilder.toString());

        if (size < 2) {
            return 0;
        }

        // Pending work from download callbacks runs here, before the message is handled: a reload
        // rereads the file with force set and no remote check, while a refetch allows the remote
        // check again.
        if (needReloadFile) {
            needReloadFile = false;
            showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());
            readAndFetchMCUUpgradeFile(true, false);
        }

        if (needRefetchFile) {
            needRefetchFile = false;
            showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeRefetch.ordinal());
            readAndFetchMCUUpgradeFile(false, true);
        }

        // Only frames whose first byte is the simple-upgrade ID are decoded; others still fall
        // through to checkVersion.
        if (ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE == bytes[0]) {
            switch (bytes[1]) {
                case 0x11:// 0x11 response magic string and type
                    if (size >= 10) {
                        byte[] magicBytes = new byte[8];
                        System.arraycopy(bytes, 2, magicBytes, 0, magicBytes.length);
                        // The 8 magic bytes are decoded with the platform default charset.
                        recMCUMagicString(new String(magicBytes));
                    }
                    break;
                case 0x13:// 0x13 response version and type
                    if (size >= 10) {
                        byte[] verBytes = new byte[8];
                        System.arraycopy(bytes, 2, verBytes, 0, verBytes.length);
                        recMCUVersion(MCUUpgradeCommonFunction.transVersionToInt(verBytes));
                    }
                    break;
                case 0x15:// 0x15 response uuid
                    StringBuilder uuid = new StringBuilder();
                    // The UUID runs to the end of the array, not to size, and is stored as
                    // lowercase hex with two characters per byte.
                    for (int i = 2; i < bytes.length; i++) {
                        uuid.append(String.format("%02x", bytes[i]));
                    }
                    CarModel.getInstance().devModule.setMcuUUID(uuid.toString());
                    break;
                case 0x17:// 0x17 Request file info MD5
                    if (pakData != null && pakMD5 != null) {
                        sendFileInfo(pakData.length, pakMD5);
                    }
                    break;
                case 0x19:// 0x19 request file info of specify range
                // Start and length are both 4-byte little-endian values at offsets 2 and 6.
                if (size >= 10) {
                    int start = MCUUpgradeCommonFunction.getUnsignedByte(bytes[2])
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[3]) << 8)
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[4]) << 16)
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[5]) << 24);
                    int length = MCUUpgradeCommonFunction.getUnsignedByte(bytes[6])
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[7]) << 8)
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[8]) << 16)
                            + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[9]) << 24);
                    sendFileDataSelectRangeMD5(start, length);
                }
                break;
                case 0x21:// 0x21 request file data
                    if (size >= 16) {
                        byte[] magicBytes = new byte[8];
                        System.arraycopy(bytes, 2, magicBytes, 0, magicBytes.length);
                        // Each data request repeats the module magic string, so a module change is
                        // picked up and its file loaded before the chunk is served.
                        recMCUMagicString(new String(magicBytes));
                        int start = MCUUpgradeCommonFunction.getUnsignedByte(bytes[10])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[11]) << 8)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[12]) << 16)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[13]) << 24);
                        // Length in this request is only 16 bits; sendPakData caps it at 200
                        // anyway.
                        int length = MCUUpgradeCommonFunction.getUnsignedByte(bytes[14])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[15]) << 8);
                        if (sendPakData(start, length)) {
                            showMCUVersion(true, start, 0);
                        }
                    }
                    break;
                case 0x23:// 0x23 update remain time
                    if (size >= 6) {
                        upgradeRemainTime = MCUUpgradeCommonFunction.getUnsignedByte(bytes[2])
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[3]) << 8)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[4]) << 16)
                                + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[5]) << 24);
                    }
                    break;
                case 0x31:
                    // Sub-byte 0x01 with a 4-byte version marks a staged firmware; a version no
                    // newer than the running one is discarded, otherwise the remaining time is
                    // cleared.
                    if (size >= 3 && 0x01 == bytes[2]) {
                        if (size >= 7) { // has version code.
                            readyForUpgradeVersion = MCUUpgradeCommonFunction.getUnsignedByte(bytes[3])
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[4]) << 8)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[5]) << 16)
                                    + (MCUUpgradeCommonFunction.getUnsignedByte(bytes[6]) << 24);
                            if (readyForUpgradeVersion <= versionMCU) {
                                readyForUpgradeVersion = 0;
                            } else {
                                upgradeRemainTime = 00;
                            }
                            showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeFinish.ordinal());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs after every message of at least two bytes, so replies drive the next handshake
        // request without a separate timer.
        checkVersion();
        return 0;
    }

    /**
     * 输入密码升级
     */
    private void upgradePasswordShowEditText(Context context) {
        // On OK the password is stored and the refetch is flagged; the remote check with the
        // password runs on the next incoming MCU message.
        EditTextAlertDlg mEditDlg = new EditTextAlertDlg(context);
        mEditDlg.setButtonText(context.getString(R.string.ok), context.getString(R.string.cancel));
        mEditDlg.show(context.getString(R.string.input_password), new EditTextAlertDlg.OnEditTextDlgActionListener() {
            @Override
            public void onPositive(String input) {
                Log.i("test", "input received");
                upgradePassword = input;
                haveFetchMCUFile = false;
                needRefetchFile = true;
            }

            @Override
            public void onNegative() {
                Log.i("test", "cancel");
            }

            @Override
            public void onDismiss() {
                Log.i("test", "onDismiss");
            }
        });
    }

    /**
     * 模块UUID对话框
     */
    private void showUUIDDialog(String tips_uuid) {
        Log.d("dialog", "showUUIDDialog");

        // Dialogs are built with ViewModel's current context because they need a window, while
        // strings come from the stored application context.
        MyAlertDialog dialog = new MyAlertDialog(ViewModel.getIns().getCurContext());
        dialog.setTitle(context.getString(R.string.module_uuid));
        dialog.setMessage(tips_uuid);

        dialog.setPositiveButton(context.getString(R.string.password), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
     * 显示 升级的提示框
     */
    public void showMCUUpgradeStartAsk() {
        // strUpdateContent is the text last delivered by downloadUpdateContent and is null if none
        // has arrived.
        String tips_newVersion = context.getString(R.string.update_content);
        String str_updateContent = strUpdateContent;
        String tips_whetherUpdate = context.getString(R.string.whether_update);

        MyAlertDialog dialog = new MyAlertDialog(ViewModel.getIns().getCurContext());
        dialog.setTitle(context.getString(R.string.new_firmware_ready));
        dialog.setMessage(tips_newVersion + "\r\n" + str_updateContent + "\r\n" + tips_whetherUpdate);

        dialog.setPositiveButton(context.getString(R.string.update), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("dialog", "onPositive");
                // Confirming sends the start command, which also clears readyForUpgradeVersion, so
                // the redraw drops the staged-upgrade note.
                reqMCUStartUpgrade(true);
                showMCUVersion(false, 0, 0);
            }
        });

        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }


    int clickCount = 0;

    /**
     * Each call offers a staged upgrade if there is one. Every tenth call resets the counter and
     * shows the module identity and UUID, but only when a UUID has been received.
     */
    public void startUpgrade() {
        if (readyForUpgradeVersion > 0) {
            showMCUUpgradeStartAsk();
        }
        clickCount++;
        if (clickCount >= 10) {
            clickCount = 0;
            if (CarModel.getInstance().devModule.getMcuUUID() != null) {
                String tips_uuid = "Module:" + magicStringMCUString + "\r\n" + CarModel.getInstance().devModule.getMcuUUID();
                showUUIDDialog(tips_uuid);
            }
        }
    }

    /**
     * 收到更新内容及服务端版本号
     *
     * @param localFileMagicString 本地文件名
     * @param strUpdateContent     更新内容
     * @param version              版本号
     */
    @Override
    public void downloadUpdateContent(String localFileMagicString, String strUpdateContent, int version) {
        // Stores the server's description and version for later dialogs; it does not start a
        // download by itself.
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeResponse.ordinal());
        this.strUpdateContent = strUpdateContent;
        this.versionService = version;
    }

    /**
     * 收到服务端文件信息后开始下载文件
     *
     * @param localFileMagicString 本地文件名
     * @param fileMD5              文件的MD5
     * @param fileUrl              文件的地址
     * @param fileSize             文件的大小
     */
    @Override
    public void downloadServiceFileInfo(String localFileMagicString, String fileMD5, String fileUrl, int fileSize) {
        // Downloads straight away without asking the user, passing the local file name on to the
        // fetcher.
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeDownload.ordinal());
        MCUFetchHex fetcher = new MCUFetchHex();
        fetcher.downloadFile(this, fileMD5, fileUrl, localFileMagicString);
    }

    /**
     * 本地文件已是最新，无需处理
     *
     * @param localFileMagicString 本地文件名
     */
    @Override
    public void downloadLocalIsNew(String localFileMagicString) {
    }

    /**
     * 本地模块文件已经下载，标记需要重新加载
     *
     * @param localFileMagicString 本地文件名
     */
    @Override
    public void downloadReloadFile(String localFileMagicString) {
        showMCUVersion(false, 0, enumSimpleUpgradeStatus.enumSimpleUpgradeReload.ordinal());
        // The reload is deferred: onRecvUpgradeMsg clears this flag on its next call and rereads
        // the file with force set.
        needReloadFile = true;
    }

    /**
     * 显示模块文件下载询问框
     *
     * @param localFileMagicString 本地文件名
     * @param fileMD5              文件的MD5
     * @param fileUrl              文件的地址
     * @param fileSize             文件的大小
     */
    public void showMCUUpgradeFileDownloadAskTips(String localFileMagicString, String fileMD5, String fileUrl, int fileSize) {
        // Offers the same download as downloadServiceFileInfo, but behind a user prompt; choosing
        // later sends nothing.
        Log.d("dialog", "showMCUUpgradeFileDownloadAskTips");
        ShowDialogUtil mShowDialog = new ShowDialogUtil();
        mShowDialog.setButtonText(context.getString(R.string.update), context.getString(R.string.later));
        mShowDialog.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {

            @Override
            public void onPositive() {
                Log.d("dialog", "onPositive");
                MCUFetchHex fetcher = new MCUFetchHex();
                fetcher.downloadFile(McuUpgradeModelSimple.this, fileMD5, fileUrl, localFileMagicString);
            }

            @Override
            public void onNegative() {
                Log.d("dialog", "onNegative");
            }
        });

        String str_updateContent = strUpdateContent;
        // Converts bytes to megabytes with one decimal, so 1572864 bytes shows as "1.5MB".
        String updateSize = String.format("%.1fMB", (double) fileSize / 1024 / 1024);
        mShowDialog.showDialog(context.getString(R.string.whether_download_new_firmware), "content：\r\n" + str_updateContent + "\r\n" + "size：\r\n" + updateSize);
    }

}
