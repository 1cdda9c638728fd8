// Stand-in for com.yalantis.ucrop.UCropFragmentCallback (uCrop 2.2.x; the served ucrop 2.2.0 lacks
// it): a plain stand-in, not the uCrop library.
package com.yalantis.ucrop;

/**
 * The host of a UCropFragment: told while the crop is saved and given the result.
 */
public interface UCropFragmentCallback {

    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
