/*
 * A TextView whose setTypeface override replaces any requested typeface with the OpenSans-Regular
 * font from the app's assets. The three constructors only pass their arguments on to TextView.
 */
package eton.school.sos_surkhet.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {


    public CustomTextView(Context context) {
            super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }


    @Override
    public void setTypeface(Typeface tf) {
        // Always use the bundled font, whatever typeface is requested
        Typeface nTf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            // A new Typeface is loaded from assets on every call.
            super.setTypeface(nTf);
    }

}
