/*
 * Reads framed messages from a BNRemoteClientSocket on its own thread and posts each complete
 * payload to a master Handler. run loops on reads that append to a 3,145,734-byte buffer, and
 * consumeData cuts whole frames off its front, shifting leftover bytes down to index 0. Every
 * outcome reaches the Handler as what 20483 with arg1 as the status: 16 with the payload bytes, 17
 * a timeout, 18 a read of zero or less, 19 an I/O error, 1024 or 1025 a protocol fault. quit ends
 * the loop and detaches the Handler, so nothing is posted after it.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

public class SocketReadThread extends Thread {
	/**
	 * Volatile so that a quit called from another thread is seen by the loop before its next read.
	 */
	private volatile boolean mStopped = false;
	private volatile Handler mMasterHandler = null;
	private BNRemoteClientSocket mSocket = null;
	/**
	 * Fixed capacity; the largest accepted payload is this minus 6 bytes of length header and
	 * tail.
	 */
	private int mRecvBufMaxLen = 3145734;
	private byte[] mRecvDataBuf = null;
	/**
	 * Count of valid bytes at the front of mRecvDataBuf; each read appends at this offset.
	 */
	private int mRecvDataLen = -1;
	private int mMsgTotalLen = -1;
	/**
	 * True when the buffer start is a new frame to parse; false while waiting for the rest of a
	 * partial frame.
	 */
	private boolean mIsMsgDataRecvComplete = true;
	
	
	public SocketReadThread(BNRemoteClientSocket socket, Handler masterHandler) {
		mSocket = socket;
		mMasterHandler = masterHandler;
		mMsgTotalLen = 0;
		mRecvDataLen = 0;
		mRecvDataBuf = new byte[mRecvBufMaxLen];
		mIsMsgDataRecvComplete = true;
	}
	
	@Override
	public void run() {
		while (!mStopped) {
			try {
				
				int recvLen = mSocket.read(mRecvDataBuf, mRecvDataLen, mRecvBufMaxLen);
				
				// A result of zero or less is treated as the end of the stream: it is reported as
				// 18 and the loop stops.
				if (recvLen > 0) {
					mRecvDataLen += recvLen;
					consumeData();
				}
				else {
					sendMessage(20483, 18, null);
					mStopped = true;
				}
			}
			catch (SocketTimeoutException e) {
				// A timeout is reported as 17 but the loop keeps reading and keeps any partial
				// frame already buffered.
				sendMessage(20483, 17, e);
			}
			catch (SocketChannelException e) {
				sendMessage(20483, e.getExceptionCode(), e.getExceptionReason());
				// The bad message can't be read past: the buffered bytes are dropped.
				mRecvDataLen = 0;
				mIsMsgDataRecvComplete = true;
			}
			catch (UnsupportedEncodingException e) {
				sendMessage(20483, 1024, e.getMessage());
			}
			catch (IOException e) {
				// Errors raised once mStopped is already set are dropped; otherwise one 19 is
				// posted and the loop ends.
				if (!mStopped) {
					sendMessage(20483, 19, e);
					mStopped = true;
				}
			}
		}
	}
	
	public void quit() {
		mStopped = true;
		mMasterHandler = null;
	}
	
	private void sendMessage(int msgId, int errorCode, Object obj) {
		// Copied to a local so that a quit nulling the field between the check and the send cannot
		// cause a NullPointerException.
		Handler handler = mMasterHandler;
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.what = msgId;
			msg.arg1 = errorCode;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
	
	private void checkMsgTotalLen() throws SocketChannelException {
		if (mMsgTotalLen < 0) {
			LogUtil.e("enlarge", "protocol error");
			LogUtil.f("enlarge", "protocol error");
			throw new SocketChannelException(1024, "socket protocol error!!!");
		}
		// A frame is 4 length bytes, the payload and 2 tail bytes, so the payload must fit in
		// capacity minus 6.
		if (mMsgTotalLen > mRecvBufMaxLen - 6) {
			LogUtil.e("enlarge", "msg is too long");
			LogUtil.f("enlarge", "msg is too long");
			throw new SocketChannelException(1025, "msg is too long");
		}
	}
	
	// Message layout: 4-byte big-endian payload length, payload, then the tail bytes 0x0d 0x0a
	private void consumeData() throws SocketChannelException {
		while (null != mRecvDataBuf) {
			if (mRecvDataLen <= 0) {
				return;
			}
			
			if (mIsMsgDataRecvComplete) {
				if (mRecvDataLen >= 4) {
					// Bytes are signed, so each is masked after shifting to drop sign extension;
					// bytes 00 00 01 2C give 300.
					mMsgTotalLen = (mRecvDataBuf[0] << 24) & 0xff000000 |
							(mRecvDataBuf[1] << 16) & 0x00ff0000 |
							(mRecvDataBuf[2] << 8) & 0x0000ff00 |
							mRecvDataBuf[3] & 0x000000ff;
					
					LogUtil.e("enlarge", "mMsgTotalLen = " + mMsgTotalLen + ", mRecvDataLen = " + mRecvDataLen);
					checkMsgTotalLen();
					// For a 300-byte payload the frame needs 306 buffered bytes before it can be
					// handled.
					int expectRecvLen = 4 + mMsgTotalLen + 2;
					if (mRecvDataLen >= expectRecvLen) {
						LogUtil.e("enlarge", "Excellent");
						//消息接收完成，检查结件标记是否正确
						if (mRecvDataBuf[(4 + mMsgTotalLen)] == 13 &&
								mRecvDataBuf[(4 + mMsgTotalLen) + 1] == 10) {
							//发送消息处理
							byte[] msgData = new byte[mMsgTotalLen];
							
							for (int i = 0; i < mMsgTotalLen; i++) {
								msgData[i] = mRecvDataBuf[4 + i];
							}
							
							sendMessage(20483, 16, msgData);
							//去除已经消费的数据
							if (mRecvDataLen > expectRecvLen) {
								// Leftover bytes start the next frame and are moved to index 0 so
								// its header is again at the front.
								int existLen = mRecvDataLen - expectRecvLen;
								if (existLen > 0) {
									for (int i = 0; i < existLen; i++) {
										mRecvDataBuf[i] = mRecvDataBuf[i + expectRecvLen];
									}
								}
								mRecvDataLen = existLen;
							}
							else {
								//恰好消费完缓存数据
								mRecvDataLen = 0;
								break;
							}
							continue;
						}
						else {
							LogUtil.e("enlarge", "protocol error");
							LogUtil.f("enlarge", "protocol error");
							throw new SocketChannelException(1024, "socket protocol error!!!");
						}
					}
					else {
						// A full buffer that still lacks a complete frame can never finish, so it
						// is reported as too long.
						if (mRecvDataLen == mRecvBufMaxLen) {
							LogUtil.e("enlarge", "msg is too long");
							LogUtil.f("enlarge", "msg is too long");
							throw new SocketChannelException(1025, "msg is too long");
						}
						else {
							mIsMsgDataRecvComplete = false;
							break;
						}
					}
				}
				else {
					mIsMsgDataRecvComplete = false;
					break;
				}
			}
			else {
				// Waiting state: the header is re-read each time bytes arrive, and once the whole
				// frame is present the flag flips and the loop parses it in the complete branch.
				if (mRecvDataLen >= 4) {
					mMsgTotalLen = (mRecvDataBuf[0] << 24) & 0xff000000 |
							(mRecvDataBuf[1] << 16) & 0x00ff0000 |
							(mRecvDataBuf[2] << 8) & 0x0000ff00 |
							mRecvDataBuf[3] & 0x000000ff;
					checkMsgTotalLen();
					if (mRecvDataLen >= (4 + mMsgTotalLen + 2)) {
						mIsMsgDataRecvComplete = true;
						continue;
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			}
		}
	}
	
}
