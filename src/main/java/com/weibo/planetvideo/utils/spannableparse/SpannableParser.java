/*
 * Finds three kinds of ranges in plain text and turns them into spans: URLs by regex, @mentions
 * through findMention and findNameEnd, and bracketed emotion codes through findEmotionRange, all
 * scanned over the original string. parseSpannableWithLimit builds an OwnedSpannableBuilder with
 * RouteSpan links on mentions and CenteredImageSpan images on known emotions, then swaps each URL
 * for an icon and a label. highlightSpannableWithListener instead colors mentions and sets emotion
 * images on an existing Spannable, and returns the ranges it found. In both, a mention that runs
 * into a URL is cut at the URL's start. deleteEmotionBefore removes an image span, or one
 * character, before a cursor.
 */
package com.weibo.planetvideo.utils.spannableparse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.SparseArray;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;
import com.weibo.planetvideo.framework.widget.emotion.Emotion;
import com.weibo.planetvideo.framework.widget.emotion.EmotionManager;
import com.weibo.planetvideo.framework.widget.emotion.EmotionRegistry;
import com.weibo.planetvideo.gallery.model.PicItem;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.utils.spannableparse.span.CenteredImageSpan;
import com.weibo.planetvideo.utils.spannableparse.span.HitStructSpan;
import com.weibo.planetvideo.utils.spannableparse.span.RouteSpan;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.HitStructLookup;
import com.weibo.planetvideo.utils.spannableparse.hitstruct.models.UrlStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableParser {

    public static String sampleText = "@示例用户 没客人就得忍着？？？欲壑难填，快忍不住了\u00a0\u00a0#电影##电影推荐#  " +
            "http://t.cn/A6ZpG2Nk ";

    /**
     * Filled by replaceWithWebLink with the label that replaced a URL and the URL's start and end
     * in the original content. text stays null when the URL is replaced by nothing.
     */
    public static class ParseResult {
        public String text;
        public int start;
        public int end;
    }

    /**
     * A limit of 0 never triggers the picture-only case in replaceWithWebLink, which checks for 1.
     */
    public static OwnedSpannableBuilder parseSpannable(String content, int emotionSize, boolean needDetectUrl, List<UrlStruct> pageDatas) {
        return parseSpannableWithLimit(content, emotionSize, needDetectUrl, pageDatas, 0);
    }

    /**
     * Returns null for null or empty content. If any exception occurs while building, the result
     * is a builder holding the plain content, with no spans and no owner.
     */
    public static OwnedSpannableBuilder parseSpannableWithLimit(String content, int emotionSize, boolean needDetectUrl, List<UrlStruct> pageDatas, int limit) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Context context = BaseApp.getApp().getApplicationContext();
        try {
            //匹配URL
            ArrayList<Pair<Integer, Integer>> mUrlPositionList = new ArrayList<Pair<Integer, Integer>>();
            // Requires an http, ftp or https scheme, then a host with a 2 to 6 letter ending or a
            // dotted IPv4 address, optional ports and an optional path. In the path class, '/-~'
            // is a range covering ASCII '/' through '~', so '?', '=' and ':' are accepted. The
            // match stops at a space, at '!' or '#', or at any non-ASCII character.
            Pattern p1 = Pattern
                    .compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
            Matcher m1 = p1.matcher(content);
            // Without URL detection the list stays empty, so no mention is cut and no URL is
            // replaced.
            if (needDetectUrl) {
                while (m1.find()) {
                    int start = m1.start();
                    int end = m1.end();
                    mUrlPositionList.add(new Pair<>(start, end));
                }
            }

            ArrayList<Pair<Integer, Integer>> mProfilePositionList = new ArrayList<Pair<Integer, Integer>>();
            Pair<Integer, Integer> position = findMention(content, -1);
            while (position != null) {
                if (mUrlPositionList.size() > 0) {
                    for (int j = 0; j < mUrlPositionList.size(); j++) {
                        Pair<Integer, Integer> urlPair = mUrlPositionList.get(j);
                        // A mention that starts before a URL and reaches past the URL's start is
                        // cut there, and only the first such URL is used. For '@ab' directly
                        // followed by a URL, the name scan stops at the scheme's ':' and gives
                        // (0,7). The URL starts at 3, so the range becomes (0,3).
                        if (position.first < urlPair.first && position.second > urlPair.first) {
                            position = new Pair<>(position.first, urlPair.first);
                            break;
                        }
                    }
                }

                mProfilePositionList.add(position);

                // The next search starts at this range's end, so mention ranges never overlap.
                position = findMention(content, position.second);
            }


            /* 查找表情 */
            ArrayList<Pair<Integer, Integer>> mEmotionPositionList = new ArrayList<Pair<Integer, Integer>>();
            Pair<Integer, Integer> emotionPosition = findEmotionRange(content, -1);
            while (emotionPosition != null) {
                mEmotionPositionList.add(emotionPosition);
                emotionPosition = findEmotionRange(content, emotionPosition.second);
            }

            OwnedSpannableBuilder spannable = new OwnedSpannableBuilder(content);
            spannable.setOwner(new DefaultStatisticsContext(BaseApp.getApp()));

            //处理用户名高亮
            if (mProfilePositionList.size() > 0) {
                // Mention and emotion spans are set at original-content offsets before any URL is
                // replaced. SpannableStringBuilder then moves these spans along when a later
                // replace changes the text before them.
                for (int i = 0; i < mProfilePositionList.size(); i++) {
                    Pair<Integer, Integer> pair = mProfilePositionList.get(i);

                    applyProfileLink(spannable, content, pair.first, pair.second, limit);
                }
            }

            //处理表情
            if (mEmotionPositionList.size() > 0) {
                Iterator<Pair<Integer, Integer>> it = mEmotionPositionList.iterator();
                while (it.hasNext()) {
                    Pair<Integer, Integer> pair = it.next();
                    String emoPlainText = content.substring(pair.first, pair.second);
                    if ("[超话]".equals(emoPlainText)) {
                        it.remove();
                        continue;
                    }
                    // Bracket text with no registered emotion stays as plain text, and so does the
                    // [超话] token skipped above.
                    Emotion emotion = EmotionRegistry.findEmotion(emoPlainText);
                    if (emotion != null) {
                        spannable.setSpan(createEmotionSpan(context, emotionSize, emotion), pair.first,
                                pair.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            //处理URL
            Collections.reverse(mUrlPositionList);
            // URLs are replaced from last to first because each replace changes the length of
            // everything after it. With URLs at (10,30) and (40,60) and the 5-character default
            // label, replacing (10,30) first would shift the second URL to (25,45). Going backward
            // leaves the earlier offsets untouched.
            while (mUrlPositionList.size() > 0) {
                Pair<Integer, Integer> urlPair = mUrlPositionList.get(0);
                if (urlPair == null) {
                    continue;
                }
                replaceWithWebLink(spannable, content, urlPair.first, urlPair.second, pageDatas, emotionSize,
                        limit);
                mUrlPositionList.remove(0);
            }
            return spannable;
        } catch (Exception e) {
            return new OwnedSpannableBuilder(content);
        }
    }

    /*
     * 获取表情
     */
    public static CenteredImageSpan createEmotionSpan(Context context, int emotionSize, Emotion emotion) {
        Drawable drawable;

        if (EmotionManager.isDefaultResId(emotion.getResId()) && !TextUtils.isEmpty(emotion.getLocalPath())) {
            drawable = EmotionManager.loadDrawable(emotion);
        } else {
            drawable = context.getResources().getDrawable(emotion.getResId());
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, emotionSize, emotionSize);
        }
        return new CenteredImageSpan(drawable);
    }

    private static Pair<Integer, Integer> findMention(String content, int startIndex) {
        try {
            int start;
            int index = content.indexOf("@", startIndex);
            // The space and repeated-'@' checks run only when at least one character follows
            // the '@'.
            if (index >= 0 && index + 1 < content.length()) {
                // Recursing from index+1 skips this '@', so for '@ @bob' the search moves on to
                // the second '@'.
                String charAfterAt = content.substring(index + 1, index + 2);
                if (charAfterAt.equals(" ")) {
                    return findMention(content, index + 1);
                }

                // 连续的@只从最后一个开始
                String nextChar;
                int lastAt = index;
                do {
                    if (content.length() <= lastAt + 1) {
                        break;
                    }

                    nextChar = content.substring(lastAt + 1, lastAt + 2);
                    if (nextChar.equals("@")) {
                        lastAt++;
                    } else {
                        break;
                    }
                } while (true);
                index = lastAt;
            }

            if (index < 0 || index >= content.length()) {
                return null;
            }

            int space = content.indexOf(" ", index);
            int nameEnd = findNameEnd(content, index);
            // Because && binds tighter than ||, the name end wins when there is no space at all or
            // when it comes before the space. For '@bob,hi there' the name end 4 beats the space
            // at 7, giving (0,4). For '@,x' the name end is 1, so the range holds only the '@'.
            if (nameEnd != -1 && nameEnd < content.length() && space == -1
                    || nameEnd > 0 && nameEnd < space) {
                space = nameEnd;
            }

            if (space > 0) {
                start = space;
            } else {
                // A lone '@' as the last character is not a mention.
                if (index == content.length() - 1) {
                    return null;
                }

                // With no space and no name end, the name runs to the end of the text, so '@bob'
                // gives (0,4).
                start = content.length();
            }

            return new Pair<Integer, Integer>(index, start);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Returns the index of the first character after startIndex that is not a name character, or
     * -1 when the text ends first. Name characters are CJK ideographs U+4E00 to U+9FA5, ASCII
     * letters and digits, '_', the middle dot U+00B7 and '-'.
     */
    private static int findNameEnd(String s, int startIndex) {
        int e = startIndex;
        do {
            e += 1;
            if (e >= s.length()) {
                return -1;
            }

            String current = String.valueOf(s.charAt(e));
            if ((!current.matches("[\\x{4e00}-\\x{9fa5}A-Za-z0-9_\\x{00b7}\\-]"))) {
                return e;
            }
        }
        while (true);
    }

    /**
     * Returns the first bracketed code at or after startIndex, with an exclusive end that includes
     * the ']', or null. If another '[' appears before the matching ']', the start moves to the
     * last '[' before it, so '[a[smile]' gives (2,9), which is '[smile]'. A '[' with no later ']'
     * makes end 0 and returns null, which ends the caller's scan.
     */
    private static Pair<Integer, Integer> findEmotionRange(String content, int startIndex) {
        int start = content.indexOf("[", startIndex);

        if (start >= 0) {
            int end = content.indexOf("]", start + 1) + 1;

            int nextStart = content.indexOf("[", start + 1);
            while (nextStart < end && nextStart > 0) {
                start = nextStart;
                end = content.indexOf("]", nextStart + 1) + 1;
                nextStart = content.indexOf("[", nextStart + 1);
            }

            if (start >= 0 && start < content.length() && end > 0 && end < content.length() + 1) {
                return new Pair<Integer, Integer>(start, end);
            }
        }
        return null;
    }

    /**
     * The span covers the '@' and the name. The name, without the '@', is URI-encoded into the
     * screen_name query of the profile route.
     */
    private static void applyProfileLink(OwnedSpannableBuilder spannableBuilder, String content, int start, int end, int limit) {
        String title = content.substring(start + 1, end);
        String url = SchemeUtils.buildSchemeUri("profile/profile_page") + "?screen_name=" + Uri.encode(title);
        RouteSpan span = new RouteSpan(spannableBuilder, url);
        spannableBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Replaces content[start,end) in the builder with a label whose first character is drawn over
     * by an icon image. With no matching UrlStruct, the label is the 5-character default, linked
     * by a RouteSpan to the raw URL. With a match, the label is '图' plus the struct's show text,
     * or the default when that text is empty. It is linked by a HitStructSpan and uses the
     * struct's picture as the icon when that picture loads. Offsets after end shift by the label
     * length minus the URL length.
     */
    private static ParseResult replaceWithWebLink(OwnedSpannableBuilder spannableBuilder, String content, int start, int end, List<UrlStruct> pageDatas,
                                                  int size, int limit) {
        ParseResult result = new ParseResult();
        result.start = start;
        result.end = end;
        Context context = BaseApp.getApp().getApplicationContext();

        String url = content.substring(start, end);

        SpannableString ss;
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_small_web);

        UrlStruct struct = HitStructLookup.findStruct(url, pageDatas);
        String text = "图网页链接";
        if (struct == null) {
            ss = new SpannableString(text);
            result.text = text;
            drawable.setBounds(0, 0, size, size);
            ss.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RouteSpan(spannableBuilder, url), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            PicItem picItem = struct.getPicItem();
            // With limit 1 and a struct that has a picture, the URL is deleted from the text and
            // result.text stays null.
            if (limit == 1 && picItem != null) {
                ss = new SpannableString("");
            } else {
                String showText = struct.getShowText();
                if (!TextUtils.isEmpty(showText)) {
                    text = "图" + showText;
                }
                result.text = text;
                ss = new SpannableString(text);
                // Falls back to the default web icon when the picture cannot be loaded.
                Drawable pic = loadPicDrawable(context, struct.urlTypePic);
                if (pic != null) {
                    drawable = pic;
                }
                drawable.setBounds(0, 0, size, size);
                ss.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new HitStructSpan(spannableBuilder, struct), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        spannableBuilder.replace(start, end, ss);
        return result;
    }

    /**
     * Downloads the image as a file, waits on the calling thread for it, then decodes it. Returns
     * null for an empty URL, a failed or interrupted load, or a file that does not decode.
     */
    private static Drawable loadPicDrawable(Context context, String urlTypePic) {
        if (TextUtils.isEmpty(urlTypePic)) {
            return null;
        }

        File file;
        try {
           file = ImageLoader.with(context).asFile().load(urlTypePic).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            file = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            file = null;
        }

        if (file == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        }
        return null;
    }


    /**
     * Same as highlightSpannableWithListener, with no listener.
     */
    public static SparseArray<ArrayList<Pair<Integer, Integer>>> highlightSpannable(Context context,
                                                                                    Spannable str,
                                                                                    boolean filter,
                                                                                    int start,
                                                                                    int count) {
        return highlightSpannableWithListener(context, str, filter, start, count, null);
    }

    /**
     * 为spannable打 at span 和 emoticon span
     *
     * @param str                  spannable文字
     * @param filter               是否识别URL，识别到的URL会截断@用户名
     * @param start                查找at等span的起始索引
     * @param count                查找span的片段长度
     * @param spanPositionListener span位于文字末尾时回调
     * @return 0：@用户的位置，1：表情的位置
     */
    public static SparseArray<ArrayList<Pair<Integer, Integer>>> highlightSpannableWithListener(Context context,
                                                                                                Spannable str,
                                                                                                boolean filter,
                                                                                                int start,
                                                                                                int count,
                                                                                                SpanPositionListener spanPositionListener) {
        // A zero count returns null before any span is touched.
        if (str == null || count == 0) {
            return null;
        }

        //根据索引删除掉原有的colorSpan
        try {
            // Only color spans lying wholly inside [start, start+count] are removed, so coloring
            // outside the edited stretch stays. With start 5 and count 3, a span at (5,8) is
            // removed and one at (4,6) stays. Exceptions here are ignored.
            ForegroundColorSpan foregroundColorSpans[] = str.getSpans(0, str.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : foregroundColorSpans) {
                int spanStart = str.getSpanStart(span);
                int spanEnd = str.getSpanEnd(span);
                if (spanStart >= start && spanEnd <= start + count) {
                    str.removeSpan(span);
                }
            }
        } catch (Exception e) {

        }

        // Mentions are found across the whole text and colored regardless of start and count. Only
        // emotions are filtered, and only by start.
        String content = str.toString();
        //匹配URL
        ArrayList<Pair<Integer, Integer>> mUrlPositionList = new ArrayList<Pair<Integer, Integer>>();

        Pattern p = Pattern
                .compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
        Matcher m = p.matcher(content);
        if (filter) {
            while (m.find()) {
                int urlStart = m.start();
                int urlEnd = m.end();
                mUrlPositionList.add(new Pair<>(urlStart, urlEnd));
            }
        }

        /* 查找@用户 */
        ArrayList<Pair<Integer, Integer>> mProfilePositionList = new ArrayList<Pair<Integer, Integer>>();
        Pair<Integer, Integer> position = findMention(content, -1);

        while (position != null) {
            if (mUrlPositionList.size() > 0) {
                for (int j = 0; j < mUrlPositionList.size(); j++) {
                    Pair<Integer, Integer> one = mUrlPositionList.get(j);
                    if (position.first < one.first && position.second > one.first) {
                        position = new Pair<>(position.first, one.first);
                        break;
                    }
                }
            }

            mProfilePositionList.add(position);

            position = findMention(content, position.second);
        }

        /* 查找表情 */
        ArrayList<Pair<Integer, Integer>> mEmotionPositionList = new ArrayList<Pair<Integer, Integer>>();
        Pair<Integer, Integer> emotionPosition = findEmotionRange(content, -1);

        while (emotionPosition != null) {

            // Emotions starting before start are left out of both the new spans and the returned
            // list.
            if (emotionPosition.first >= start) {
                mEmotionPositionList.add(emotionPosition);
            }

            emotionPosition = findEmotionRange(content, emotionPosition.second);
        }

        SparseArray<ArrayList<Pair<Integer, Integer>>> positionArray = new SparseArray<>();

        //处理用户名高亮
        positionArray.put(0, mProfilePositionList);
        if (mProfilePositionList.size() > 0) {
            Iterator<Pair<Integer, Integer>> it = mProfilePositionList.iterator();
            while (it.hasNext()) {
                Pair<Integer, Integer> pos = it.next();
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff3C6E9E"));
                // The listener is told of a range that ends at the end of the text before that
                // range's span is set.
                if (pos.second == content.length() && spanPositionListener != null) {
                    spanPositionListener.onTrailingSpan(pos.first, pos.second);
                }
                str.setSpan(span, pos.first, pos.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The returned emotion list also holds bracket ranges with no registered emotion, and
        // those get no span.
        positionArray.put(1, mEmotionPositionList);
        //处理表情
        if (mEmotionPositionList.size() > 0) {
            Iterator<Pair<Integer, Integer>> it = mEmotionPositionList.iterator();
            while (it.hasNext()) {
                Pair<Integer, Integer> pos = it.next();
                Emotion emotion = EmotionRegistry.findEmotion(
                        content.substring(pos.first, pos.second)
                );
                if (emotion == null) {
                    continue;
                }
                // Emotion images here are 16dp square, converted to pixels.
                CenteredImageSpan span = createEmotionSpan(context, KeyboardUtils.dpToPx(16.0F), emotion);
                if (pos.second == content.length() && spanPositionListener != null) {
                    spanPositionListener.onTrailingSpan(pos.first, pos.second);
                }
                str.setSpan(span, pos.first, pos.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return positionArray;
    }

    /**
     * Deletes backward from position. If an ImageSpan ends exactly there, its whole range is
     * deleted; otherwise only the single character before position is. When nothing ends at
     * position, position must be at least 1.
     */
    public static Editable deleteEmotionBefore(Editable editable, int position) {
        int imageStart = 0;
        int imageEnd = 0;
        ImageSpan imageSpan = null;

        ImageSpan[] spans = editable.getSpans(0, position, ImageSpan.class);
        if (spans.length > 0) {
            for (int i = spans.length - 1; i >= 0; i--) {
                ImageSpan span = spans[i];
                imageEnd = editable.getSpanEnd(span);
                // Spans are checked from the end of the returned array. When none matches,
                // imageEnd keeps the last checked end, so the check below fails. For an image over
                // (2,9), position 9 deletes 2 to 9, and position 8 deletes only 7 to 8.
                if (imageEnd == position) {
                    imageSpan = span;
                    break;
                }
            }

            if (imageEnd == position) {
                imageStart = editable.getSpanStart(imageSpan);
                editable.removeSpan(imageSpan);
                editable.delete(imageStart, imageEnd);
            } else {
                editable.delete(position - 1, position);
            }
        } else {
            editable.delete(position - 1, position);
        }

        return editable;
    }
}
