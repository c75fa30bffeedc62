/* Stand-in for Banner 1.4 (com.youth.banner), not served by any registry. */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the clicked image in the list given to setImages */
    void OnBannerClick(int position);
}
