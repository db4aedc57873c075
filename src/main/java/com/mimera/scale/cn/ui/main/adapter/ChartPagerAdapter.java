/*
 * Gives a ViewPager one ChartView per stored week, made in instantiateItem and removed in
 * destroyItem, with getWeek mapping pager positions to the reversed list. Each ChartView fixes its
 * week's y range once through setAxis, which writes into the shared WeightData, then draws the
 * line, points and date labels, optionally revealing them left to right over 700 ms. A tap marks
 * the nearest day in that same data and passes its weight, date and page position to the activity.
 */
package com.mimera.scale.cn.ui.main.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.data.Content;
import com.mimera.scale.cn.data.WeightData;
import com.mimera.scale.cn.util.UnitUtil;
import com.mimera.scale.cn.util.ViewUtil;

import java.util.ArrayList;

/**
 * A page per week of TOIData.getWeekWeightData(), each day's weight drawn as a line chart. The
 * last page is this week (the list's first), older weeks lie to its left. A tapped day is
 * reported to the activity through PagerAdapterListener.
 */
public class ChartPagerAdapter extends PagerAdapter {
    private Context mContext;
    private PagerAdapterListener mListener;
    /**
     * The weeks as they were when the adapter was made; MainActivity adds weeks as they arrive,
     * and the pager must not see its count change unannounced.
     */
    private ArrayList<WeightData> mWeeks;
    /**
     * Whether each chart this adapter makes plays the reveal animation when it is created.
     */
    private boolean mIsAnimation;

    public interface PagerAdapterListener {
        void PagerAdapterListener(float value, String selectDay, int position);
    }

    public ChartPagerAdapter(Context context, boolean isAnimation) {
        mContext = context;
        // Only the list is copied; its WeightData objects are the ones TOIData holds, so axis
        // values and checked days set here show up there too.
        mWeeks = new ArrayList<>(TOIData.getInstance().getWeekWeightData());
        mIsAnimation = isAnimation;
        // The activity must implement the listener, or the cast throws.
        mListener = (PagerAdapterListener) context;
    }

    public WeightData getWeek(int position) {
        // Position 0 reads the list's last element; with 5 weeks, position 4 reads index 0.
        return mWeeks.get(mWeeks.size() - 1 - position);
    }

    @Override
    public int getCount() {
        return mWeeks.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChartView chartView = new ChartView(mContext, getWeek(position), position);
        container.addView(chartView);
        return chartView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Sets the axis of a week once: a whole-number range around its weights, in four steps.
     */
    private static void setAxis(WeightData week) {
        // addValue is non-zero once set, since the range below is at least 2 wide; a week with no
        // days keeps its old values.
        if (week.addValue != 0 || week.content == null || week.content.size() == 0) {
            return;
        }
        float max = week.content.get(0).weight;
        float min = max;
        for (Content content : week.content) {
            max = Math.max(max, content.weight);
            min = Math.min(min, content.weight);
        }
        // One unit of headroom on each side: weights 61.2 to 63.7 give top 65, bottom 60 and a
        // step of 1.25.
        week.chartTopValue = (float) Math.ceil(max) + 1;
        week.chartbottomValue = (float) Math.floor(min) - 1;
        week.addValue = (week.chartTopValue - week.chartbottomValue) / 4;
    }

    private class ChartView extends View {
        private WeightData mWeek;
        private int mPosition;
        private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 24 dp in pixels: the top margin, and twice that below the plot, where the date labels
         * sit one padding above the bottom edge.
         */
        private float mPadding;
        /**
         * The share of the chart drawn so far, from left to right; it grows from 0 to 1 when the
         * chart animates in.
         */
        private float mProgress = 1f;

        ChartView(Context context, WeightData week, int position) {
            super(context);
            mWeek = week;
            mPosition = position;
            mPadding = ViewUtil.convertDpToPixel(24, context);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(ViewUtil.convertDpToPixel(2, context));
            mLinePaint.setColor(ContextCompat.getColor(context, R.color.font_326eff));
            mPointPaint.setColor(ContextCompat.getColor(context, R.color.c_white));
            mTextPaint.setColor(ContextCompat.getColor(context, R.color.font_bebebe));
            mTextPaint.setTextSize(ViewUtil.convertDpToPixel(12, context));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            setAxis(mWeek);
            // Started from the constructor; each frame stores the new share in mProgress and
            // redraws.
            if (mIsAnimation) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(700);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mProgress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        }

        private int size() {
            return mWeek.content == null ? 0 : mWeek.content.size();
        }

        private float getX(int index) {
            // Splits the inner width into size() equal slots and centres each point in its slot: a
            // 748 px width with 24 px padding and 7 days puts index 0 at 24 + 700 × 0.5 / 7 = 74.
            return mPadding + (getWidth() - 2 * mPadding) * (index + 0.5f) / size();
        }

        private float getY(float weight) {
            // Maps chartTopValue to mPadding and chartbottomValue to 2 × mPadding above the
            // bottom; setAxis makes that range at least 2 wide.
            float height = getHeight() - 3 * mPadding;
            return mPadding + height * (mWeek.chartTopValue - weight) / (mWeek.chartTopValue - mWeek.chartbottomValue);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (size() == 0) {
                return;
            }
            // Clipping to the progress share reveals the line, points and labels together from the
            // left edge.
            canvas.clipRect(0, 0, getWidth() * mProgress, getHeight());
            Path path = new Path();
            for (int i = 0; i < size(); i++) {
                Content content = mWeek.content.get(i);
                if (i == 0) {
                    path.moveTo(getX(i), getY(content.weight));
                } else {
                    path.lineTo(getX(i), getY(content.weight));
                }
            }
            canvas.drawPath(path, mLinePaint);

            float radius = ViewUtil.convertDpToPixel(4, getContext());
            for (int i = 0; i < size(); i++) {
                Content content = mWeek.content.get(i);
                float x = getX(i);
                float y = getY(content.weight);
                // The checked day gets a doubled point and its weight label three radii above it.
                canvas.drawCircle(x, y, content.mChecked ? radius * 2 : radius, mPointPaint);
                canvas.drawText(content.month + "/" + content.day, x, getHeight() - mPadding, mTextPaint);
                if (content.mChecked) {
                    canvas.drawText(UnitUtil.convertWeight(getContext(), content.weight), x, y - radius * 3, mTextPaint);
                }
            }
        }

        /**
         * A tap picks the nearest day, marks it and reports its weight.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (size() == 0) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The inverse of getX, with the fraction truncated: a 700 px inner width, 7 days
                // and a tap 250 px in give 250 × 7 / 700 = 2.5, so index 2. Taps in the margins
                // are clamped into 0 to size() - 1.
                int index = (int) ((event.getX() - mPadding) * size() / (getWidth() - 2 * mPadding));
                index = Math.max(0, Math.min(size() - 1, index));
                for (int i = 0; i < size(); i++) {
                    // Exactly one day of the week is left checked, so the previous mark is
                    // cleared.
                    mWeek.content.get(i).mChecked = (i == index);
                }
                invalidate();
                Content content = mWeek.content.get(index);
                // Passes the pager position, not the week's index in the list.
                mListener.PagerAdapterListener(content.weight, content.month + "/" + content.day, mPosition);
            }
            // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
            // ACTION_UP.
            return true;
        }
    }
}
