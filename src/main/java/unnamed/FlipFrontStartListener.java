package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.ralnenor.views.CardIcon;

/**
 * Once the CVC image has shrunk to nothing, swaps it for the brand image and grows that one.
 */
public class FlipFrontStartListener extends FlipBackStartListener {

    public FlipFrontStartListener(CardIcon icon, ObjectAnimator next) {
        super(icon, next);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The back flip in reverse: the CVC image is hidden and the brand image is grown by next.
        CardIcon.hideView(icon, CardIcon.getCvcImage(icon));
        CardIcon.showView(icon, CardIcon.getBrandImage(icon));
        next.start();
    }
}
