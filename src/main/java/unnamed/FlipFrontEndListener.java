package unnamed;

import android.animation.Animator;

import com.ralnenor.views.CardIcon;

/**
 * Ends a flip to the front: the hidden CVC image gets its full width back for the next flip.
 */
public class FlipFrontEndListener extends FlipBackEndListener {

    public FlipFrontEndListener(CardIcon icon) {
        super(icon);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Replaces the back-flip reset: here the CVC image is reset, not the brand image.
        KeyboardUtils.resetScale(CardIcon.getCvcImage(icon));
    }
}
