/*
 * Shows text that, when it is too long, is cut short and ends with an ellipsis string followed by
 * the last suffixLength characters of the full text. Each measure pass restores the full text,
 * lets TextView lay it out, and rewrites the text if the layout has more lines than maxLines or is
 * taller than the content area. originalText keeps the full text, and captureText is switched off
 * while applyEllipsize writes the shortened text so that this text is not taken as the new
 * original. findTrimIndex picks the cut point so that it never falls inside a CharacterStyle span,
 * using the half-open Range class.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizeTextView extends TextView {

  /**
   * Full text last set from outside. Every onMeasure starts from it, so a shortened text is never
   * measured as the source.
   */
  private CharSequence originalText;
  private int maxLines;

  /**
   * Count of trailing characters of originalText kept after the ellipsis. When it exceeds the text
   * length, subSequence in applyEllipsize throws, and the catch in onMeasure prints the exception.
   */
  private int suffixLength;
  private CharSequence ellipsisText;

  /**
   * True when the last width spec was EXACTLY. setText then requests layout, so the new text is
   * ellipsized on the next pass.
   */
  private boolean exactlyMeasured;
  /**
   * When false, setText shows text without replacing originalText. applyEllipsize clears it only
   * while it writes the shortened text.
   */
  private boolean captureText = true;

  public EllipsizeTextView(Context context) {
    this(context, null);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    originalText = getText();

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
    suffixLength = typedArray.getInt(R.styleable.EllipsizeTextView_suffixLength, 0);
    ellipsisText = typedArray.getText(1);
    if (ellipsisText == null) {
      ellipsisText = "...";
    }
    typedArray.recycle();
  }

  /**
   * Sets maximum lines limits
   *
   * @param maxLines maximum lines
   */
  @Override
  public void setMaxLines(int maxLines) {
    // The field copy is what isOverMaxLines reads. Its default of 0 turns the line-count check
    // off, leaving only the height check.
    if (this.maxLines != maxLines) {
      super.setMaxLines(maxLines);
      this.maxLines = maxLines;
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Resets the shown text to the full text before measuring, so a previous truncation does not
    // shrink the result.
    setText(originalText);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    try {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      this.exactlyMeasured = (widthMode == MeasureSpec.EXACTLY);

      Layout layout = getLayout();
      if (layout != null) {
        // Either overflow triggers truncation: more lines than maxLines, or a layout taller than
        // the measured content height.
        if (isOverMaxLines(layout) || isTextOverflowing(layout)) {
          applyEllipsize(layout);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setText(CharSequence originalText, BufferType type) {
    if (captureText) { // drops extra text set when ellipsize text set.
      this.originalText = originalText;
    }
    super.setText(originalText, type);
    if (exactlyMeasured) requestLayout();
  }

  private boolean isOverMaxLines(Layout layout) {
    return layout.getLineCount() > maxLines && maxLines > 0;
  }

  private boolean isTextOverflowing(Layout layout) {
    // Compares the whole layout's pixel height with the height inside the vertical padding.
    return layout.getHeight() > (getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
  }

  private void applyEllipsize(Layout layout) {
    CharSequence originalText = this.originalText;
    CharSequence suffixText = originalText.subSequence(originalText.length() - suffixLength, originalText.length());

    int widthMatchConstraints
        = layout.getWidth() - getPaddingLeft() - getPaddingRight();

    int visibleEndLine = findVisibleLineCount(layout);
    // Keeps at least one line. With a content height of 100 and line bottoms of 40, 80 and 120,
    // the visible count is 2, so the index is 1 and lineEnd is the end of the second line.
    int visibleEndLineIndex = Math.max(1, visibleEndLine) - 1;
    int lineWidth = (int) layout.getLineWidth(visibleEndLineIndex);
    int lineEnd = layout.getLineEnd(visibleEndLineIndex);
    // Pixel width needed after the cut, for the ellipsis plus the suffix, rounded down and then
    // increased by 1.
    int suffixWidth = (int) (Layout.getDesiredWidth(ellipsisText, getPaint()) +
        Layout.getDesiredWidth(suffixText, getPaint())) + 1;// 1 for right offset.
    captureText = false;
    // Example: a constraint of 300, a last line of 280 and a suffix width of 40 give an overflow
    // of 20. At least 20 pixels of text are then removed from the end of that line.
    if (lineWidth + suffixWidth > widthMatchConstraints) {
      int overFlowLength = lineWidth + suffixWidth - widthMatchConstraints;
      CharSequence lineText = originalText.subSequence(0, lineEnd);
      // findTrimIndex returns how many chars to drop from the end of the line text, so
      // actualEndIndex is the shortened end offset.
      int actualEndIndex = lineEnd - findTrimIndex(overFlowLength, lineText);
      setText(originalText.subSequence(0, actualEndIndex));
      append(ellipsisText);
      append(suffixText);
    } else {
      setText(originalText.subSequence(0, lineEnd));
      append(ellipsisText);
      append(suffixText);
    }
    captureText = true;
  }

  private int findVisibleLineCount(Layout layout) {
    // Content height, the same value that isTextOverflowing compares against.
    int measured = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    for (int i = 0; i < layout.getLineCount(); i++) {
      // Returns the index of the first line whose bottom passes the content height, which equals
      // the count of lines that fit. If none passes, the full line count is returned.
      if (measured < layout.getLineBottom(i)) {
        return i;
      }
    }
    return layout.getLineCount();
  }

  /**
   * Returns the count of UTF-16 chars to remove from the end of text so that the removed tail
   * measures at least width pixels. It steps back by code points so a surrogate pair is never
   * split, and returns 0 for empty text.
   */
  private int findTrimIndex(int width, CharSequence text) {
    if (TextUtils.isEmpty(text)) return 0;
    List<Range<Integer>> spanRanges = collectSpanRanges(text);

    String lineTextString = text.toString();
    int textLength = text.length();

    int totalLength = lineTextString.codePointCount(0, text.length());
    int currentWidth = 0;
    // Stops once the tail is wide enough or the whole text is consumed. In the second case the
    // result is the full length.
    while (totalLength > 0 && width > currentWidth) {
      totalLength--;
      int current = lineTextString.offsetByCodePoints(0, totalLength);

      // never cut through a span.
      Range<Integer> spanRange = findSpanContaining(spanRanges, current);
      // A cut inside a span moves to the span's start, so the whole span is removed together.
      if (spanRange != null) {
        current = spanRange.getLower();
        totalLength = lineTextString.codePointCount(0, current);
      }

      // Measures the tail from the candidate cut to the end, which is the text that would be
      // dropped.
      currentWidth = (int) Layout.getDesiredWidth(
          text.subSequence(current, textLength), getPaint());
    }

    int finalLength = lineTextString.offsetByCodePoints(0, totalLength);
    return textLength - finalLength;
  }

  private Range<Integer> findSpanContaining(List<Range<Integer>> spanRanges, int position) {
    if (spanRanges == null || spanRanges.isEmpty()) return null;
    for (Range<Integer> spanRange : spanRanges) {
      if (spanRange.contains(position)) {
        return spanRange;
      }
    }
    return null;
  }

  private List<Range<Integer>> collectSpanRanges(CharSequence text) {
    SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
    CharacterStyle[] characterStyleSpan = spannable.getSpans(0, spannable.length(), CharacterStyle.class);

    if (characterStyleSpan == null || characterStyleSpan.length == 0) {
      return Collections.emptyList();
    }

    List<Range<Integer>> spanRanges = new ArrayList<>();
    for (CharacterStyle characterStyle : characterStyleSpan) {
      // Each span becomes the half-open interval [start, end), so a position equal to the span end
      // counts as outside the span.
      Range<Integer> spanRange = new Range<>(spannable.getSpanStart(characterStyle), spannable.getSpanEnd(characterStyle));
      spanRanges.add(spanRange);
    }
    return spanRanges;
  }

  /**
   * Only stores the values. They take effect on the next onMeasure.
   */
  public void setEllipsizeText(CharSequence ellipsis, int suffixLength) {
    this.ellipsisText = ellipsis;
    this.suffixLength = suffixLength;
  }

  /**
   * Half-open interval [lower, upper). The constructor rejects lower greater than upper, and equal
   * bounds contain nothing.
   */
  public final static class Range<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
      this.lower = lower;
      this.upper = upper;

      if (lower.compareTo(upper) > 0) {
        throw new IllegalArgumentException("lower must be less than or equal to upper");
      }
    }

    public T getLower() {
      return lower;
    }

    public boolean contains(T point) {
      return point.compareTo(lower) >= 0 && point.compareTo(upper) < 0;
    }
  }

}
