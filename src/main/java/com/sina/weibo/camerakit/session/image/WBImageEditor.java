/*
 * Renders a source image through an effect chain with a SurfaceRenderer, either offscreen into a
 * file or on screen into a TextureView. init or start(builder) stores the builder; a non-empty
 * output path selects the save setup, otherwise the preview setup. Through onRenderCreate the
 * renderer obtains its input effect: the editor gets the bitmap, checks it and the output size,
 * builds a BitmapTextureEffect counter-rotated by the source rotation, and installs the builder's
 * effects. onRequestRender writes the frame through WBFFmpegUtils and reports the outcome to the
 * listener. Outcomes go into the logs map, which getLog extends with input and output image
 * details.
 */
package com.sina.weibo.camerakit.session.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;

import com.sina.weibo.camerakit.effectfilter.InputSize;
import com.sina.weibo.camerakit.effectfilter.RenderCallback;
import com.sina.weibo.camerakit.effectfilter.SurfaceRenderer;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.effectfilter.input.BitmapTextureEffect;
import com.sina.weibo.camerakit.encoder.RenderHandler;
import com.sina.weibo.camerakit.session.WBFFmpegUtils;
import com.sina.weibo.camerakit.utils.LogHelper;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WBImageEditor implements RenderCallback, WBImageEditorInterface {

    private static final String TAG = "WBPicProcessor";

    private Context mContext;
    private RenderHandler mRenderHandler = null;
    private SurfaceRenderer mRenderer;
    private Bitmap mBitmap;
    private WBImageBuilder mBuilder;
    /**
     * Created in init; every method that writes to it needs init or start(builder) to have run
     * first.
     */
    private HashMap<String ,Object> logs;

    private WBImageEditorListener mListener;

    /**
     * Starts at count 0 and is never reassigned, so the await in start returns at once.
     */
    private CountDownLatch latch = new CountDownLatch(0);

    /**
     * Used only by the preview setup, which dereferences it, so an editor built without a view
     * needs builders with an output path.
     */
    private TextureView mTextureView;

    public WBImageEditor(Context context){
        this.mContext = context;
    }

    public WBImageEditor(Context context,TextureView surface){
        this.mContext = context;
        this.mTextureView = surface;
    }


    @Override
    public void setListener(WBImageEditorListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the builder and resets the log map; rendering begins with start().
     */
    public void init(WBImageBuilder builder){
        mBuilder = builder;
        logs = new HashMap<String ,Object>();
    }

    public void start(){
        try {
            // Requires init first. Waits at most 3000 ms, and an interrupt is ignored.
            this.latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        if(!TextUtils.isEmpty(mBuilder.getOutputPath())){
            initSaveHandler();
        }else{
            resetRender();
        }
    }

    @Override
    public void start(WBImageBuilder builder) {
        // Same dispatch as start(), but without the latch wait.
        init(builder);
        if(!TextUtils.isEmpty(mBuilder.getOutputPath())){
            initSaveHandler();
        }else{
            resetRender();
        }
    }

    private void initSaveHandler(){
        // Releases any earlier handler and renderer first, so repeated starts don't keep old ones
        // alive.
        if(mRenderHandler!=null){
            mRenderHandler.release();
        }
        mRenderHandler = RenderHandler.create(TAG);
        if(mRenderer!=null){
            try {
                mRenderer.releaseEnv();
            } catch (InterruptedException e) {
            }
        }
        mRenderer = new SurfaceRenderer(mContext,this);
        InputSize ps = new InputSize();
        // The renderer's input size is the source's displayed (rotated) size.
        ps.setSize( mBuilder.getSource().getWidth(), mBuilder.getSource().getHeight());
        mRenderer.setInputSize(ps);
        // A non-null result overrides the builder's output size. Otherwise the builder's own size
        // stays, which is 0x0 for the two-argument constructor and fails in onRenderCreate. This
        // must run before setupOffscreen reads the size.
        int[] size = ThreadUtils.scaleToDeviceTexture( mBuilder.getSource().getWidth(), mBuilder.getSource().getHeight());
        if(size!=null){
            mBuilder.setOutputWidth(size[0]);
            mBuilder.setOutputHeight(size[1]);
        }
        mRenderHandler.setupOffscreen(null,mBuilder.getOutputWidth(), mBuilder.getOutputHeight(), true,mRenderer);
        mRenderHandler.requestFrame();
    }

    private void resetRender(){
        if(mRenderer!=null){
            try {
                mRenderer.releaseEnv();
            } catch (InterruptedException e) {
            }
        }
        mRenderer = new SurfaceRenderer(mContext,this);
        // The environment is created at once only if the view already has its surface; otherwise
        // creation waits for the listener below.
        if(mTextureView.getSurfaceTexture()!=null){
            mRenderer.createEnv(mTextureView.getSurfaceTexture());
        }else{
            // future wait surface
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mRenderer.createEnv(mTextureView.getSurfaceTexture());
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
        InputSize ps = new InputSize();
        // Preview uses a crop size with Center_Crop mode instead of the save path's plain input
        // size.
        ps.setCropSize( mBuilder.getSource().getWidth(), mBuilder.getSource().getHeight());
        mRenderer.setInputSize(ps);
        mRenderer.setRenderMode(WBGLRenderer.Render_Mode.Center_Crop);
    }

    @Override
    public void update(){
        if(mRenderer!=null){
            mRenderer.requestFrame();
        }
    }

    /**
     * The flag only adds a surface clear before the release; release is scheduled in both cases,
     * and mRenderer is not set to null.
     */
    public void stop(boolean waitForCompleted){
        if(mRenderer!=null){
            if(waitForCompleted){
                mRenderer.clearSurface();
            }
            mRenderer.scheduleRelease();
        }
    }

    public void release(){
        if(mRenderHandler!=null){
            mRenderHandler.release();
        }
        // Also recycles a bitmap the caller supplied through ImageInfo, since onRenderCreate
        // stores it in mBitmap.
        recycleBitmap();
    }

    private void recycleBitmap(){
        if(mBitmap!=null&&!mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    @Override
    public WBEffect onRenderCreate() {
        // Without a builder there is no input, so failure is reported and no effect is returned.
        if(mBuilder==null){
            if(mListener!=null){
                mListener.onProcessFailed();
            }
            return null;
        }
        Bitmap bitmap;
        if(mBuilder.getSource().getBitmap()!=null){
            bitmap = mBuilder.getSource().getBitmap();
        }else{
            bitmap = ThreadUtils.decodeBitmapSafely(mBuilder.getSource());
        }
        if(bitmap!=null){
            if(!TextUtils.isEmpty(mBuilder.getOutputPath())){
                // A zero output size is an error only when saving; a preview builder with 0x0
                // output passes.
                if(mBuilder.getOutputHeight()==0||mBuilder.getOutputWidth()==0){
                    logs.put("final_state","fail");
                    logs.put("error_msg","invalid output param");
                    if(mListener!=null){
                        mListener.onProcessFailed();
                    }
                    return null;
                }
            }
        }else{
            logs.put("final_state","fail");
            logs.put("error_msg","invalid input file");
            if(mListener!=null){
                mListener.onProcessFailed();
            }
            return null;
        }
        // Recycles the previous bitmap only if it is a different object, so re-rendering the same
        // bitmap never recycles the one about to be drawn.
        if(mBitmap!=bitmap){
            recycleBitmap();
        }
        mBitmap = bitmap;
        BitmapTextureEffect effect  = new BitmapTextureEffect(mBitmap);
        effect.init(mContext);
        // Example: a source with rotation 90 gets a texture rotation of -90.
        effect.setRotation(-mBuilder.getSource().getRotation());
        mRenderer.setEffectList(mBuilder.getEffectList());
        // The frame request is posted to the main thread instead of being made inside this
        // callback.
        ThreadUtils.postToMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
        return effect;
    }

    @Override
    public void onRequestRender(WBEffectFrame frame) {
        if(!TextUtils.isEmpty(mBuilder.getOutputPath())){
           // A result above 0 counts as success.
           int result = WBFFmpegUtils.saveFrame(mBuilder.getOutputPath(),
                   frame.getWidth(),frame.getHeight(), -1);
            // Without a listener the file is still written, but nothing is recorded in logs.
            if(mListener!=null){
                if(result>0){
                    logs.put("final_state","success");
                    mListener.onProcessFinish();
                }else{
                    logs.put("final_state","fail");
                    logs.put("error_msg","ffmpeg export failed");
                    mListener.onProcessFailed();
                }
            }
        }
    }

    @Override
    public void onFinishSwap() {
    }

    public HashMap<String ,Object> getLog() {
        // Input details are re-added on every call.
        logs.putAll(LogHelper.imageInfoMap( mBuilder.getSource(), "input"));
        logs.put("input_file_type",1);
        if(!TextUtils.isEmpty(mBuilder.getOutputPath())){
            // Output details are read back from the file on disk, so they reflect a finished save.
            ImageInfo info = new ImageInfo(mBuilder.getOutputPath());
            logs.putAll(LogHelper.imageInfoMap( info, "output"));
        }
        return logs;
    }

    @Override
    public List<WBEffect> getEffects() {
        return mBuilder.getEffectList();
    }

}
