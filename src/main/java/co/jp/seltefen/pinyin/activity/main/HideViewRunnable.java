package co.jp.seltefen.pinyin.activity.main;

import android.view.View;

/**
 * Hides the overlay when posted; does nothing if the overlay view was never set.
 */
class HideViewRunnable implements Runnable {
    final MainActivity activity;

    HideViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // INVISIBLE, not GONE, so the overlay keeps its layout space.
        if ( activity.mainHelpLayout != null) {
            activity.mainHelpLayout.setVisibility(View.INVISIBLE);
        }
    }
}
