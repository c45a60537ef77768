/*
 * Holds the settings for one image edit: the source image, an optional output path and output
 * size, and the effect list. The two-argument constructor leaves the path null and the size 0x0.
 * The path constructor copies the source's displayed size, and the full constructor takes an
 * explicit size. The effect list is copied when set and again when read, so outside lists and the
 * builder's own never share a list object, though they share the effect instances.
 */
package com.sina.weibo.camerakit.session.image;

import com.sina.weibo.camerakit.effectfilter.WBEffect;

import java.util.ArrayList;
import java.util.List;

public class WBImageBuilder {

    // output path
    public String outputPath;
    // output width
    public int outputWidth;
    // output height
    public int outputHeight;
    // image source
    public ImageInfo source;
    // effect list
    public List<WBEffect> mEffectList = new ArrayList<WBEffect>();

    public WBImageBuilder(ImageInfo source , List<WBEffect> effects ){
        // outputPath stays null and outputWidth and outputHeight stay 0 here.
        this.source = source;
        setEffectList(effects);
    }

    public WBImageBuilder(ImageInfo source , String outputPath, List<WBEffect> effects ){
        this.outputPath = outputPath;
        // source must be non-null here. Example: a source with rotation 90 and natural size
        // 4000x3000 gives output size 3000x4000.
        this.outputWidth = source.getWidth();
        this.outputHeight = source.getHeight();
        this.source = source;
        setEffectList(effects);

    }

    public WBImageBuilder(int outputWidth, int outputHeight, String outputPath ,ImageInfo source , List<WBEffect> effects  ) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.outputPath = outputPath;
        this.source = source;
        this.setEffectList(effects);
    }


    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public ImageInfo getSource() {
        return source;
    }

    /**
     * Returns a new list on each call, so adding to or removing from it does not change
     * mEffectList.
     */
    public List<WBEffect> getEffectList() {
        List<WBEffect> result = new ArrayList<WBEffect>();
        result.addAll(mEffectList);
        return result;
    }

    public void setSource(ImageInfo source) {
        this.source = source;
    }

    public void setEffectList(List<WBEffect> effectList) {
        // A null argument leaves the list empty rather than keeping the previous effects.
        mEffectList.clear();
        if(effectList!=null){
            mEffectList.addAll(new ArrayList<WBEffect>(effectList));
        }
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

}
