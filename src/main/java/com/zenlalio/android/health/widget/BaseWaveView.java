/*
 * Draws integer samples as a chain of line segments scaled to the view's size, and redraws the
 * view periodically from a background thread. setRawData stores the samples and their value bounds
 * and requests layout. onLayout then turns them into the float array that draw passes to
 * Canvas.drawLines. start and stop create and end a RefreshThread that posts invalidations at a
 * fixed interval, and detaching from the window stops it.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseWaveView extends View {

	private Context mContext; // context
	private Paint mPaint; // paint
	
	/**
	 * Interval in milliseconds between invalidations. It is read only when start creates a thread,
	 * so a change applies from the next start.
	 */
	private int mRefreshDuration = 40; // refresh duty
	private RefreshThread mThread; // refresh thread
	
	/**
	 * Segment endpoints in Canvas.drawLines format, four floats (x0, y0, x1, y1) per segment.
	 */
	private float[] mPaintLines; // drawn data
	private int[] mRawData; // to draw data
	/**
	 * Value drawn at the top edge; mRawDataMin is drawn at the bottom edge.
	 */
	private float mRawDataMax; // to draw data max borde
	private float mRawDataMin; // to draw data min borde
	
	private final double mDefaultWaveVelocity = 25.0; // default 25mm/s
	private final double mMilimeterPerInch = 25.4; // 25.4mm/inch
	private float mDisplayXdpi; // horizontal pixels per inch
	
	/**
	 * constructor used from code
	 * @param context , the context
	 */
	public BaseWaveView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * default in xml file, use this function
	 * 默认从xml文件加载时构造此函数
	 * @param context , view context
	 * @param attrs , xml configs
	 */
	public BaseWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * constructor with a default style
	 * @param context , view context
	 * @param attrs , xml configs
	 * @param defStyle , the default style in code
	 */
	public BaseWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 初始化context
		mContext = context;
		// 初始化paint
		initPaint();
		// 横向每英寸像素数
		mDisplayXdpi = mContext.getResources().getDisplayMetrics().xdpi;
		// 按25mm/s换算的每秒像素数（25 / 25.4 = 0.984252），未使用
		float pixelsPerSecond = 0.984252F * mDisplayXdpi;
	}
	
	private void initPaint() {
		mPaint = new Paint();
		// 设置线条宽度
		mPaint.setStrokeWidth(3);
		// 设置颜色
		mPaint.setColor(Color.parseColor("#ff00baff"));
		// 设置绘制文字大小
		mPaint.setTextSize(16);
		// 消除锯齿
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * An old thread is only flagged to stop, not joined, so it may post one more invalidation
	 * after its current sleep.
	 */
	public void start() {
		if (mThread != null) {
			mThread.stopThread();
		}
		mThread = new RefreshThread(this);
		mThread.setRefreshDuration(mRefreshDuration);
		mThread.startThread();
	}
	
	public void stop() {
		if (mThread != null) {
			mThread.stopThread();
			mThread = null;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
	
	public Paint getPaint() {
		return mPaint;
	}
	
	public void setViewRefreshDuration(int duration) {
		mRefreshDuration = duration;
	}
	
	/**
	 * The array is stored as passed, so changes made to it later show up at the next layout.
	 */
	public void setRawData(int[] data, float min, float max) {
		mRawData = data;
		mRawDataMax = max;
		mRawDataMin = min;
		// 已布局时重新生成线条
		requestLayout();
	}
	
	/**
	 * Lines set here are replaced when the next layout regenerates them from non-null raw data.
	 */
	public void setPaintLines(float[] lines) {
		mPaintLines = lines;
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // 显示数据
        if (mRawData != null) {
        	generateLines(width, height);
        }
	}
	
	/**
	 * For samples [0, 5, 10] with min 0, max 10, width 100 and height 50, len is 8, deltaX is 50,
	 * and the array becomes 0,50, 50,25, 50,25, 100,0, giving two segments that rise to the right
	 * edge.
	 */
	private void generateLines(int width, int height) {
		if (mRawData != null) {
			int pointerCount = mRawData.length;
			if (pointerCount < 2) {
				return;
			}
			float initX = 0;	// 原始横坐标
			float deltaX = (float) width / (pointerCount - 1);	// 原始系数
			float range = mRawDataMax - mRawDataMin;	// 原始差量
			float rate = 0;								// 原始倍率
			// When min equals max, rate stays 0 and every point sits on the bottom edge.
			if (range != 0) {
				rate = height / range;
			}
			// n samples give n-1 segments of four floats each.
			int len = (pointerCount - 1) * 4;
			mPaintLines = new float[len];
			// 为点位置赋值
			for (int i = 0; i < len; i+=2) {
				if (i == 0) {
					mPaintLines[0] = initX;
				} else {
					initX = initX + deltaX;
					// 设置x坐标
					mPaintLines[i] = initX;
					// 设置横线
					if ((i + 2) < len) {
						mPaintLines[i + 2] = mPaintLines[i];
						i = i + 2;
					}
				}
			}
			// 设置各点的y坐标
			for (int j = 1; j < len; j+=2) {
				if (j == 1) {
					// Subtracting from height puts larger values higher, and clamping to [0,
					// height] keeps samples outside min..max inside the view.
					mPaintLines[j] = height - (mRawData[0] - mRawDataMin) * rate;
					mPaintLines[j] = mPaintLines[j] > height ? height : mPaintLines[j];
					mPaintLines[j] = mPaintLines[j] < 0 ? 0 : mPaintLines[j];
				} else {
					// 设置y坐标
					mPaintLines[j] = height - (mRawData[(j+1)/4] - mRawDataMin) * rate;
					mPaintLines[j] = mPaintLines[j] > height ? height : mPaintLines[j];
					mPaintLines[j] = mPaintLines[j] < 0 ? 0 : mPaintLines[j];
					// 设置竖线
					if ((j + 2) < len) {
						mPaintLines[j + 2] = mPaintLines[j];
						j = j + 2;
					}
				}
			}
		}
	}
	
	public void setPaint(Paint p) {
		mPaint = p;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The lines are drawn after super.draw so they sit over the background.
		super.draw(canvas);
		// 画线
		if (mPaintLines != null) {
			canvas.drawLines(mPaintLines, mPaint);
		}
	}
	
	class RefreshThread extends Thread {
		
		private boolean mIsRunable = true;
		
	    private int mLeft = 0;
	    private int mTop = 0;
	    private int mRight = 0;
	    private int mBottom = 0;
		
	    private View mView;		// 刷新的控件
		private int mDuration;	// 刷新间隔
		
		public RefreshThread(View view) {
			mView = view;
		}

		void startThread() {
			mIsRunable = true;
			if (!isAlive()) {
				start();
			}
		}

		void stopThread() {
			mIsRunable = false;
		}

		void setRefreshDuration(int duration) {
			mDuration = duration;
		}

		/**
		 * Caches the view's bounds once; while the view's bottom is still 0, they are read again
		 * on each pass.
		 */
		void initPosition() {
			if (mBottom == 0) {
				mLeft = mView.getLeft();
				mTop = mView.getTop();
				mRight = mView.getRight();
				mBottom = mView.getBottom();
			}
		}

		@Override
		public void run() {

			// The loop ends only after stopThread clears the flag; a non-positive duration means
			// no sleep between posts.
			while (mIsRunable) {
				try {
					initPosition();
					mView.postInvalidate(mLeft, mTop, 
							mRight, mBottom);
					if (mDuration > 0) {
						Thread.sleep(mDuration);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
