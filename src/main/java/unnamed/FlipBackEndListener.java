package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ralnenor.views.CardIcon;

/**
 * Ends a flip to the back: the hidden brand image gets its full width back for the next flip.
 */
public class FlipBackEndListener extends AnimatorListenerAdapter {
    final CardIcon icon;

    public FlipBackEndListener(CardIcon icon) {
        this.icon = icon;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The reset comes after the flip ends, so the hidden image is at full width for the next
        // flip.
        KeyboardUtils.resetScale(CardIcon.getBrandImage(icon));
    }
}
