package com.iflytek.business.vad;

/**
 * 语音断点检测库返回值<br>
 * {@linkplain VadStatus#ivVAD_OK}：正常<br>
 * {@linkplain VadStatus#ivVAD_INVARG}：参数错误<br>
 * {@linkplain VadStatus#ivVAD_INVCALL}：错误的调用<br>
 * {@linkplain VadStatus#ivVAD_INSUFFICIENTBUFFER}：数据不足<br>
 * {@linkplain VadStatus#ivVAD_BUFFERFULL}：BUFFER满<br>
 * {@linkplain VadStatus#ivVAD_FINDSTART}：找到可能的起点<br>
 * {@linkplain VadStatus#ivVAD_FINDPAUSE}：找到可能的中间停顿点<br>
 * {@linkplain VadStatus#ivVAD_FINDSTARTANDPAUSE}：找到起点和中间停顿点<br>
 * {@linkplain VadStatus#ivVAD_FINDEND}：找到可能的终点<br>
 * {@linkplain VadStatus#ivVAD_FINDSTARTANDEND}：找到起点和终点<br>
 * {@linkplain VadStatus#ivVAD_FINDSTARTTIMEOUT}：起点等待过长<br>
 * {@linkplain VadStatus#ivVAD_WAIT}：等待<br>
 * {@linkplain VadStatus#ivVAD_SPEECHTOOLONG}：语音过长
 */
public class VadStatus {
	public final static int ivVAD_OK = 0;
	public final static int ivVAD_INVARG = 1;
	public final static int ivVAD_INVCALL = 2;
	public final static int ivVAD_INSUFFICIENTBUFFER = 3;
	public final static int ivVAD_BUFFERFULL = 4;
	public final static int ivVAD_FINDSTART = 5;
	public final static int ivVAD_FINDPAUSE = 6;
	public final static int ivVAD_FINDSTARTANDPAUSE = 7;
	public final static int ivVAD_FINDEND = 8;
	public final static int ivVAD_FINDSTARTANDEND = 9;
	public final static int ivVAD_FINDSTARTTIMEOUT = 10;
	public final static int ivVAD_WAIT = 11;
	public final static int ivVAD_SPEECHTOOLONG = 12;
}
