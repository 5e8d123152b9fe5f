package com.jalsaria.xguardis;

import java.io.Serializable;

public class ViewInfo implements Serializable{
	public Long id;
	public int ch;
	public int type;
	public String name;
	public String RealIP;
	public int RTSP_port;
	
	public ViewInfo(){}	
	
	public ViewInfo(Long id, int ch, int type, String name,String IP,int RTSP) {
		this.id=id;
		this.ch=ch;
		this.type=type;
		this.name=name;
		this.RealIP=IP;
		this.RTSP_port=RTSP;
	}
	
	/**
	 * True if any single field matches, not all. id, name and RealIP are compared by reference.
	 */
	public boolean Equal(ViewInfo me,ViewInfo another){
		return me.id==another.id||me.ch==another.ch||me.type==another.type||me.name==another.name||me.RealIP==another.RealIP||me.RTSP_port==another.RTSP_port;
	}	
}
