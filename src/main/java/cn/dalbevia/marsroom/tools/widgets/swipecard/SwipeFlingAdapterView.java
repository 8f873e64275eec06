/*
 * AdapterView that shows the first few adapter items as a stack of cards. A data change, a new
 * adapter or a finished swipe sets dataChanged and requests a layout; the next measure or layout
 * then calls populate, which rebuilds every card view from adapter positions 0 up to MAX_VISIBLE -
 * 1. onLayout places each card much like a FrameLayout child, shrinks and shifts the lower cards,
 * and gives the top card a new SwipeCardTouchHandler bound to adapter item 0. The handler reports
 * drag progress, exits, cleanup and taps through the SwipeCardCallback methods, which move the
 * lower cards and pass the events on to the two listeners.
 */
package cn.dalbevia.marsroom.tools.widgets.swipecard;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Stack of cards over a BaseAdapter: adapter position 0 is the top card, and up to MAX_VISIBLE
 * cards show, each lower one a little smaller and peeking out below. The top card can be dragged
 * (SwipeCardTouchHandler): past a quarter of the width it flies out, and the listener is told to
 * drop it and may refill the adapter; a tap reports the card's item.
 */
public class SwipeFlingAdapterView extends AdapterView<BaseAdapter> implements SwipeCardTouchHandler.SwipeCardCallback {

    /**
     * At most this many card views exist; fewer when the adapter holds fewer items.
     */
    private static final int MAX_VISIBLE = 3;
    private static final float MAX_ROTATION = 15f;
    /**
     * Each level of depth is 5% smaller: depth 1 is drawn at 0.95, depth 2 at 0.90.
     */
    private static final float SCALE_STEP = 0.05f;

    public interface OnCardClickListener {
        void onCardClick(MotionEvent event, View v, Object dataObject);
    }

    public interface SwipeAdapterListener {
        void removeTopCard();

        void refill(int left);

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onScroll(float progress, float scrollXProgress);
    }

    private BaseAdapter adapter;
    /**
     * Set by every change that needs the cards rebuilt and cleared only by populate, so a rebuild
     * waits for the next measure or layout.
     */
    private boolean dataChanged;
    private View topCard;
    private SwipeCardTouchHandler touchHandler;
    /**
     * Kept so that handlers created later in onLayout get the same setting.
     */
    private boolean needSwipe = true;
    private OnCardClickListener cardClickListener;
    private SwipeAdapterListener flingListener;
    /**
     * Pixels by which each lower card peeks out below the one above it: 8dp, e.g. 16px at density
     * 2.
     */
    private final int stackOffset;

