// Stand-in for MPAndroidChart 2.1.x (not served): a plain line-chart view that draws the LineData it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Each data set is a line through its entries, x by x index (labelled with the x values under the
 * chart) and y between the lowest and highest value of all sets, with a value scale on both sides
 * and a legend at the bottom. A tap selects the nearest point.
 */
public class LineChart extends View {

    private static final int Y_LABELS = 5;

    private LineData mData;
    private String mDescription = "Description";
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mTouchEnabled = true;
    private OnChartValueSelectedListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private float mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** Lays out the plot area and the value range; false when there is nothing to draw. */
    private boolean prepare() {
        if (mData == null || mData.getXVals() == null || mData.getXVals().isEmpty())
            return false;
        boolean any = false;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                if (!any || e.getVal() < mYMin) mYMin = e.getVal();
                if (!any || e.getVal() > mYMax) mYMax = e.getVal();
                any = true;
            }
        }
        if (!any) {
            mYMin = 0f;
            mYMax = 1f;
        }
        float pad = (mYMax - mYMin) * 0.1f;
        if (pad == 0f) pad = Math.max(1f, Math.abs(mYMax) * 0.1f);
        mYMin -= pad;
        mYMax += pad;

        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float left = mPaint.measureText(mAxisLeft.getFormattedLabel(mYMax)) + dp(8);
        mPaint.setTextSize(dp(mAxisRight.getTextSize()));
        float right = mPaint.measureText(mAxisRight.getFormattedLabel(mYMax)) + dp(8);
        int xLines = 1;
        for (String label : mData.getXVals())
            xLines = Math.max(xLines, label.split("\n").length);
        float bottom = xLines * dp(mXAxis.getTextSize() + 2) + dp(mLegend.getTextSize() + 12);
        mContent.set(getPaddingLeft() + left, getPaddingTop() + dp(10),
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
        return mContent.width() > 0 && mContent.height() > 0;
    }

    private float xPos(int xIndex) {
        int n = mData.getXVals().size();
        if (n == 1) return mContent.centerX();
        return mContent.left + mContent.width() * xIndex / (n - 1);
    }

    private float yPos(float val) {
        return mContent.bottom - mContent.height() * (val - mYMin) / (mYMax - mYMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepare())
            return;

        // value scales and grid
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < Y_LABELS; i++) {
            float v = mYMin + (mYMax - mYMin) * i / (Y_LABELS - 1);
            float y = yPos(v);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(1f);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mAxisLeft.getFormattedLabel(v), mContent.left - dp(4), y, mPaint);
            mPaint.setTextSize(dp(mAxisRight.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mAxisRight.getFormattedLabel(v), mContent.right + dp(4), y, mPaint);
        }

        // x labels under the plot, one line of text per "\n"
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            String[] lines = xVals.get(i).split("\n");
            float w = 0;
            for (String line : lines) w = Math.max(w, mPaint.measureText(line));
            float x = xPos(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled())
                x = Math.max(w / 2, Math.min(getWidth() - w / 2, x));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int l = 0; l < lines.length; l++)
                canvas.drawText(lines[l], x, mContent.bottom + (l + 1) * dp(mXAxis.getTextSize() + 2), mPaint);
        }

        // the lines, their points and, if wanted, their values
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(1.5f));
            for (int i = 1; i < entries.size(); i++) {
                Entry a = entries.get(i - 1), b = entries.get(i);
                canvas.drawLine(xPos(a.getXIndex()), yPos(a.getVal()), xPos(b.getXIndex()), yPos(b.getVal()), mPaint);
            }
            mPaint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), dp(4), mPaint);
                if (mData.isDrawValuesEnabled()) {
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setTextSize(dp(9));
                    canvas.drawText(String.valueOf(e.getVal()), xPos(e.getXIndex()), yPos(e.getVal()) - dp(6), mPaint);
                }
            }
        }

        // legend: a form in the set's colour, then its label
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float lx = mContent.left;
        float ly = getHeight() - getPaddingBottom() - dp(6);
        float form = dp(mLegend.getFormSize());
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawCircle(lx + form / 2, ly - form / 2, form / 2, mPaint);
            lx += form + dp(4);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), lx, ly, mPaint);
            lx += mPaint.measureText(set.getLabel()) + dp(10);
        }

        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4), ly, mPaint);
        }
    }

    /** A tap selects the point nearest to it, of any set; with no point the selection is cleared. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            Entry best = null;
            int bestSet = -1;
            float bestDist = Float.MAX_VALUE;
            if (prepare()) {
                List<LineDataSet> sets = mData.getDataSets();
                for (int s = 0; s < sets.size(); s++) {
                    for (Entry e : sets.get(s).getYVals()) {
                        float dx = xPos(e.getXIndex()) - event.getX();
                        float dy = yPos(e.getVal()) - event.getY();
                        float d = dx * dx + dy * dy;
                        if (d < bestDist) {
                            bestDist = d;
                            best = e;
                            bestSet = s;
                        }
                    }
                }
            }
            if (best != null)
                mListener.onValueSelected(best, bestSet, new Highlight(best.getXIndex(), bestSet));
            else
                mListener.onNothingSelected();
        }
        return true;
    }
}
