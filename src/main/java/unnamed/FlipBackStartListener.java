package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.ralnenor.views.CardIcon;

/**
 * Once the brand image has shrunk to nothing, swaps it for the CVC image and grows that one.
 */
public class FlipBackStartListener extends AnimatorListenerAdapter {
    final CardIcon icon;
    final ObjectAnimator next;

    public FlipBackStartListener(CardIcon icon, ObjectAnimator next) {
        this.icon = icon;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The swap waits until the shrink ends at zero width, so the change is not seen. next then
        // grows the CVC image.
        CardIcon.hideView(icon, CardIcon.getBrandImage(icon));
        CardIcon.showView(icon, CardIcon.getCvcImage(icon));
        next.start();
    }
}
