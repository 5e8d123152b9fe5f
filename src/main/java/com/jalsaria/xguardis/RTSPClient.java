/*
 * Manages one camera stream over RTSP through native methods and shows it on a ChannelView.
 * initWithInfo queues a request under the object's lock and stops any session already running. run
 * then takes the queued request, builds the RTSP URL, and creates, connects and destroys a native
 * client. It repeats this for each request queued meanwhile. setView must come before run, because
 * run passes the view and its surface to nConnect.
 */
package com.jalsaria.xguardis;

import android.view.Surface;

import java.io.Serializable;

public class RTSPClient implements Serializable
{	
	private ChannelViewWithTitle chViewWithTitle = null;
	private ChannelView			chView = null;	
	private AudioPlayer 		audioPlayer = null;
	private int 				UID = 0;
	public boolean 				RTSP_Connected = false;
	private boolean				needReconnect = false;
	private long				nClient = 0;
	/**
	 * currentRequest is the request run is serving and newRequest is the one waiting for it; both
	 * are swapped only while holding the lock on this.
	 */
	private RTSPConnectionRequest currentRequest = null;
	private RTSPConnectionRequest newRequest = null;
	/**
	 * Set true once run has taken a request, cleared by initWithInfo and stop, and reported by
	 * getinitstatus.
	 */
	private boolean			initfinish = false;	
	public RTSPClient()
	{
		super();
		// The static native setup runs again on every construction.
		nativeClassInit();
		initfinish = false;
	}
	
	public boolean needReconnect()
	{
		return needReconnect;
	}
	
	public void setReconnectState(boolean state)
	{
		needReconnect = state;
	}
	
	/**
	 * Clears the old view's link back to this client before linking the new one; viewWithTitle
	 * must not be null, since its channel view is fetched at once.
	 */
	public void setView(ChannelViewWithTitle viewWithTitle, AudioPlayer audio, int uID)
	{
		if (chView != null)
		{
			chView.setRTSPClient(null);
		}
		chViewWithTitle = viewWithTitle;
		chView = chViewWithTitle.getChannelView();
		chView.setRTSPClient(this);
		audioPlayer = audio;
		UID = uID;
	}		
	public void initWithInfo(RTSPConnectionRequest request) 
	{
		initfinish = false;
		boolean hasCurrentRequest;
		// The lock pairs this write of newRequest with run's swap, so run never sees half a
		// handoff.
		synchronized(this)
		{
			newRequest = request;
			if (currentRequest == null)
			{
				hasCurrentRequest = false;
			}
			else
			{
				currentRequest.equals(request);
				hasCurrentRequest = true;
			}
		}

		// True whenever any request is current, whether or not it equals the new one; nStop then
		// stops that session with audioStop false, leaving audio running.
		if (hasCurrentRequest)
		{
			DebugMessage.d("RTSP Thread" + UID + ": different request");
			
			try 
			{
				//if we make connection while already got a request(not null)
				//it mean we need to stop it.
				nStop(true, false);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		if (chViewWithTitle != null)
		{
			DebugMessage.d("InitARGS set firstImageCallback of ch: " + chView.index);
			chViewWithTitle.setLoading(true);
		}
		
	}
	
	public void run() 
	{		
		DebugMessage.d("RTSP Thread"  + UID + ": start");
		String connectionURL;
		synchronized(this)
		{
			currentRequest = newRequest;
			newRequest = null;
		}
		initfinish = true;
		try
		{
			while(currentRequest != null) 	
			{
				connectionURL = String.format("rtsp://%s:%d/%s?ch=%d&stype=%s", currentRequest.getURI(), currentRequest.getmRTSP_port(),
							          (currentRequest.isLive()?"live":"playback"), 
							          currentRequest.getChannel(), 
							          (currentRequest.isMainStream() ? "M" : "D"));      			          
				      	
				if(!currentRequest.isLive()) {
					// Only playback URLs carry the key; a null key appends the text "null".
					connectionURL += "&pbkey=";
					connectionURL += currentRequest.getPbKey();
				}
				
				DebugMessage.d("RTSP url is: " + connectionURL +"\n");
				// Create, connect, destroy: each pass builds a fresh native client, and
				// forPlayback is the inverse of isLive.
				nCreateClient(connectionURL,currentRequest.getAccount(),currentRequest.getPassword(),currentRequest.getisCloud(),currentRequest.getCloudCookie());
				nConnect(this.chView,this.chView.getSurface(),!currentRequest.isLive());
				nDestoryClient();
	
				currentRequest = newRequest;
				// The loop ends when no newer request was queued during the pass.
				synchronized(this)
				{
					currentRequest = newRequest;
					newRequest = null;
				}
				
			}
		}
		catch(Exception ex)
		{
			DebugMessage.d("RTSPClient run exception");
			ex.printStackTrace();
		}
	}    
	
    /**
     * audioStop is passed to nStop, unlike initWithInfo's stop, which always passes false; the
     * loading indicator and initfinish are reset afterwards.
     */
    public void stop(boolean audioStop) 
    {
    	try 
    	{
			nStop(true, audioStop);
		}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}

    	if (chViewWithTitle != null)
		{
			chViewWithTitle.setLoading(false);
		}

    	initfinish = false;
    } 
    
    public void resume()
    {
    	if(currentRequest != null)
    		DebugMessage.rtsp((currentRequest.isLive()? "[Live]":"[PB  ]") + " [" +  UID
    				+ "]: resume(), loading:" + chView.isLoading()
    				+ ", pause:" + chView.isPause());
    	// Without a view, resume and pause change nothing.
    	if (chView != null)
    	{
    		chView.setPause(false);
    	}
    }
     
    public void pause()
	{
    	if(currentRequest != null)
    		DebugMessage.rtsp((currentRequest.isLive()? "[Live]":"[PB  ]") + " [" +  UID
    				+ "]: pause(), loading:" + chView.isLoading()
    				+ ", pause:" + chView.isPause());
    	if (chView != null)
    	{
    		chView.setPause(true);
    	}
	}
    
    public int getUID()
    {
    	return UID;
    }

	private native void nCreateClient(String connectionURL,String account,String password,boolean isCloud,String cloudCookie);
    
    private native void nDestoryClient();
    
    private native void nConnect(ChannelView view, Surface surface, boolean forPlayback);   
    
    private native void nStop(boolean tcpConnected, boolean audioStop);   
    
    private static native void nativeClassInit();
    
	/**
	 * The preview natives are reached only through setSurface, startPreview and stopPreview.
	 */
	protected native void nativeSetPreviewSurface(Surface surface);
	protected native void nativeStartPreview(boolean keepstate);
	protected native void nativaStopPreview();
	private native void nNeedRefreshSurface(boolean need);
	
	public void setSurface(Surface surface) 
	{
		
		nativeSetPreviewSurface(surface); 
	}
	
	public void startPreview(boolean keepstate)
	{
		nativeStartPreview(keepstate);
	}
	
	public void stopPreview()
	{
		nativaStopPreview();
	}
	public boolean getinitstatus()
	{
		return initfinish;
	}
}
