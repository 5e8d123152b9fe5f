/*
 * Holds every parameter needed to open one RTSP stream: host, login, channel, main or sub stream,
 * live or playback, port, playback key and cloud login. All fields are set by a constructor, and
 * only PbKey can change afterwards. equals compares every field except PbKey. hashCode folds a
 * subset of those same fields, so requests that are equal always share a hash.
 */
package com.jalsaria.xguardis;

public class RTSPConnectionRequest {
	private String mURI;
	private String mAccount;
	private String mPassword;
	private int    mChannel;
	private boolean mMainStream;
	private boolean mLive;
	private int     mRTSP_port;
	private String  PbKey;
	private boolean isCloud;
	private String	CloudCookie;

	/**
	 * Leaves PbKey null, which suits live requests, since RTSPClient.run reads the key only for
	 * playback.
	 */
	public RTSPConnectionRequest(String URI, String account, String password,
			int channel, boolean mainStream, boolean live,int rtspport, boolean bcloud, String Cookie) {
		super();
		mURI = URI;
		mAccount = account;
		mChannel = channel;
		mPassword = password;
		mMainStream = mainStream;
		mLive  = live;		
		mRTSP_port     = rtspport;
		isCloud   = bcloud;
		CloudCookie = Cookie;
	}
	
	public RTSPConnectionRequest(String URI, String account, String password,
			int channel, boolean mainStream, boolean live,int rtspport, String key, boolean bcloud, String Cookie) {
		super();
		mURI = URI;
		mAccount = account;
		mChannel = channel;
		mPassword = password;
		mMainStream = mainStream;
		mLive  = live;
		mRTSP_port = rtspport;
		PbKey = key;
		isCloud = bcloud;
		CloudCookie = Cookie;
	}
	
	/**
	 * PbKey is outside equals and hashCode, so changing it never changes a request's equality or
	 * hash.
	 */
	public void setPbKey(String key) {
		PbKey = key;
	}
	
	public String getPbKey() {
		return PbKey;
	}
	
	public String getURI() {
		return mURI;
	}
	
	public int getChannel() {
		return mChannel;
	}
	
	public boolean isMainStream() {
		return mMainStream;
	}
	
	public boolean isLive() {
		return mLive;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public String getAccount() {
		return mAccount;
	}
	
	public int getmRTSP_port()	{
		return mRTSP_port;
	}
	
	public boolean getisCloud() {
		return isCloud;
	}
	
	public String getCloudCookie() {
		return CloudCookie;
	}
	
	/**
	 * Strings are compared null-safely: two nulls count as equal, and one null against a value
	 * does not.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RTSPConnectionRequest))
			return false;

		RTSPConnectionRequest that = (RTSPConnectionRequest) o;

		if (isCloud != that.isCloud) return false;
		if (CloudCookie != null ? !CloudCookie.equals(that.CloudCookie) : that.CloudCookie != null) return false;
		if (mChannel != that.mChannel)
			return false;
		if (mMainStream != that.mMainStream)
			return false;
		if (mLive != that.mLive)
			return false;
		if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null)
			return false;
		if (mAccount != null ? !mAccount.equals(that.mAccount)
				: that.mAccount != null)
			return false;
		if (mRTSP_port != that.mRTSP_port)
			return false;
		return mPassword != null ? mPassword.equals(that.mPassword)
				: that.mPassword == null;

	}

	/**
	 * Port, cloud flag and cookie are left out, so requests differing only in those collide but
	 * still compare unequal; each step is result times 31 plus the next field, with booleans as 1
	 * or 0.
	 */
	@Override
	public int hashCode() {
		int result = mURI != null ? mURI.hashCode() : 0;
		result = 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
		result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
		result = 31 * result + mChannel;
		result = 31 * result + (mMainStream ? 1 : 0);
		result = 31 * result + (mLive? 1 : 0);
		return result;
	}
}
