/*
 * Runs when the overlay fade-out started by PaymentViewController.onShowFront ends: it hides the
 * overlay, tells the card number view its slide-in has finished, and focuses the card field with
 * the cursor placed after its last character so typing continues at the end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ralnenor.views.PaymentView;

class FlipEndListener extends AnimatorListenerAdapter {
    final PaymentViewController controller;

    FlipEndListener(PaymentViewController controller) {
        this.controller = controller;
    }

    public void onAnimationEnd(Animator animation) {
        PaymentView.getOverlayView(controller.paymentView).setVisibility(View.GONE);
        PaymentView.getCardNumberView(controller.paymentView).onSlideInFinished();
        PaymentView.getCardNumberView(controller.paymentView).getCardField().requestFocus();
        PaymentView.getCardNumberView(controller.paymentView).getCardField().setSelection(PaymentView.getCardNumberView(controller.paymentView).getCardField().length());
    }
}
