package org.privetro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import org.privetro.R;

/**
 * A layout hosting a sheet that slides in from the bottom (or from the side, for side panels),
 * fades a scrim with its offset, and can be dragged away by its handle.
 *
 * <p>{@link #onFinishInflate()} finds the children by tag: the {@code sheet_scrim} child takes the
 * scrim fade, the {@code sheet} is translated, and the {@code sheet_handle} is kept so only a drag
 * that starts on it can pull the sheet away. Layouts without a scrim just don't show one.
 */
public class SheetLayout extends RelativeLayout {
  /** Drag velocity (dp/s), along the sheet's axis, that dismisses regardless of distance. */
  private static final float DISMISS_VELOCITY_DP = 600f;

  /** Arriving at rest: starts fast, ends gentle. */
  public static final PathInterpolator ENTER = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);

  /** Departing the screen: gathers speed as it leaves. */
  public static final PathInterpolator EXIT = new PathInterpolator(0.3f, 0f, 0.8f, 0.15f);

  public final float dismissVelocity;
  public final int touchSlop;
  /** Touch target size (px); half of it widens the grab zone above and below the handle. */
  public final int grabTarget;

  /**
   * Scratch buffer reused by startGesture so a touch allocates no arrays.
   */
  public final int[] location = new int[2];

  public View sheet;
  public View handle;
  public View scrim;

  @Nullable public Runnable dismissRequest;
  @Nullable public ValueAnimator animator;
  @Nullable public VelocityTracker tracker;

  public boolean entered;
  public boolean dragging;
  public boolean draggable;
  public boolean hiding;
  public boolean hidden;

  public int pointerId = MotionEvent.INVALID_POINTER_ID;
  public float downX;
  public float downY;
  /** Distance from the sheet's current offset to the finger at grab time, along the drag axis. */
  public float dragAnchor;

  /** {@code true} for a side panel (offsets in X), {@code false} for a bottom sheet (offsets in Y). */
  public final boolean sideways;

  public SheetLayout(Context context) {
    this(context, null);
  }

  public SheetLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    // Converts to px/s, e.g. density 2 gives 1200 px/s, comparable to the tracker's px/s reading.
    dismissVelocity = DISMISS_VELOCITY_DP * getResources().getDisplayMetrics().density;
    grabTarget = getResources().getDimensionPixelSize(R.dimen.touch_target);
    sideways = getResources().getBoolean(R.bool.sheet_is_side_panel);
  }

  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    sheet = findViewWithTag("sheet");
    handle = findViewWithTag("sheet_handle");
    scrim = findViewWithTag("sheet_scrim");
  }

  /** Slides the sheet in on the first layout, once it has a measured size to travel. */
  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // onLayout runs on every layout pass, so this flag limits the enter slide to the first one.
    if (entered) return;
    entered = true;

    if (sheet == null) return;
    if (!animationsEnabled()) {
      setOffset(0);
      return;
    }

    // Start one full extent off the surface, then slide to rest at 0.
    setOffset(extent());
    animateOffset(0, 260, ENTER, null);
  }

  /** Cancels any running animation and releases the velocity tracker. */
  @Override
  public final void onDetachedFromWindow() {
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    releaseTracker();
    super.onDetachedFromWindow();
  }

  /**
   * Takes over a drag that started on the {@code sheet_handle} once it moves past the touch slop
   * along the sheet's axis. Everything is swallowed while the sheet is hiding or hidden.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent ev) {
    // Intercepting keeps children from receiving touches while the exit slide plays or after it.
    if (hiding || hidden) return true;
    if (sheet == null) return super.onInterceptTouchEvent(ev);

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startGesture(ev);
        break;

      case MotionEvent.ACTION_MOVE:
        // draggable was fixed at ACTION_DOWN, so only gestures that began on the grab strip can be
        // taken over.
        if (draggable && !dragging) {
          int index = ev.findPointerIndex(pointerId);
          if (index >= 0) {
            if (tracker == null) tracker = VelocityTracker.obtain();
            tracker.addMovement(ev);
            // The slop test is one-directional: only movement toward dismissal (down, or right for
            // side panels) that outweighs the cross axis counts.
            if (passedSlop(ev.getX(index) - downX, ev.getY(index) - downY)) {
              beginDrag(ev, index);
              return true;
            }
          }
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        releaseTracker();
        dragging = false;
        break;

      default:
        break;
    }

    return dragging;
  }

  /** Swallows everything while the sheet is hiding or hidden. */
  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    if (hiding || hidden) return true;
    if (sheet == null) return super.onTouchEvent(ev);

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startGesture(ev);
        // A down on the grab strip that no child took is kept, so the moves that drag follow.
        if (draggable) return true;
        break;

      case MotionEvent.ACTION_MOVE:
        {
          int index = ev.findPointerIndex(pointerId);
          if (index < 0) break;
          if (tracker == null) tracker = VelocityTracker.obtain();
          tracker.addMovement(ev);

          if (dragging) {
            float coord = sideways ? ev.getX(index) : ev.getY(index);
            // Clamped to [0, extent]: the sheet can't be pulled above its rest position or past
            // fully off.
            setOffset(Math.min(extent(), Math.max(coord - dragAnchor, 0f)));
            return true;
          }

          if (draggable && passedSlop(ev.getX(index) - downX, ev.getY(index) - downY)) {
            beginDrag(ev, index);
          }
          break;
        }

      case MotionEvent.ACTION_POINTER_UP:
        // Lifting any other finger is ignored; only the tracked pointer ends the drag.
        if (dragging && ev.getPointerId(ev.getActionIndex()) == pointerId) {
          finishDrag();
          return true;
        }
        break;

      case MotionEvent.ACTION_UP:
        if (dragging) {
          finishDrag();
          return true;
        }
        releaseTracker();
        break;

      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          // A cancelled drag always settles back to rest and never dismisses.
          animateOffset(0, 220, ENTER, null);
        }
        releaseTracker();
        break;

      default:
        break;
    }

    return super.onTouchEvent(ev);
  }

  /**
   * Arms the gesture for the pointer that just went down, deciding up front whether it may later
   * drag the sheet.
   */
  public final void startGesture(MotionEvent ev) {
    dragging = false;
    // Only the first pointer is tracked for the whole gesture.
    pointerId = ev.getPointerId(0);
    downX = ev.getX();
    downY = ev.getY();

    // Convert the touch to screen coordinates.
    int[] l = location;
    getLocationOnScreen(l);
    float screenX = l[0] + ev.getX(0);
    getLocationOnScreen(l);
    float screenY = l[1] + ev.getY(0);

    boolean onGrip = false;
    if (handle != null && handle.getVisibility() == View.VISIBLE) {
      // Widen the hit area above and below the handle by half a touch target.
      int over = grabTarget / 2;
      handle.getLocationOnScreen(l);
      int gripTop = l[1] - over;
      int gripBottom = l[1] + handle.getHeight() + over;

      // The grab strip spans the sheet's width, or this layout's when there is no sheet.
      View host = sheet != null ? sheet : this;
      host.getLocationOnScreen(l);
      int gripLeft = l[0];
      int gripRight = gripLeft + host.getWidth();

      // The strip never starts above the top edge of its host.
      gripTop = Math.max(gripTop, l[1]);

      onGrip =
          screenX >= gripLeft
              && screenX <= gripRight
              && screenY >= gripTop
              && screenY <= gripBottom;
    }
    // Decided once per gesture, on the down event.
    draggable = onGrip;

    if (tracker == null) tracker = VelocityTracker.obtain();
    tracker.addMovement(ev);
  }

  /** Takes over the gesture from the sheet's current position, cancelling any running animation. */
  public final void beginDrag(MotionEvent ev, int index) {
    dragging = true;
    float coord = sideways ? ev.getX(index) : ev.getY(index);
    // Keeps the sheet fixed relative to the finger, e.g. finger at 500 with offset 100 gives
    // anchor 400, so a move to 600 sets offset 200.
    dragAnchor = coord - currentOffset();

    if (animator != null) {
      animator.cancel();
      animator = null;
    }

    // Stops ancestors, such as a scrolling parent, from intercepting the rest of this drag.
    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
  }

  public final boolean passedSlop(float dx, float dy) {
    return sideways ? (dx > touchSlop && dx > Math.abs(dy)) : (dy > touchSlop && dy > Math.abs(dx));
  }

  public final void releaseTracker() {
    if (tracker != null) {
      tracker.recycle();
      tracker = null;
    }
    pointerId = MotionEvent.INVALID_POINTER_ID;
  }

  /**
   * Dismisses the sheet when it was flung or pulled far enough, otherwise settles it back to rest.
   */
  public final void finishDrag() {
    dragging = false;

    float velocity = 0f;
    if (tracker != null) {
      // 1000 yields pixels per second, the same unit as dismissVelocity.
      tracker.computeCurrentVelocity(1000);
      // Must be read before releaseTracker, which resets pointerId to INVALID_POINTER_ID.
      velocity =
          sideways
              ? tracker.getXVelocity(pointerId)
              : tracker.getYVelocity(pointerId);
    }
    releaseTracker();

    // Only positive velocity, toward off-surface, counts; a fast fling back toward rest never
    // dismisses.
    boolean throwDown = velocity > dismissVelocity;
    // e.g. extent 1000 needs an offset above 400.
    boolean pulledFar = currentOffset() > extent() * 0.4f;

    if (throwDown || pulledFar) {
      hide(this::dismissNow);
    } else {
      animateOffset(0, 220, ENTER, null);
    }
  }

  /** Sets the handler run once a drag has dismissed the sheet. */
  public void setOnDismissRequest(@Nullable Runnable dismiss) {
    dismissRequest = dismiss;
  }

  /** Hands off to the registered handler. */
  private void dismissNow() {
    if (dismissRequest != null) dismissRequest.run();
  }

  /**
   * Slides the sheet off the surface and runs {@code onDone} once it has left. Without a sheet, a
   * window or animations, {@code onDone} runs right away.
   */
  public final void hide(Runnable onDone) {
    // A second call after hidden runs onDone again immediately, without animating.
    if (hidden || sheet == null || !isAttachedToWindow() || !animationsEnabled()) {
      hidden = true;
      onDone.run();
      return;
    }

    // Set before the animation so touch handling blocks input for its whole duration.
    hiding = true;
    animateOffset(extent(), 200, EXIT, () -> dismissedOff(onDone));
  }

  private void dismissedOff(Runnable onDone) {
    hiding = false;
    hidden = true;
    onDone.run();
  }

  public final float currentOffset() {
    if (sheet == null) return 0f;
    return sideways ? sheet.getTranslationX() : sheet.getTranslationY();
  }

  /** How far the sheet travels to get entirely off the surface. */
  public final int extent() {
    if (sheet == null) return 0;
    int size = sideways ? sheet.getWidth() : sheet.getHeight();
    // Before the sheet is measured its size is 0, so the layout's own size stands in.
    if (size <= 0) size = sideways ? getWidth() : getHeight();
    return size;
  }

  private void setOffset(float offset) {
    if (sheet == null) return;
    if (sideways) sheet.setTranslationX(offset);
    else sheet.setTranslationY(offset);

    // Guard the divisor: without an extent the scrim stays fully opaque.
    if (scrim != null) {
      int e = extent();
      float t = e > 0 ? offset / e : 0f;
      // e.g. offset 300 of extent 1000 gives alpha 0.7; the max keeps alpha from going negative
      // past the extent.
      scrim.setAlpha(Math.max(0f, 1f - t));
    }
  }

  public final void animateOffset(float to, long duration, Interpolator interpolator, Runnable onEnd) {
    // At most one animator drives the offset; cancelling first stops two from writing the
    // translation at once.
    if (animator != null) {
      animator.cancel();
      animator = null;
    }

    if (!animationsEnabled()) {
      setOffset(to);
      if (onEnd != null) onEnd.run();
      return;
    }

    ValueAnimator a = ValueAnimator.ofFloat(currentOffset(), to);
    a.setDuration(duration);
    a.setInterpolator(interpolator);
    a.addUpdateListener(
        (ValueAnimator v) -> setOffset((float) v.getAnimatedValue()));
    a.addListener(
        new AnimatorListenerAdapter() {
          // onAnimationEnd also fires after a cancel; this flag keeps onEnd, such as hide's
          // callback, from running when a drag or a new animation interrupts.
          boolean cancelled;

          @Override
          public void onAnimationCancel(Animator anim) {
            cancelled = true;
          }

          @Override
          public void onAnimationEnd(Animator anim) {
            animator = null;
            if (!cancelled && onEnd != null) onEnd.run();
          }
        });
    animator = a;
    a.start();
  }

  public final boolean animationsEnabled() {
    // API 26 exposes the system animator switch directly; older versions read the global duration
    // scale, where 0 means off and a missing value counts as 1.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      return ValueAnimator.areAnimatorsEnabled();
    }
    return Settings.Global.getFloat(
                getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
            != 0f;
  }
}
