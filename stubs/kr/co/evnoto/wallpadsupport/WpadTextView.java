// Stand-in for kr.co.evnoto.wallpadsupport.WpadTextView, the support library's text view: a plain TextView.
package kr.co.evnoto.wallpadsupport;

import android.content.Context;
import android.widget.TextView;

public class WpadTextView extends TextView {
    public WpadTextView(Context context) {
        super(context);
    }
}
