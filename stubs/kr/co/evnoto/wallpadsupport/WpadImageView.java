// Stand-in for kr.co.evnoto.wallpadsupport.WpadImageView, the support library's image view: a plain ImageView.
package kr.co.evnoto.wallpadsupport;

import android.content.Context;
import android.widget.ImageView;

public class WpadImageView extends ImageView {
    public WpadImageView(Context context) {
        super(context);
    }
}
