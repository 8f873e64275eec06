/*
 * Drives a card view through single-finger drags. Each move shifts and tilts the card and reports
 * progress. Each release either throws the card off one side, springs it back home, or reports a
 * tap. onTouch accumulates the card position into currentX/currentY, the threshold helpers compare
 * the card's center against the quarter marks of the parent's width, and handleRelease picks the
 * outcome from that state. Position, size and parent width are read once in the constructor, so
 * the card must already be laid out inside a ViewGroup when the handler is built.
 */
package cn.dalbevia.marsroom.tools.widgets.swipecard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Default touch handler for swipe cards. This will return the view to it's original position
 * if the user lets go without it being swiped away.
 */
public class SwipeCardTouchHandler implements View.OnTouchListener {

    private View cardView;
    // Card information
    private final float originalX;
    /**
     * Home position, captured at construction. A released card that was not swiped animates back
     * here, and the distance from it drives both progress and rotation.
     */
    private final float originalY;
    private final int cardWidth;
    private final int cardHeight;
    /**
     * Added to currentX to get the card's center x, which is what the thresholds are compared
     * against.
     */
    private final float halfWidth;
    private final int containerWidth;
    private final Object data;
    private final int leftSide = 0;
    private final int rightSide = 1;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set on each press from whether the finger is in the top or bottom half of the card, and used
     * only to flip the rotation sign. A rightward drag tilts the card clockwise when held from the
     * top half and counter-clockwise when held from the bottom half.
     */
    private int swipeDirection;
    private float currentX;
    private float currentY;
    private float maxRotation;
    private boolean isAnimating = false;
    /**
     * About 0.7071; read only by getExitOffset.
     */
    private float cos45 = (float) Math.cos(Math.toRadians(45));
    // Callbacks
    private final SwipeCardCallback callback;


    protected interface SwipeCardCallback {

        void onSwipedLeft(Object data);           // Called when the card is swiped to the left

        void onSwipedRight(Object data);          // Called when the card is swiped to the right

        void onSwipeCleanup();                    // Called in all cases, before onSwipedLeft/onSwipedRight.

        /**
         * progress runs from 0 to 1 (see getSwipeProgress). ratio runs from -1 to 1 as the card
         * center moves between the two thresholds, and is pinned to -1 or 1 once a threshold is
         * crossed; the spring-back loop sends ratio 0.
         */
        void onSwiping(float progress, float ratio);

        /**
         * Called from handleRelease when a release barely moved the card, with the releasing event
         * itself.
         */
        void onTap(MotionEvent event, View cardView, Object data);
    }


    /****************************************
     * CONSTRUCTOR
     ****************************************/
    public SwipeCardTouchHandler(View cardView, Object data, float maxRotation, SwipeCardCallback callback) {
        this.cardView = cardView;
        this.originalX = cardView.getX();
        this.originalY = cardView.getY();
        this.cardWidth = cardView.getWidth();
        this.cardHeight = cardView.getHeight();
        this.halfWidth = cardWidth / 2f;
        this.data = data;
        ViewGroup parent = (ViewGroup) cardView.getParent();
        this.containerWidth = parent.getWidth();
        this.maxRotation = maxRotation;
        this.callback = callback;
    }


    /****************************************
     * CLASS INSTANCES AND DEFINITIONS
     ****************************************/

    private int activePointerId = -1;
    private boolean enabled = true;
    private float releaseX;
    private int animDuration = 300;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This is the main event driver. Will track motion and update the card/call backs accordingly.
     *
     * @param view  View on which the touch event is being reported (ie, the card).
     * @param event Encapsulates the touch event information.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The listener is cleared before cancelling, so an exit animation interrupted
                    // by a new press does not run its end listener and does not fire a swipe
                    // callback.
                    cardView.animate().setListener(null);
                    cardView.animate().cancel();
                    // Also stops a running resetRunnable loop, which checks this flag before
                    // rescheduling.
                    isDragging = true;
                    activePointerId = event.getPointerId(0);
                    float x = event.getX(activePointerId);
                    float y = event.getY(activePointerId);

