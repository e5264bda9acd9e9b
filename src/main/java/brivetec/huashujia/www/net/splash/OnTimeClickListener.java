/*
 * Single-method callback that hands a clicked Android View to whoever implements it.
 */
package brivetec.huashujia.www.net.splash;

import android.view.View;

public interface OnTimeClickListener {
    public void onClickTime(View v);
}
