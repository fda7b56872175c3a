// Stand-in for the ad service's banner view: a plain empty view, no network, nothing shown.
package ads;

import android.content.Context;
import android.view.View;

import adrequest.AdRequest;

public class BannerView extends View {

    public int widthDp;

    public AdRequest request;

    public BannerView(Context context) {
        super(context);
    }

    /** Takes the width it is given and no height: nothing is shown. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), 0);
    }

    public void setAdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
