// Stand-in for Google Mobile Ads' AdView: a plain view that, once an ad is loaded, shows a
// placeholder banner of its AdSize with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Unlike the library's AdView, a ViewGroup that holds a rendered ad, this stub is a plain View
 * that only draws a framed placeholder.
 */
public class AdView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize;
    private String adUnitId;
    private volatile boolean loaded;

    public AdView(Context context) {
        super(context);
        setFocusable(true);
        framePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * The request and ad unit id are ignored and nothing is fetched. The library throws
     * IllegalStateException when the ad size or ad unit id is unset.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        postInvalidate();
    }

    /**
     * Drops the ad and detaches the view from its parent.
     */
    public void destroy() {
        loaded = false;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(adSize.width * density);
            height = Math.round(adSize.height * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        // A focused banner gets a thicker, blue frame.
        float stroke = (isFocused() ? 3 : 1) * density;
        framePaint.setColor(isFocused() ? Color.BLUE : Color.GRAY);
        framePaint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, framePaint);
        textPaint.setTextSize(height / 2f);
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText("Ad", width / 2f, baseline, textPaint);
    }
}
