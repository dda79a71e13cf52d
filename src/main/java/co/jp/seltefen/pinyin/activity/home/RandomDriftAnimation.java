/*
 * Custom animation that moves the balloon frame by frame, one unit up per frame while swaying one
 * unit right in the first half of each cycle and one unit left in the second. Once the balloon has
 * risen above -200, it respawns at the parent's bottom edge with a random x, a randomly chosen
 * balloon frame animation and, when any words exist, a new random word. initialize places the
 * first balloon the same way and records the parent size used by later respawns.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class RandomDriftAnimation extends Animation {
    final HomeActivity activity;
    float posX;
    float posY;
    float startY;
    float width;

    RandomDriftAnimation(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The shift depends on the frame count, not the elapsed time, so the sway covers as many
        // units as frames drawn in each half cycle.
        if (interpolatedTime < .5) {
            this.posX = this.posX + 1;
        } else {
            this.posX = this.posX - 1;
        }

        if (this.posY < -200) {
            // The respawn x falls in [50, width - 250); for example, width 1080 gives 50 up to
            // just under 830.
            this.posX = (float) (Math.random() * (this.width - 300) + 50);
            this.posY = startY;
            // Math.random() is below 1, so i is 0 to 4, and balloonAnimIds needs at least five
            // entries.
            int i = (int) (Math.random() * 5);

            activity.balloonLayout.setBackgroundResource(activity.balloonAnimIds[i]);
            activity.startFrameAnimation(activity.balloonLayout);
            // A new word is requested only when randomTexts is non-empty.
            if (activity.randomTexts.size() != 0) {
                activity.showRandomWord(activity.randomTexts, activity.balloonText);
            }
        }

        this.posY = this.posY - 1;

        t.getMatrix().setTranslate(this.posX, this.posY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // The initial x falls in [150, parentWidth - 150); for example, parentWidth 1080 gives 150
        // up to just under 930.
        this.posX = (float) (Math.random() * (parentWidth - 300) + 150);

        this.width = parentWidth;
        // Starting at parentHeight puts the balloon at the parent's bottom edge; startY keeps that
        // value for respawns.
        this.posY = parentHeight;
        this.startY = parentHeight;
        int i = (int) (Math.random() * 5);
        activity.balloonLayout.setBackgroundResource(activity.balloonAnimIds[i]);

        if (activity.randomTexts.size() != 0) {
            activity.showRandomWord(activity.randomTexts, activity.balloonText);
        }
        activity.startFrameAnimation(activity.balloonLayout);
    }
}
