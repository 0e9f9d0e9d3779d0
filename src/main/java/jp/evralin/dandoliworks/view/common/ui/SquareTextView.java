/*
 * TextView that measures as a square whose side is the larger of its normally measured width and
 * height.
 */
package jp.evralin.dandoliworks.view.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class SquareTextView extends TextView {

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // For example a measured 120 x 40 becomes 120 x 120; on a tie both sides already match.
        int longest = width >= height ?width:height;
        setMeasuredDimension(longest, longest);
    }

    /**
     * The three constructors cover creation from code and inflation from XML with or without a
     * default style; each only checks that context is not null.
     */
    public SquareTextView(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");

    }

    public SquareTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public SquareTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");

    }
}
