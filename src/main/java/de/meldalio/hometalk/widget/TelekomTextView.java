/*
 * A TextView whose typeface is chosen by an integer code. The codes below are resolved to font
 * assets through TypeFaceCache, either from the fontStyle XML attribute at construction or later
 * through setTypeface(int).
 */
package de.meldalio.hometalk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.meldalio.hometalk.R;

/**
 * TextView that uses the Telekom typefaces.
 */
public class TelekomTextView extends TextView {
    /**
     * Codes 0 to 6 must stay in step with the cases in TypeFaceCache.getTypefaceName; any other
     * code falls back to the normal face there.
     */
    public static final int TELEKOM_TYPEFACE_NOR = 0;
    public static final int TELEKOM_TYPEFACE_HAL = 1;
    public static final int TELEKOM_TYPEFACE_FET = 2;
    public static final int TELEKOM_TYPEFACE_HEAD_REG = 3;
    public static final int TELEKOM_TYPEFACE_HEAD_ULT = 4;
    public static final int TELEKOM_TYPEFACE_ICON = 5;
    public static final int TELEKOM_TYPEFACE_UI = 6;

    public TelekomTextView(Context context) {
        // Passing null attributes skips XML handling, so the default TextView typeface stays until
        // setTypeface(int) is called.
        this(context, null);
    }

    public TelekomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelekomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getParameterFromXml(context, attrs);
    }

    private void getParameterFromXml(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TelekomTextView);

            // A missing fontStyle attribute yields -1, which TypeFaceCache maps to the normal
            // face.
            int typefaceCode = styledAttrs.getInt(R.styleable.TelekomTextView_fontStyle, -1);

            // In layout-editor preview no font asset is loaded and the default typeface stays.
            if (!isInEditMode()) {
                Typeface typeface = TypeFaceCache.get(context.getAssets(), typefaceCode);
                setTypeface(typeface);
            }
            styledAttrs.recycle();
        }
    }

    /**
     * Sets the Typeface related to the <code>telekomTypefaceCode</code>
     *
     * @param telekomTypefaceCode Predefined Telekom Typeface code
     */
    public void setTypeface(int telekomTypefaceCode) {
        Typeface typeface = TypeFaceCache.get(this.getContext().getAssets(), telekomTypefaceCode);
        this.setTypeface(typeface);
    }

    public interface FormLinkOnClickListener {
        public void onClick(View widget, String id);
    }
}