    /**
     * Both events are handled the same way: the whole stack is rebuilt on the next layout rather
     * than adjusted in place.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stackOffset = (int) (getResources().getDisplayMetrics().density * 8);
    }

    /**
     * Applies to the current handler now; later handlers pick it up in onLayout.
     */
    public void setIsNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
        if (touchHandler != null) {
            touchHandler.setEnabled(needSwipe);
        }
    }

    public void setOnItemClickListener(OnCardClickListener listener) {
        this.cardClickListener = listener;
    }

    public void setFlingListener(SwipeAdapterListener listener) {
        this.flingListener = listener;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Unregistering means changes to the old adapter no longer trigger rebuilds of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    /**
     * No-op; the top card is always adapter position 0.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the cards from the adapter, the lowest first so the top card is drawn last.
     */
    private void populate() {
        // The InLayout variants change the children without requesting another layout while a
        // layout pass is running.
        removeAllViewsInLayout();
        topCard = null;
        touchHandler = null;
        dataChanged = false;
        if (adapter == null) {
            return;
        }
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        // Example: with 5 items, count is 3, and views for positions 2, 1 and 0 are added in that
        // order, so the last child, position 0, is drawn on top.
        for (int i = count - 1; i >= 0; i--) {
            // No view is recycled: convertView is always null, so the adapter builds a new view
            // each time.
            View card = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = card.getLayoutParams();
            // Params that are not FrameLayout.LayoutParams are converted; missing params become
            // full width and wrapped height.
            if (!checkLayoutParams(lp)) {
                lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
            }
            addViewInLayout(card, -1, lp, true);
        }
    }

    /**
     * Height reserved below the top card for the peeking cards: stackOffset times (children - 1),
     * 0 with zero or one child. Example: 3 cards at density 2 give 16 * 2 = 32px.
     */
    private int stackRoom() {
        return stackOffset * (Math.max(getChildCount(), 1) - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            populate();
        }
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The reserved room is passed as used height, so every card is measured with that
            // height taken out.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, stackRoom());
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(
                resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + stackRoom() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // If a rebuild is pending here, the new children have not been measured yet, so they are
        // measured at the size already assigned before being placed.
        if (dataChanged) {
            populate();
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int width = r - l;
        // The stack room is taken off the height, so vertical gravity positions the cards above
        // the strip the lower cards peek into.
        int height = b - t - stackRoom();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Without a gravity of their own, cards sit at the top, centred horizontally.
            int gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : lp.gravity;
            int left;
            // Horizontal gravity is resolved to absolute so that START and END follow the layout
            // direction; vertical gravity is masked directly.
            switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Example: width 300, no padding or margins, card width 260 gives left 20.
                    left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - w) / 2
                            + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    left = width - getPaddingRight() - w - lp.rightMargin;
                    break;
                default:
                    left = getPaddingLeft() + lp.leftMargin;
                    break;
            }
            int top;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - h) / 2
                            + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    top = height - getPaddingBottom() - h - lp.bottomMargin;
                    break;
                default:
                    top = getPaddingTop() + lp.topMargin;
                    break;
            }
            child.layout(left, top, left + w, top + h);
            // Child index i has depth count - 1 - i, so the last child has depth 0 and keeps its
            // own transform.
            placeInStack(child, count - 1 - i, 0);
        }

        // The last child is the top card, adapter position 0.
        View newTop = count > 0 ? getChildAt(count - 1) : null;
        // The handler reads the card's position and the width of this view when it is made, so a
        // new one is made whenever either may have moved.
        if (newTop != null && (newTop != topCard || changed || touchHandler == null)) {
            topCard = newTop;
            // adapter.getItem(0) is the data object the handler hands back on exit and on tap.
            touchHandler = new SwipeCardTouchHandler(topCard, adapter.getItem(0), MAX_ROTATION, this);
            touchHandler.setEnabled(needSwipe);
            topCard.setOnTouchListener(touchHandler);
        }
    }

    /**
     * depth 0 is the top card. progress (0..1) moves the lower cards up towards the next place.
     */
    private void placeInStack(View card, int depth, float progress) {
        // The top card is left alone, so the touch handler keeps control of its transform.
        if (depth == 0) {
            return;
        }
        // Example: depth 1 at progress 0.5 gives level 0.5 and scale 0.975; for a 400px card with
        // stackOffset 16, translationY is 400 * 0.025 / 2 + 8 = 13.
        float level = depth - progress;
        float scale = 1 - level * SCALE_STEP;
        card.setScaleX(scale);
        card.setScaleY(scale);
        // Scaling about the centre lifts the bottom edge; the translation puts it back and then
        // lets it peek out by stackOffset per level.
        card.setTranslationY(card.getHeight() * (1 - scale) / 2 + level * stackOffset);
    }

    @Override
    public void onSwipedLeft(Object data) {
        if (flingListener != null) {
            flingListener.onLeftCardExit(data);
            // refill is passed the adapter's count at the moment of exit, letting the listener
            // judge how many items remain.
            flingListener.refill(adapter.getCount());
        }
    }

    @Override
    public void onSwipedRight(Object data) {
        if (flingListener != null) {
            // Same sequence as a left exit, with the right-exit callback.
            flingListener.onRightCardExit(data);
            flingListener.refill(adapter.getCount());
        }
    }

    @Override
    public void onSwipeCleanup() {
        if (flingListener != null) {
            // removeTopCard runs before the rebuild is requested, so whatever it takes out of the
            // adapter is already gone when populate runs.
            flingListener.removeTopCard();
        }
        // The top card has left: the stack is rebuilt from the adapter on the next layout.
        dataChanged = true;
        requestLayout();
    }

    @Override
    public void onSwiping(float progress, float ratio) {
        // A card being dragged keeps the gesture from a scrolling parent.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The loop stops before the last child, the dragged top card; as progress goes to 1, the
        // depth-1 card moves from scale 0.95 toward 1.
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            placeInStack(getChildAt(i), count - 1 - i, progress);
        }
        if (flingListener != null) {
            flingListener.onScroll(progress, ratio);
        }
    }

    @Override
    public void onTap(MotionEvent event, View cardView, Object data) {
        if (cardClickListener != null) {
            cardClickListener.onCardClick(event, cardView, data);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Cards default to full width and wrapped height.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only FrameLayout params pass, because onLayout casts to them and reads their gravity.
        return p instanceof FrameLayout.LayoutParams;
    }
}
