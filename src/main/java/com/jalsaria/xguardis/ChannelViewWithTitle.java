/*
 * Wraps a ChannelView in a vertical layout with a title strip above it. Inside a FrameLayout, a
 * placeholder ImageView and a loading spinner are stacked over the video. setLoading(true) shows
 * the spinner and registers this object as the channel view's first-frame callback. When
 * onGetFirstImage arrives, it posts SHOW_DRAW_VIEW to a Handler, which hides both overlays so the
 * ChannelView shows. Taps and long presses from the ChannelView are re-raised on this container
 * unless setClickable(false) was called.
 */
package com.jalsaria.xguardis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ChannelViewWithTitle extends LinearLayout implements IClickViewListener, IChannelViewListener {
	public static final int SHOW_DRAW_VIEW = 1;
    private FrameLayout frameLayout;
    private ProgressBar chLoading;
    private TextView chTitle;
    private int titleHeight = 0;
    private Handler uiHandler;
   	private ChannelView channelView;
   	private ImageView imageView;
	private boolean bClickable = true;
	IChannelViewListener firstFrameCallback = null;
    /**
     * Stores top minus bottom of the bounds of "CH", plus 4, in titleHeight, measured at the
     * title's text size. The constructor uses titleHeight as the title row's height, so this must
     * run after chTitle is created.
     */
    public void getTextHeight() {
        TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(chTitle.getTextSize());
        Rect bounds = new Rect();
        paint.getTextBounds("CH",0,2,bounds);
        titleHeight = bounds.top - bounds.bottom;
        titleHeight += 4;
    }
    
    public ChannelViewWithTitle(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        chTitle = new TextView(context);
        chTitle.setBackgroundColor(Color.BLUE);
        chTitle.setAlpha(0.5f);
        chTitle.setTextColor(Color.WHITE);
        chTitle.setGravity(Gravity.CENTER);
        getTextHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, titleHeight);
        addView(chTitle, lp);

        // Reports taps back through this class's onClick and onLongClick, which apply the
        // bClickable gate.
        channelView = new ChannelView(context);
        channelView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        channelView.setOnClickCallback(this);
      	LinearLayout.LayoutParams surface_lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      	FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  		// FrameLayout draws children in the order added, so the placeholder and then the spinner
  		// sit over the channel view.
  		frameLayout.addView(channelView, surface_lp);
  		
  		// The white placeholder starts visible, so it covers the video until showDrawView hides
  		// it.
  		imageView = new ImageView(context);
  		imageView.setAdjustViewBounds(true);
  		imageView.setScaleType(ImageView.ScaleType.CENTER);
  		imageView.setBackgroundColor(Color.WHITE);
  		frameLayout.addView(imageView, flp);
  		
        chLoading = new ProgressBar(context);
        chLoading.setBackgroundColor(Color.GRAY);
        chLoading.setVisibility(View.GONE);
        frameLayout.addView(chLoading, flp);
        addView(frameLayout, surface_lp);
        // The looper-less Handler constructor binds to the constructing thread's looper, so that
        // thread must have one; showDrawView later runs on it.
        uiHandler = new ViewHandler(this);
    }

	public void setOnScaleListener(IScaleViewListener l){channelView.setOnScaleListener(l);}
	public void getImageView2(){}
     public void hideTime(boolean t){channelView.setHideTime(t);}
    public void setTitleText(String s) {
        chTitle.setText(s);
        chTitle.setVisibility(View.VISIBLE);
    }
    
    public void hideTitleText() {
        chTitle.setVisibility(View.GONE);
    }
    
    public void createChannelView(int index) {
    	setID(index);
    	setChannelViewIndex(index);
    }
    
	public void setChannelViewIndex(int index) {
		channelView.index = index;
	}
	
	public int getChannelViewIndex() {
		return channelView.index;
	}
	
    public ChannelView getChannelView() {
    	return channelView;
    }
    
    /**
     * onGetFirstImage clears this listener after one call, so it must be set again before each
     * first frame it should hear about.
     */
    public void setFirstFrameCallback(IChannelViewListener listener) {
    	firstFrameCallback = listener;
    }
    @Override
	public void onGetFirstImage(int index, Bitmap bmp) {
    	// the first-frame callback fires only once
    	if (firstFrameCallback != null) {
    		firstFrameCallback.onGetFirstImage(index, bmp);
    		firstFrameCallback = null;
    	}
    	// Posting moves the view changes onto the handler's looper; this happens on every first
    	// frame, even with no outside listener.
    	uiHandler.sendEmptyMessage(SHOW_DRAW_VIEW);
	}

	/**
	 * Hiding both overlays leaves the ChannelView beneath them as the visible layer.
	 */
	public void showDrawView() {
		DebugMessage.d("showDrawView after onGetFirstImage\n");
		chLoading.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		channelView.setVisibility(View.VISIBLE);
    }
    
    private void setID(int id) {
    	channelView.setId(id);
    }
    private int getID() {
    	return channelView.getId();
    }

	/**
	 * The weak reference keeps a pending SHOW_DRAW_VIEW message from holding the view alive by
	 * itself; other message codes are ignored.
	 */
	static class ViewHandler extends Handler {
		WeakReference<ChannelViewWithTitle> mTarget;
		ViewHandler(Looper looper, ChannelViewWithTitle view) {
			super(looper);
			mTarget = new WeakReference<ChannelViewWithTitle>(view);
		}
		ViewHandler(ChannelViewWithTitle view) {
			mTarget = new WeakReference<ChannelViewWithTitle>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			ChannelViewWithTitle view = mTarget.get();
			switch (msg.what) {
				case SHOW_DRAW_VIEW:
					view.showDrawView();
					break;
			}
		}
	}
    
	@Override
    public void onClick(View v) {
        // Re-raising the tap as a click on this container fires listeners set on the container.
        if (bClickable == false) return;
    	
    	performClick();
    }

	@Override
	public void onLongClick(View view) {
		if (bClickable == false) return;
        performLongClick();
	}
    
    /**
     * Also mirrors the flag into bClickable, which gates onClick, onLongClick and onTouchEvent.
     */
    @Override
    public void setClickable(boolean clickable) {
    	super.setClickable(clickable);
    	bClickable = clickable;
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes to the parent.
        if (bClickable == false) return false;
        
		return super.onTouchEvent(event);
	}
    /**
     * Applies the same visibility to each direct child, the title and the FrameLayout. So VISIBLE
     * also reshows a title hidden by hideTitleText, while the overlays inside the FrameLayout keep
     * their own states.
     */
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	for (int i=0; i<getChildCount(); i++) {
    		View v = getChildAt(i);
    		v.setVisibility(visibility);
    	}
    }
    
    public boolean isPlaying() {
    	return channelView.isLoading();
    }

    /**
     * true shows the spinner, hides the placeholder and re-registers for the first frame, which
     * later reveals the video. false hides the spinner and puts the placeholder back over the
     * video.
     */
    public void setLoading(boolean bLoading) {
    	channelView.setPlaying(bLoading);
        if (bLoading == true) {
            chLoading.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            channelView.setFirstFrameCallback(this);
        }
        else {
            chLoading.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setDisplayIFrameOnly(boolean iframe) {
    	channelView.setDisplayIFrameOnly(iframe);
    }
    
    /**
     * The empty title is left visible rather than hidden.
     */
    public void reset() {
        setTitleText("");
        setLoading(false);
        setOnScaleListener(null);
    }
    
    /**
     * While the spinner shows, returns a new gray bitmap the size of this view; createBitmap
     * throws when width or height is zero, as before layout. While the placeholder shows, returns
     * its drawable's bitmap; after showDrawView, returns null.
     */
    public Bitmap getCurImag() {
    	if (chLoading != null && chLoading.getVisibility() == View.VISIBLE) {
    		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(bmp);
    		c.drawColor(Color.GRAY);
    		return bmp;
    	}
    	else if (imageView.getVisibility() == View.VISIBLE) {
    		BitmapDrawable dw = (BitmapDrawable)imageView.getDrawable();
    		return dw.getBitmap();
    	}
    	else
    		return null;
    }
    
    public void setDefaultImage(Bitmap bmp) {
    	imageView.setImageBitmap(bmp);
    }
    
    public void releaseDefaultImage() {
    	try {
	    	imageView.setImageDrawable(null);
    	} catch (Exception e) {
    		DebugMessage.d("set image null failed");
    		e.printStackTrace();
    	}
    	// Runs even when clearing the drawable threw.
    	System.gc();
    }

    public ImageView getImageView() {
    	return imageView;
    }
    
    public void releasePixel() {
    	channelView.releasePixel();
    }
    
	public void setAutoSetScaleListener(boolean b) {
		channelView.setAutoSetScaleListener(b);
	}

}
