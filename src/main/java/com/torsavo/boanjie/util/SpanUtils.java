/*
 * Builds styled text by appending segments to one SpannableStringBuilder and attaching spans to
 * each segment. A SpanBuilder holds the current segment's text plus pending style fields; append
 * and build call applySpans, which adds the current text, sets one span over its range for each
 * pending style, and resets that style, so each setting covers only one segment. Style setters act
 * on the text given most recently. Example: newBuilder("Total:
 * ").bold().append("12").setForegroundColor(red).build() gives "Total: 12" with characters 0 to 7
 * bold and 7 to 9 red.
 */
package com.torsavo.boanjie.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpanUtils {

    public static SpanBuilder newBuilder(@NonNull CharSequence text) {
        return new SpanBuilder(text);
    }

    public static class SpanBuilder {

        private CharSequence text;
        private int spanFlags;
        /**
         * Marks a colour as unset; a colour equal to this exact value is treated as not set and
         * gets no span.
         */
        private int noColor = 0x12000000;
        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;
        private boolean hasLeadingMargin;
        private int leadingMarginFirst;
        private int leadingMarginRest;
        private boolean hasBullet;
        private int bulletGapWidth;
        private int bulletColor;
        @ColorInt
        private int quoteColor;
        /**
         * A value of -1 marks the size as unset, and scaleX uses the same rule.
         */
        private float relativeSize;
        private float scaleX;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private String typefaceName;
        private Layout.Alignment alignment;
        private Bitmap bitmap;
        @DrawableRes
        private int drawableRes;
        private Drawable drawable;
        private Uri uri;
        private boolean isBitmapImage;
        private boolean isDrawableImage;
        private boolean isUriImage;
        private boolean isResImage;
        private ClickableSpan clickableSpan;
        private String url;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        /**
         * Holds all segments added so far; build returns this same instance.
         */
        private SpannableStringBuilder builder;

        private SpanBuilder(@NonNull CharSequence text) {
            this.text = text;
            // Exclusive-exclusive flags keep text inserted later at either edge of a segment from
            // taking on its spans.
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = noColor;
            this.backgroundColor = noColor;
            this.quoteColor = noColor;
            this.relativeSize = -1.0f;
            this.scaleX = -1.0f;
            this.builder = new SpannableStringBuilder();
        }

        public SpanBuilder setForegroundColor(@ColorInt int color) {
            this.foregroundColor = color;
            return this;
        }

        public SpanBuilder setRelativeSize(float proportion) {
            this.relativeSize = proportion;
            return this;
        }

        public SpanBuilder bold() {
            this.bold = true;
            return this;
        }

        public SpanBuilder append(@NonNull CharSequence text) {
            // Pending styles are applied to the previous text before it is replaced; swapping
            // these steps would drop the previous text and style the new one instead.
            applySpans();
            this.text = text;
            return this;
        }

        public SpannableStringBuilder build() {
            applySpans();
            return builder;
        }

        private void applySpans() {
            //Applies Foreground Color Span
            int intStart = builder.length();
            builder.append(text);
            int intEnd = builder.length();
            if (foregroundColor != noColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), intStart, intEnd, spanFlags);
                // Resetting after use keeps the colour from carrying over to the next segment;
                // each style below is reset the same way.
                foregroundColor = noColor;
            }
            //Applies Background Color Span
            if (backgroundColor != noColor) {
                builder.setSpan(new BackgroundColorSpan(backgroundColor), intStart, intEnd, spanFlags);
                backgroundColor = noColor;
            }
            //Applies LeadIng Margin Span
            if (hasLeadingMargin) {
                builder.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest), intStart, intEnd, spanFlags);
                hasLeadingMargin = false;
            }
            //Applies Quote Color Span
            if (quoteColor != noColor) {
                // Quote and bullet spans are set with flags 0 instead of spanFlags.
                builder.setSpan(new QuoteSpan(quoteColor), intStart, intEnd, 0);
                quoteColor = noColor;
            }
            //Applies Bullet Span
            if (hasBullet) {
                builder.setSpan(new BulletSpan(bulletGapWidth, bulletColor), intStart, intEnd, 0);
                hasBullet = false;
            }
            //Applies Relative Size Span
            if (relativeSize != -1.0f) {
                // A proportion of exactly -1 counts as unset, so it is never applied.
                builder.setSpan(new RelativeSizeSpan(relativeSize), intStart, intEnd, spanFlags);
                relativeSize = -1.0f;
            }
            //Applies Scale X Span
            if (scaleX != -1) {
                builder.setSpan(new ScaleXSpan(scaleX), intStart, intEnd, spanFlags);
                scaleX = -1;
            }
            //Applies Strikethrough Span
            if (strikethrough) {
                builder.setSpan(new StrikethroughSpan(), intStart, intEnd, spanFlags);
                strikethrough = false;
            }
            //Applies Underline Span
            if (underline) {
                builder.setSpan(new UnderlineSpan(), intStart, intEnd, spanFlags);
                underline = false;
            }
            //Applies Superscript Span
            if (superscript) {
                builder.setSpan(new SuperscriptSpan(), intStart, intEnd, spanFlags);
                superscript = false;
            }
            //Applies Subscript Span
            if (subscript) {
                builder.setSpan(new SubscriptSpan(), intStart, intEnd, spanFlags);
                subscript = false;
            }
            //Applies bold Span
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), intStart, intEnd, spanFlags);
                bold = false;
            }
            //Applies italic font Span
            if (italic) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), intStart, intEnd, spanFlags);
                italic = false;
            }
            //Applies bold italic Span
            if (boldItalic) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), intStart, intEnd, spanFlags);
                boldItalic = false;
            }
            //Applies typeface Span
            if (typefaceName != null) {
                builder.setSpan(new TypefaceSpan(typefaceName), intStart, intEnd, spanFlags);
                typefaceName = null;
            }
            //Applies Alignment Span
            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), intStart, intEnd, spanFlags);
                alignment = null;
            }
            //Applies ImageSpan
            if (isBitmapImage || isDrawableImage || isUriImage || isResImage) {
                if (isBitmapImage) {
                    // ImageSpan draws the image in place of the segment's characters.
                    builder.setSpan(new ImageSpan(AppContextHolder.getContext(), bitmap), intStart, intEnd, spanFlags);
                    bitmap = null;
                    isBitmapImage = false;
                } else if (isDrawableImage) {
                    builder.setSpan(new ImageSpan(drawable), intStart, intEnd, spanFlags);
                    drawable = null;
                    isDrawableImage = false;
                } else if (isUriImage) {
                    builder.setSpan(new ImageSpan(AppContextHolder.getContext(), uri), intStart, intEnd, spanFlags);
                    uri = null;
                    isUriImage = false;
                } else if (isResImage) {
                    builder.setSpan(new ImageSpan(AppContextHolder.getContext(), drawableRes), intStart, intEnd, spanFlags);
                    drawableRes = 0;
                    isResImage = false;
                }
            }
            //Applies ClickableSpan
            if (clickableSpan != null) {
                // The caller's ClickableSpan instance is attached as given.
                builder.setSpan(clickableSpan, intStart, intEnd, spanFlags);
                clickableSpan = null;
            }
            //Applies url Span
            if (url != null) {
                builder.setSpan(new URLSpan(url), intStart, intEnd, spanFlags);
                url = null;
            }
            if (hasBlur) {
                // Blurs the segment with the stored radius and blur style.
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), intStart, intEnd, spanFlags);
                hasBlur = false;
            }
            // Restores the default flags for the next segment.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }

}
