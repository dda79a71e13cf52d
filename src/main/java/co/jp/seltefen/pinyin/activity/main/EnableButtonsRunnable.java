/*
 * Runnable that turns the activity's toolbar04 and toolbar03 buttons back on. It touches views, so
 * it must run on the UI thread.
 */
package co.jp.seltefen.pinyin.activity.main;

class EnableButtonsRunnable implements Runnable {
    final MainActivity activity;

    EnableButtonsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toolbar04Button.setEnabled(true);
        activity.toolbar03Button.setEnabled(true);
    }
}
