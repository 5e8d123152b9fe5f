/*
 * Shows a video stream on a TextureView by wrapping its SurfaceTexture in a Surface and passing it
 * to an attached RTSPClient, which renders into it. The texture callbacks create, resize and
 * destroy that Surface and start preview. initSize records the decoded size and fires the
 * first-frame callback. Zoom and pan are held in scaleAdjust, x and y, applied as a Matrix
 * transform and driven by an optional ChannelViewScaleListener. Snapshots copy the view content at
 * the decoded resolution.
 */
package com.jalsaria.xguardis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChannelView extends TextureView implements TextureView.SurfaceTextureListener {
    public final static int CODEC_MJPEG = 0;
    public final static int CODEC_H264 = 1;
    public final static int SNAPSHOT_FAIL = -1;
    public final static int SNAPSHOT_NO_IMAGE = 0;
    public final static int SNAPSHOT_SUCCESS = 1;
    public final static float MAX_SCALE = 5.0f;
    public final static float MIN_SCALE = 1.0f;

    public ViewInfo _viewInfo;
    public int index = 0;
    private boolean bPlaying = false;
    private Paint mPaintTimeText = new Paint();
    private boolean bHideTimeDisplay = false;
    private ITimeChangedCallback iTimeChangedCallback;

    // native rendering
    private Surface surface = null;
    private SurfaceTexture surfaceTexture = null;

    private float x = 0;
    private float y = 0;

    private Bitmap canvasBG;

    private int videoWidth = 0;
    private int videoHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float scaleAdjust = 1.0f;
    boolean bSetScaleListener = false;
    private ChannelViewScaleListener scaleListener = null;
    public boolean GetFirstImage = false;

    /**
     * onSurfaceTextureAvailable sets this to -1, which no codec constant equals, so the next
     * initSize call cannot take its early return.
     */
    private int codecType = CODEC_H264;
    private boolean bAutoSetScaleListener = false;
    private boolean bSetNormalScale = false;
    private boolean bStopDraw = false;

    @SuppressWarnings("unused")
    private static native void nativeClassInit();

    private RTSPClient mRTSPClient =null;
    private boolean displayIFrameOnly =true;
    IChannelViewListener firstFrameCallback = null;
    
    public ChannelView(Context context) {
        super(context);
        init();
    }

    
    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Turning this on installs a touch scale listener only once a video size is known. Turning it
     * off stops the current listener and detaches it from touch events.
     */
    public void setAutoSetScaleListener(boolean b)
    {
    	bAutoSetScaleListener = b;
    	if (b)
    		setScaleListener();
    	else if (scaleListener!=null) {
        	scaleListener.setStopEvent();
        	this.setOnTouchListener(null);
        	scaleListener = null;
        }
    }

    /**
     * The library must be loaded first, or the native method cannot be bound and the call throws
     * UnsatisfiedLinkError.
     */
    public static void initLibraryAndNativeClass() {
        System.loadLibrary("streamer");
        nativeClassInit();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Changes only the fields, and only when a surface and a decoded size both exist. The view
     * transform updates at the next setScale call.
     */
    private void setNormalScale() {
        if (surface != null && hasVideo()) {
            bSetNormalScale = true;
            y = 0;
            x = 0;
            scaleAdjust = 1;
        }
    }

    private void init() {
    	bPlaying = false;

        setSurfaceTextureListener(this);
        mPaintTimeText.setColor(Color.YELLOW);
        mPaintTimeText.setAntiAlias(true);
        mPaintTimeText.setTextAlign(Paint.Align.LEFT);
    }

    public void setFirstFrameCallback(IChannelViewListener callback) {
    	firstFrameCallback = callback;
    }
    
    public void setMotionImage()
    {
    	DebugMessage.d("setMotionImage");
    }
    
    public void initSize(int w, int h, int codecType) {
    	DebugMessage.d("In initSize~~~~ of channel: "+index);
    	
    	// The callback runs before the unchanged-size check and is then cleared, so it fires once
    	// per setFirstFrameCallback, even when the size matches.
    	if(firstFrameCallback != null)
    	{
    		DebugMessage.d("On get First Image!!!!!!!!!!!\n");
    		GetFirstImage = true;
    		firstFrameCallback.onGetFirstImage(index, null);
    		firstFrameCallback = null;
    	}
    	
        // For example, a second call with the same codec and 1280x720 returns here and keeps the
        // current zoom and offsets.
        if (this.codecType == codecType && w == videoWidth && h == videoHeight)
            return;

        this.codecType = codecType;

        bSetScaleListener = false;
        bSetNormalScale = false;

        videoWidth = w;
        videoHeight = h;
        if (bAutoSetScaleListener)
    		setScaleListener();
    	else {
            setNormalScale();
    	}
    }

    public void releasePixel() {
        videoWidth = 0;
        videoHeight = 0;
    }

    public boolean hasVideo() {
        return videoWidth != 0 && videoHeight != 0;
    }

    public void setPause(boolean b) {
        bStopDraw = b;
        if (b) {
            stopPreview();
        } else {
            startPreview();
        }
    }
    
    public boolean isPause() {
        return bStopDraw;
    }
    
    public void setTimeChangedCallback(ITimeChangedCallback callback){
    	iTimeChangedCallback = callback;
    }

    /**
     * The zoom limits come from scaleAdjust after setNormalScale. With a surface present that is
     * 1, giving limits of 1.0 to 5.0. Without one, a leftover scale of 2 gives 2.0 to 10.0.
     */
    private void setScaleListener() {
        if (!hasVideo())
            return;

        bSetScaleListener = true;

        setNormalScale();

        // Stops the previous listener before replacing it, so two listeners never handle the same
        // touches.
        if (scaleListener!=null) {
        	scaleListener.setStopEvent();
        	scaleListener = null;
        }

        scaleListener = new ChannelViewScaleListener(this, viewWidth, viewHeight);
        scaleListener.setMinScale(MIN_SCALE * scaleAdjust);
        scaleListener.setMaxScale(MAX_SCALE * scaleAdjust);

        this.setOnTouchListener(scaleListener);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public int saveSnapShot(String fileName) {
    	if (!hasVideo())
        {
            return SNAPSHOT_NO_IMAGE;
        }

        // The bitmap is taken at the decoded resolution, not the view size.
        Bitmap bitmap = this.getBitmap(videoWidth, videoHeight);

    	SnapshotIO io = new SnapshotIO();
    	boolean status = true;

    	if(io.checkExternalStorage() == true)
    	{
        	status = io.saveExternal(bitmap, fileName);

        	// The media scan is requested for this path whatever status the save returned.
        	String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName + ".jpg";

            MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("record", String.format("Scanned path %s -> URI = %s", path, uri));
                }
            });
    	}
    	else
    	{
        	try {
                // The fallback writes to app-private storage under the bare file name, without the
                // .jpg suffix used above, as JPEG at quality 80.
                OutputStream of = this.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                status = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, of);
                of.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
    	}

        // Both branches are done with the bitmap at this point, so it is recycled before the
        // status is mapped.
        bitmap.recycle();

        // SNAPSHOT_FAIL when a save or compress call returned false or the private save threw.
        return (status == false)?SNAPSHOT_FAIL:SNAPSHOT_SUCCESS;
    }

    public void reset() {
        // After this, hasVideo is false until initSize supplies a new size.
        videoHeight = videoWidth = 0;

        if (codecType != CODEC_MJPEG) {
            setNormalScale();
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        DebugMessage.d("---[" + index + "] onSurfaceTextureAvailable---" + width + ", " + height);

        // The surface is handed to the client and preview started before the view size is stored.
        updateSurface(surface);
        startPreview();

        viewWidth = width;
        viewHeight =height;
        codecType = -1;

        if (hasVideo()) {
            reset();

            if (bAutoSetScaleListener)
                setScaleListener();
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        DebugMessage.d("---[" + index + "]onSurfaceTextureSizeChanged---" + width + ", " + height + ", " + surface);

        viewWidth = width;
        viewHeight = height;

        updateSurface(surface);

        // The white background is created only once, at the first non-zero view size. getCurImg
        // returns it while no video size is known.
        if (canvasBG == null && viewWidth > 0 && viewHeight > 0)
        {
        	DebugMessage.d("creating CANVAS!!!!\n");
        	canvasBG = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        	canvasBG.eraseColor(Color.WHITE);
        }

        if (hasVideo()) {

            if (bAutoSetScaleListener) {
                setScaleListener();
            }
            else {
                // For MJPEG only the flag is cleared, so the current scale and offsets are kept.
                if(codecType == CODEC_MJPEG) {
                    bSetNormalScale = false;
                }
                else {
                    setNormalScale();
                }
            }
        }
        else
        	isLoading();
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    	DebugMessage.getInstance().debug("---["+index+"]onSurfaceTextureDestroyed---");
    	// Destroys the Surface and detaches the client. Returning true lets the TextureView
    	// release the SurfaceTexture itself.
    	updateSurface(null);
    	
    	GetFirstImage = false;
    	
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public int getDecodedWidth() {
        return videoWidth;
    }

    public int getDecodedHeight() {
        return videoHeight;
    }

    public float getImgX() {
        return x;
    }

    public float getImgY() {
        return y;
    }

    public float getScale() {
        return scaleAdjust;
    }

    public void setScale(float x, float y) {
        this.x = x;
        this.y = y;
        recomputeImgMatrix();
    }

    public void setScale(float scale, float x, float y) {
        this.scaleAdjust = scale;
        this.x = x;
        this.y = y;
        recomputeImgMatrix();
    }

    private void recomputeImgMatrix() {
        Matrix matrix = new Matrix();
        // Scales about the pivot (x, y). With scale 2 and pivot (100, 50), the point (150, 50)
        // maps to 100 + 2 × 50 = 200, giving (200, 50).
        matrix.setScale(scaleAdjust, scaleAdjust, x, y);
        setTransform(matrix);
    }

    private String timeText;
    private Date dateForText = new Date();
    private SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String mNewTimeText = null;

    /**
     * Hiding the time clears only the drawable text. The callback still gets the raw millisecond
     * value.
     */
    public void setTimeText(long time) {
        dateForText.setTime(time);
        timeText = postFormater.format(dateForText);
        mNewTimeText = bHideTimeDisplay ? null : timeText;
        if (iTimeChangedCallback != null) {
            iTimeChangedCallback.updateTime(index, time);
        }
    }

    public void setHideTime(boolean b) {
        bHideTimeDisplay = b;
    }

    public boolean isScaled() {
        // This is an exact float comparison, so a scale that returns to 1 only approximately still
        // counts as scaled.
        return (scaleAdjust != 1.0f);
    }

    private IClickViewListener onClickCb = null;
    private IScaleViewListener onScaleCb = null;

    public void setOnClickCallback(IClickViewListener cb) {
        onClickCb = cb;
    }

    public void onClick() {
    	DebugMessage.getInstance().debug_ACTIVITY("onClick");

        if (onClickCb != null) {
            onClickCb.onClick(this);
        }
    }

    public void onLongClick() {
        if (onClickCb != null) {
            onClickCb.onLongClick(this);
        }
    }

    public void setOnScaleListener(IScaleViewListener cb) {
        onScaleCb = cb;
    }

    public void onScaleStart() {
        if (onScaleCb != null) {
            onScaleCb.onScaleStart();
        }
    }

    public void onScaleEnd() {
        if (onScaleCb != null) {
            onScaleCb.onScaleEnd();
        }
    }
    
    public boolean isLoading() {
    	return bPlaying;
    }
    
    public void setPlaying(boolean b) {
    	bPlaying = b;
    	
    }

    /**
     * Returns canvasBG while no video size is known, and that stays null until a size-change
     * callback with non-zero dimensions.
     */
    public Bitmap getCurImg()
    {
 	
    	if(!hasVideo())
    	{
    		return canvasBG;
    	}
    	else
    		return getBitmap();
    }

    /**
     * Acts only when the texture actually changes. Any old Surface is torn down first, and then
     * the client gets the new Surface, or null when st is null.
     */
    public void updateSurface(SurfaceTexture st) {
        if(mRTSPClient != null) {
            DebugMessage.d("In updateSurface [" +mRTSPClient.getUID()+ "] setSurface() old:" +surfaceTexture+ ", new:" +st);
        }
        else {
            DebugMessage.d("In updateSurface rtspClient=null, setSurface() old:" +surfaceTexture+ ", new:" +st);
        }

        if (surfaceTexture != st) {
            surfaceTexture = st;

            if (surface != null)
            {
            	destorySurface();
            }

            if (surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
             }

            setSurfaceForRTSP(surface);
        }
    }

    public void setNewSurface() {
        surface = new Surface(surfaceTexture);
        setSurfaceForRTSP(surface);
    }

    public void destorySurface() {
        // Preview is stopped and the client detached before release, so nothing renders into a
        // released Surface.
        stopPreview();
        setSurfaceForRTSP(null);

        if(surface != null) {
            surface.release();
            surface = null;
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public void setRTSPClient(RTSPClient rtspClient) {
        mRTSPClient = rtspClient;
    }

    public void setDisplayIFrameOnly(boolean b) {
        displayIFrameOnly = b;
    }

    protected void setSurfaceForRTSP(Surface surface) {
        if(mRTSPClient != null) {
            mRTSPClient.setSurface(surface);
        }
    }

    public void startPreview() {
        DebugMessage.d("In startPreview\n");
        if (mRTSPClient != null) {
            DebugMessage.d("mRTSPClient not null\n");
            // The client receives the inverse of displayIFrameOnly, so the default of true passes
            // false.
            mRTSPClient.startPreview(displayIFrameOnly == true ? false: true);
        }
    }

    protected void stopPreview() {
        if (mRTSPClient != null) {
            mRTSPClient.stopPreview();
        }
    }
    
    /**
     * Receives the channel index and the millisecond time passed to setTimeText.
     */
    public interface ITimeChangedCallback {
    	void updateTime(int id, long time);
    }
}
