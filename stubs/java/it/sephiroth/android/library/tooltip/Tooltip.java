// Stand-in for the tooltip library (it.sephiroth.android.library.tooltip.Tooltip): a plain text
// bubble laid over the activity's content next to its anchor. It shows after showDelay, closes on
// a touch (inside or outside, as its ClosePolicy says, once activateDelay has passed) or after its
// close time, and tells the callback. Style, arrow, overlay and animation are not drawn.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {
    public enum Gravity { TOP, BOTTOM }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public interface Callback {
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public static class ClosePolicy {
        boolean inside, insideConsume, outside, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class Builder {
        View anchor;
        Gravity gravity;
        ClosePolicy policy;
        long closeTime, activateDelay, showDelay;
        CharSequence text;
        Callback callback;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.policy = policy;
            closeTime = milliseconds;
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            activateDelay = milliseconds;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            showDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** Covers the content view; the touches it does not consume go on to the views below. */
    public static class TooltipView extends FrameLayout {
        private final Builder b;
        private final TextView textView;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long shownAt;

        TooltipView(Context context, Builder builder) {
            super(context);
            b = builder;
            textView = new TextView(context);
            textView.setText(b.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xE0333333);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
        }

        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attach();
                }
            }, b.showDelay);
        }

        private void attach() {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            int[] a = new int[2], c = new int[2];
            b.anchor.getLocationInWindow(a);
            content.getLocationInWindow(c);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    b.gravity == Gravity.TOP ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP);
            lp.leftMargin = Math.max(0, a[0] - c[0]);
            if (b.gravity == Gravity.TOP) lp.bottomMargin = content.getHeight() - (a[1] - c[1]);
            else lp.topMargin = a[1] - c[1] + b.anchor.getHeight();
            addView(textView, lp);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            shownAt = SystemClock.uptimeMillis();
            b.callback.onTooltipShown(this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(false, false);
                }
            }, b.closeTime);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN || SystemClock.uptimeMillis() < shownAt + b.activateDelay)
                return false;
            Rect r = new Rect();
            textView.getHitRect(r);
            final boolean inside = r.contains((int) event.getX(), (int) event.getY());
            if (inside ? b.policy.inside : b.policy.outside) {
                // Removed after the touch has been dispatched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        close(true, inside);
                    }
                });
            }
            return inside ? b.policy.insideConsume : b.policy.outsideConsume;
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (getParent() == null) return;
            handler.removeCallbacksAndMessages(null);
            ((ViewGroup) getParent()).removeView(this);
            b.callback.onTooltipClose(this, fromUser, containsTouch);
            b.callback.onTooltipHidden(this);
        }
    }
}
