/*
 * A LinearLayout whose measuring is handed to a managed peer through the Mono for Android runtime.
 * Loading the class registers it and its method table. Each constructor activates the managed
 * peer, and onMeasure forwards to the native n_onMeasure.
 */
package com.landano.formsjoystick.FormsJoystick.Droid.JoystickAndroidCustomControl;

public class SquareLinearLayout
	extends
		android.widget.LinearLayout
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"";
	static {
		// Runs once when the class loads; __md_methods maps n_onMeasure with signature (II)V to
		// its managed handler.
		mono.android.Runtime.register ("XGuardIS.Droid.Android_Services.SquareLinearLayout, XGuardIS.Android", SquareLinearLayout.class, __md_methods);
	}


	public SquareLinearLayout (android.content.Context p0)
	{
		super (p0);
		// Activation happens only for this exact class, so an instance of a subclass is not
		// activated here as this type.
		if (getClass () == SquareLinearLayout.class)
			mono.android.TypeManager.Activate ("XGuardIS.Droid.Android_Services.SquareLinearLayout, XGuardIS.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public SquareLinearLayout (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == SquareLinearLayout.class)
			mono.android.TypeManager.Activate ("XGuardIS.Droid.Android_Services.SquareLinearLayout, XGuardIS.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public SquareLinearLayout (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == SquareLinearLayout.class)
			mono.android.TypeManager.Activate ("XGuardIS.Droid.Android_Services.SquareLinearLayout, XGuardIS.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public SquareLinearLayout (android.content.Context p0, android.util.AttributeSet p1, int p2, int p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == SquareLinearLayout.class)
			mono.android.TypeManager.Activate ("XGuardIS.Droid.Android_Services.SquareLinearLayout, XGuardIS.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	/**
	 * super.onMeasure is not called, and Android requires setMeasuredDimension during onMeasure,
	 * so the native handler must set the size.
	 */
	public void onMeasure (int p0, int p1)
	{
		n_onMeasure (p0, p1);
	}

	private native void n_onMeasure (int p0, int p1);

	/**
	 * Created on first use; it holds strong references, so objects added stay reachable while this
	 * view is, until monodroidClearReferences empties the list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
