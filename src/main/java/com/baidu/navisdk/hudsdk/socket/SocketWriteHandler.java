/*
 * Builds outgoing frames and writes them to a BNRemoteClientSocket on the looper it is given.
 * handleMessage hands each message to processSendMessage, which packs an auth JSON from a Bundle
 * for what 11 or a ping JSON for what 10 into one shared direct buffer, then writes that buffer.
 * Frames use the layout SocketReadThread parses: a 4-byte big-endian length, the UTF-8 JSON, then
 * 0x0d 0x0a. Failures go to the master Handler as what 20484 with an Integer code in obj.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketWriteHandler extends Handler {
	private final BNRemoteClientSocket mSocket;
	private final Looper mLooper;
	private ByteBuffer mBuffer = null;
	private Handler mMasterHandler = null;
	private boolean mIsStopped = false;
	
	public SocketWriteHandler(Looper looper, BNRemoteClientSocket socket, Handler masterHandler) {
		super(looper);
		mLooper = looper;
		mSocket = socket;
		// 262 bytes holds 4 header bytes, at most 256 payload bytes and 2 tail bytes, so a longer
		// JSON does not fit.
		mBuffer = ByteBuffer.allocateDirect(262);
		mMasterHandler = masterHandler;
		mIsStopped = false;
	}
	
	@Override
	public void handleMessage(Message msg) {
		processSendMessage(msg);
	}
	

	/**
	 * Stops the looper, drops the buffer and sets mIsStopped so that later I/O errors go
	 * unreported; errors from the looper are ignored.
	 */
	public void quit() {
		try {
			mLooper.quit();
		}
		catch (Exception e) {
			//ignore here!!!!
		}
		if (null != mBuffer) {
			mBuffer.clear();
			mBuffer = null;
		}
		mIsStopped = true;
	}
	
	
	public void processSendMessage(Message message) {
		if (null == message) {
			return;
		}
		
		try {
			// Only what 11 (auth) and what 10 (ping) are handled; any other value sends nothing.
			if (message.what == 11) {
				// obj must be a Bundle holding the three strings read below.
				Bundle dataBundle = (Bundle)message.obj;
				packetAuthMsg(dataBundle.getString("appVersion"),
						dataBundle.getString("packageName"),
						dataBundle.getString("hudSdkVersion"));
				
				// Each packet method refills mBuffer, so the write must follow the packing within
				// the same message.
				mSocket.write(mBuffer);
			}
			else if (message.what == 10) {
				packetPingMsg();
				
				mSocket.write(mBuffer);
			}
		}
		catch (JSONException e) {
			if (null != mMasterHandler) {
				// The code travels in obj, not arg1: 1024 for JSON or encoding failures, 1 for a
				// timeout, 2 for other I/O errors.
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484,
						Integer.valueOf(1024)));
			}
		}
		catch (UnsupportedEncodingException e) {
			if (null != mMasterHandler) {
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484,
						Integer.valueOf(1024)));
			}
		}
		catch (SocketTimeoutException e) {
			if (null != mMasterHandler) {
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484,
						Integer.valueOf(1)));
			}
		}
		catch (IOException e) {
			// After quit, I/O errors are not reported to the master Handler.
			if (!mIsStopped) {
				if (null != mMasterHandler) {
					mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484,
							Integer.valueOf(2)));
				}
			}
		}
	
	}
	
	//认证包形式如下：{
	// 	"data":{
	//		"messageType":11,
	//		"messageData":{
	//			"appVersion":"版本号1234",
	//			"packageName":"exampleName",
	//			"hudSdkVersion":"版本号1234"
	//		}
	//	},
	//	"error":{
	//		"errorCode":0,
	//		"errorMessage":"ok"
	//	}
	//}
	private void packetAuthMsg(String appVer, String packageName, String sdkVer) 
			throws JSONException, UnsupportedEncodingException {
		LogUtil.e("BNRemote", "SocketWriterHandler.....packetAuthMsg()");
		
		JSONObject rootJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONObject errorJson = new JSONObject();
		JSONObject messageDataJson = new JSONObject();
		
		dataJson.put("messageType", 11);
		
		messageDataJson.put("appVersion", appVer);
		messageDataJson.put("packageName", packageName);
		messageDataJson.put("hudSdkVersion", sdkVer);
		dataJson.put("messageData", messageDataJson);
		
		errorJson.put("errorCode", 0);
		errorJson.put("errorMessage", "ok");
		
		rootJson.put("data", dataJson);
		rootJson.put("error", errorJson);
		
		LogUtil.e("BNRemote", "SocketWriterHandler.....packetAuthMsg(), msgJson = " + rootJson.toString());
		
		packetSocketMsgToBytes(rootJson);
	}
	
	//ping 包形式如下：{
	// 	"data":{
	//		"messageType":10,
	//		"messageData":{}
	//	},
	//	"error":{
	//		"errorCode":0,
	//		"errorMessage":"ok"
	//	}
	//}
	private void packetPingMsg() throws JSONException, UnsupportedEncodingException {
		JSONObject rootJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONObject errorJson = new JSONObject();
		JSONObject messageDataJson = new JSONObject();
		
		dataJson.put("messageType", 10);
		dataJson.put("messageData", messageDataJson);
		
		errorJson.put("errorCode", 0);
		errorJson.put("errorMessage", "ok");
		
		rootJson.put("data", dataJson);
		rootJson.put("error", errorJson);
		
		packetSocketMsgToBytes(rootJson);
	}
	
	private void packetSocketMsgToBytes(JSONObject jsonObj) throws UnsupportedEncodingException {
		LogUtil.e("BNRemote", "SocketWriterHandler.....packetSocketMsgToBytes()...ENTER");
		// The length is counted in UTF-8 bytes, not characters, since the reader compares byte
		// counts.
		byte[] contentInBytes = jsonObj.toString().getBytes("utf-8");
		int contentLen = contentInBytes.length;
		// clear resets the position to 0, so each packet overwrites the previous one from the
		// start.
		mBuffer.clear();
		// Big-endian length; a 50-byte payload gives 00 00 00 32 and a 56-byte frame.
		mBuffer.put((byte)((contentLen >> 24) & 0x000000ff));
		mBuffer.put((byte)((contentLen >> 16) & 0x000000ff));
		mBuffer.put((byte)((contentLen >> 8) & 0x000000ff));
		mBuffer.put((byte)(contentLen & 0x000000ff));
		mBuffer.put(contentInBytes, 0, contentLen);
		mBuffer.put((byte)0x0d);
		mBuffer.put((byte)0x0a);
		LogUtil.e("BNRemote", "SocketWriterHandler.....packetSocketMsgToBytes()...END");
	}
}