                    touchDownX = x;
                    touchDownY = y;
                    // Starts from the view's actual position, which may be part-way through a
                    // cancelled animation.
                    currentX = cardView.getX();
                    currentY = cardView.getY();

                    // cardHeight / 2 is integer division, and y is relative to the card.
                    if (y < cardHeight / 2) {
                        swipeDirection = leftSide;
                    } else {
                        swipeDirection = rightSide;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // The pointer is looked up by id on every move, so the same finger is followed
                    // even when other fingers change the pointer indexes.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);

                    //get the distance where the finger is
                    float dx = x - touchDownX;
                    float dy = y - touchDownY;

                    // Event coordinates are relative to the card, and the card moves with the
                    // finger, so x - touchDownX is only the movement since the last applied move.
                    // Example: press at x=50 with the card at 100. The finger moves 10 px, reading
                    // x=60, so currentX becomes 110. After setX(110) the same finger reads x=50
                    // again, giving dx 0.
                    currentX = currentX + dx;
                    currentY = currentY + dy;

                    float delta = currentX - originalX;
                    // Tilt grows linearly with horizontal displacement and reaches maxRotation at
                    // half the container width. Example: maxRotation 20 in a 600 px container,
                    // dragged 150 px, gives 20*2*150/600 = 10 degrees.
                    float rotation = (maxRotation * 2 * delta) / containerWidth;
                    if (swipeDirection == rightSide) {
                        rotation = -rotation;
                    }

                    // While disabled the position still accumulates, but the card stays put and no
                    // progress is reported.
                    if (enabled) {
                        cardView.setX(currentX);
                        cardView.setY(currentY);
                        cardView.setRotation(rotation);
                        callback.onSwiping(getSwipeProgress(), getSwipeRatio());
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int pointerCount = event.getPointerCount();
                    // Kept for the disabled-mode tap check. The index is clamped so it never
                    // exceeds the last pointer of the event.
                    releaseX = event.getX(Math.min(activePointerId, pointerCount - 1));
                    activePointerId = -1;
                    handleRelease(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Extract the index of the pointer that left the touch sensor
                    int leavingPointerIndex = (event.getAction() &
                            MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(leavingPointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        int newPointerIndex = leavingPointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        touchDownX = event.getX(newPointerIndex);
                        touchDownY = event.getY(newPointerIndex);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception is only printed; the event still counts as handled.
            e.printStackTrace();
        }

        // Returning true for every event keeps the rest of each gesture coming to this listener
        // after ACTION_DOWN.
        return true;
    }

    private boolean isDragging = false;

    private float getSwipeProgress() {
        float dx = currentX - originalX;
        float dy = currentY - originalY;
        float halfMaxDistance = 200;
        // Manhattan distance from home, capped at 400 px. Example: dx 100, dy -50 gives 150 / 400
        // = 0.375; anything at 400 px or more gives 1.
        return Math.min(Math.abs(dx) + Math.abs(dy), halfMaxDistance * 2) / (halfMaxDistance * 2);
    }

    private float getSwipeRatio() {
        if (isSwipedLeft()) {
            return -1F;
        }
        if (isSwipedRight()) {
            return 1F;
        }

        // Maps the card center linearly from the left threshold (-1) to the right threshold (1).
        // Example: an 800 px container has thresholds 200 and 600, so a center at 400 gives
        // (400-200)/400*2-1 = 0.
        return (((currentX + halfWidth) - getLeftThreshold()) / (getRightThreshold() - getLeftThreshold())) * 2f - 1f;
    }

    private float returnProgress;

    private boolean handleRelease(MotionEvent event) {
        if (enabled) {
            if (isSwipedLeft()) {

                // The target y is taken on the drag line at x = -cardWidth, so the card leaves in
                // the direction it was dragged.
                float desY = extrapolateTrajectory(-cardWidth);
                animateOut(true, desY, 200);
                // The final progress is reported at once. The swipe callbacks only come when the
                // 200 ms exit animation ends.
                callback.onSwiping(1, -1);
            } else if (isSwipedRight()) {
                float desY = extrapolateTrajectory(containerWidth);
                animateOut(false, desY, 200);
                callback.onSwiping(1, 1);
            } else {
                float deltaXAbs = Math.abs(currentX - originalX);
                float deltaYAbs = Math.abs(currentY - originalY);
                // Less than 4 px of movement on both axes counts as a tap, and then the card is
                // not animated.
                if (deltaXAbs < 4 && deltaYAbs < 4) {
                    callback.onTap(event, cardView, data);
                } else {
                    cardView.animate()
                            .setDuration(animDuration)
                            .setInterpolator(new OvershootInterpolator(1.5f))
                            .x(originalX)
                            .y(originalY)
                            .rotation(0)
                            .start();

                    // Spring-back progress starts from where the card was released and is stepped
                    // down by resetRunnable while the card animates home.
                    returnProgress = getSwipeProgress();
                    cardView.postDelayed(resetRunnable, 0);

                    isDragging = false;
                }

                // Zeroes the drag state; the next ACTION_DOWN reloads currentX/Y from the view.
                currentX = 0;
                currentY = 0;

                touchDownX = 0;
                touchDownY = 0;
            }
        } else if (Math.abs(releaseX - touchDownX) < 4) {
            callback.onTap(event, cardView, data);
        }

        return false;
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onSwiping(returnProgress, 0);
            // Steps of 0.1 every animDuration / 20 = 15 ms. Example: starting at 0.25 it reports
            // 0.25, 0.15, 0.05, then 0, and stops. It also stops as soon as a new press sets
            // isDragging.
            if (returnProgress > 0 && !isDragging) {
                returnProgress -= 0.1f;
                if (returnProgress < 0) {
                    returnProgress = 0;
                }
                cardView.postDelayed(this, animDuration / 20);
            }
        }
    };

    /**************************************************
     * THRESHOLD AND ANIMATION INFORMATION ACCESSORS
     **************************************************/
    private boolean isSwipedLeft() {
        // Swiped left once the card center passes the first quarter of the container. Example: in
        // an 800 px container, that is a center below 200.
        return currentX + halfWidth < getLeftThreshold();
    }

    private boolean isSwipedRight() {
        return currentX + halfWidth > getRightThreshold();
    }

    public float getLeftThreshold() {
        return containerWidth / 4f;
    }

    public float getRightThreshold() {
        return containerWidth * 3 / 4f;
    }

    public void animateOut(final boolean toLeft, float targetY, long duration) {
        isAnimating = true;
        // The target lies a full card width plus the rotation margin beyond the container edge on
        // the chosen side.
        float exitX = toLeft ? -cardWidth - getExitOffset() : containerWidth + getExitOffset();

        cardView.animate()
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .x(exitX)
                .y(targetY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both branches call onSwipeCleanup before the side-specific callback.
                        if (toLeft) {
                            callback.onSwipeCleanup();
                            callback.onSwipedLeft(data);
                        } else {
                            callback.onSwipeCleanup();
                            callback.onSwipedRight(data);
                        }
                        isAnimating = false;
                    }
                })
                .start();
    }

    private float extrapolateTrajectory(int targetX) {
        float[] x = new float[]{originalX, currentX};
        float[] y = new float[]{originalY, currentY};
        LinearFunction linearFunction = new LinearFunction(x, y);
        // Y at x = targetX on the line through the original and current card positions, so the
        // card keeps its drag direction on exit.
        return (float) linearFunction.getSlope() * targetX + ((float) linearFunction.getIntercept());
    }

    /**
     * Extra distance the card travels past the edge so it leaves the container even when rotated.
     *
     * @return The number of extra pixels beyond the card width.
     */
    private float getExitOffset() {
        // Equal to cardWidth * (sqrt 2 - 1), about 0.414 * cardWidth. Example: a 300 px card
        // travels about 124 px further.
        return cardWidth / cos45 - cardWidth;
    }
}
