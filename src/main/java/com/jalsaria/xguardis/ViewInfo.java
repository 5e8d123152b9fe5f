/*
 * Serializable record of one channel view, holding id, channel, type, name, IP and RTSP port as
 * public fields; Equal compares its two arguments and ignores the instance it is called on.
 */
package com.jalsaria.xguardis;

import java.io.Serializable;
import java.util.Objects;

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
	 * True only if every field matches. id, name and RealIP are compared by value.
	 */
	public boolean Equal(ViewInfo me,ViewInfo another){
		return Objects.equals(me.id,another.id)&&me.ch==another.ch&&me.type==another.type&&Objects.equals(me.name,another.name)&&Objects.equals(me.RealIP,another.RealIP)&&me.RTSP_port==another.RTSP_port;
	}	
}
