package cn.solrelin.game.unblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as wide as this view, one shown at a time. A horizontal swipe
 * snaps to the next or previous page; a tap still reaches the page's own views.
 */
public class ScrollLayout extends ViewGroup {
	private Scroller mScroller;
	private int iCurScreen;
	private int iTouchSlop;
	private float fDownX;
	private float fLastX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCurScreen(int iScreen) {
		iCurScreen = Math.max(0, Math.min(iScreen, getChildCount() - 1));
		scrollTo(iCurScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int iWidth = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * iWidth, 0, (i + 1) * iWidth, b - t);
		}
		if (mScroller.isFinished()) {
			scrollTo(iCurScreen * iWidth, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fDownX = event.getX();
			fLastX = fDownX;
		}
		// Only a horizontal drag past the touch slop is taken from the page's views.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - fDownX) > iTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fX = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			fDownX = fX;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (fLastX - fX), 0);
			break;
		case MotionEvent.ACTION_UP:
			// A swipe over an eighth of the width turns one page, a shorter one snaps back.
			int iScreen = iCurScreen;
			if (fDownX - fX > getWidth() / 8) {
				iScreen++;
			} else if (fX - fDownX > getWidth() / 8) {
				iScreen--;
			}
			iCurScreen = Math.max(0, Math.min(iScreen, getChildCount() - 1));
			mScroller.startScroll(getScrollX(), 0, iCurScreen * getWidth() - getScrollX(), 0, 400);
			invalidate();
			break;
		}
		fLastX = fX;
		return true;
	}
}
