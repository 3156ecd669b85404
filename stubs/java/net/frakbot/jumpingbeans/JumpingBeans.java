// Stand-in for the JumpingBeans text animation: appends static "..." to a TextView, no animation.
package net.frakbot.jumpingbeans;

import android.widget.TextView;

public final class JumpingBeans {
    private JumpingBeans() {}

    public static Builder with(TextView textView) { return new Builder(textView); }

    public static final class Builder {
        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) { this.textView = textView; }

        public Builder appendJumpingDots() { dots = true; return this; }

        /** Accepted for compatibility; the dots do not move. */
        public Builder setLoopDuration(int millis) { return this; }

        public JumpingBeans build() {
            if (dots) {
                CharSequence text = textView.getText();
                textView.setText((text == null ? "" : text.toString()) + "...");
            }
            return new JumpingBeans();
        }
    }
}
