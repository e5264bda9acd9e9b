/*
 * Plain View with no added drawing or state; the two constructors let it be built in code or
 * inflated from XML.
 */
package brivetec.huashujia.www.net.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 启动页右上角的倒计时控件
 */
public class TimeView extends View {

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
