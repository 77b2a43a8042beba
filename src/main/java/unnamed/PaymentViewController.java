/*
 * Handles card-entry events for a PaymentView, reaching its child views through PaymentView's
 * static accessors. It sets field lengths by card type, flips the card image between front and
 * back, moves focus among the card, CVV, expiration and zip fields, and reports the keyed card to
 * the view's card listener. Most handlers do nothing while entry is locked. onShowFront's fade-out
 * ends in FlipEndListener, which hides the overlay and puts the cursor at the end of the card
 * number.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.ralnenor.util.CardType;
import com.ralnenor.views.PaymentView;

public class PaymentViewController implements CardEntryListener {
    final PaymentView paymentView;

    public PaymentViewController(PaymentView paymentView) {
        this.paymentView = paymentView;
    }

    @Override
    public void onCardFieldTapped() {
        // Taps are ignored while entry is locked.
        if (!PaymentView.isEntryLocked(paymentView)) {
            PaymentView.handleCardFieldTap(paymentView);
        }
    }

    @Override
    public void onCardTextChanged() {
        if (!PaymentView.isEntryLocked(paymentView)) {
            PaymentView.getCardNumberView(paymentView).refreshNumberDisplay();
            // The card type is recomputed from the whole card field text on every change. Lengths
            // and image change only when this type differs from the one the image already shows,
            // so typing within one type leaves them alone.
            CardType cardType = CardNumberUtils.getCardType(PaymentView.getCardNumberView(paymentView).getCardField().getText().toString());
            if (!PaymentView.getCardImageView(paymentView).matchesCardType(cardType)) {
                if (cardType == CardType.AMERICAN_EXPRESS) {
                    // American Express gets a card field limit of 17 and a CVV length of 4. Every
                    // other type gets 19 and 3.
                    PaymentView.getCardNumberView(paymentView).getCardField().setMaxCardLength(17);
                    PaymentView.getCvvField(paymentView).setCVVMaxLength(4);
                } else {
                    PaymentView.getCardNumberView(paymentView).getCardField().setMaxCardLength(19);
                    PaymentView.getCvvField(paymentView).setCVVMaxLength(3);
                }

                PaymentView.getCardImageView(paymentView).setCardType(cardType);
            }
        }
    }

    @Override
    public void onShowFront() {
        PaymentView.getCardImageView(paymentView).setCardSide(CardSide.FRONT);
        AnimatorSet animatorSet = new AnimatorSet();
        PaymentView.getCardNumberView(paymentView).getCardField().setVisibility(View.VISIBLE);
        // The overlay fades out in 100 ms, and FlipEndListener fires at that point. The card field
        // fade-in and the slide-in continue together until 500 ms.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(PaymentView.getOverlayView(paymentView), "alpha", new float[]{0.0F});
        fadeOut.setDuration(100L);
        fadeOut.addListener(new FlipEndListener(this));
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(PaymentView.getCardNumberView(paymentView).getCardField(), "alpha", new float[]{0.5F, 1.0F});
        fadeIn.setDuration(500L);
        // The view starts left by its own left offset and overshoots past 0 before settling.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(PaymentView.getCardNumberView(paymentView), "translationX", new float[]{-PaymentView.getCardNumberView(paymentView).getLeftOffset(), 0.0F});
        slideIn.setInterpolator(new OvershootInterpolator());
        slideIn.setDuration(500L);
        animatorSet.playTogether(new Animator[]{fadeOut, fadeIn, slideIn});
        animatorSet.start();
    }

    @Override
    public void onShowBack() {
        PaymentView.getCardImageView(paymentView).setCardSide(CardSide.BACK);
        if (!PaymentView.isEntryLocked(paymentView)) {
            PaymentView.getCvvField(paymentView).requestFocus();
        }

    }

    @Override
    public void onCardComplete() {
        PaymentView.getCardImageView(paymentView).setCardSide(CardSide.FRONT);
        // With zip enabled, focus moves to the zip field and the keyboard stays open. Without zip,
        // the keyboard is hidden and focus is cleared at the end.
        if (PaymentView.isZipCodeEnabled(paymentView)) {
            onZipCodeEntry();
        }

        // The keyed card is reported only while entry is unlocked and a card listener is set.
        if (!PaymentView.isEntryLocked(paymentView) && PaymentView.getCardListener(paymentView) != null) {
            PaymentView.getCardListener(paymentView).onCardKeyed(PaymentView.getKeyedCard(paymentView));
        }

        if (!PaymentView.isZipCodeEnabled(paymentView)) {
            // The view's context must be an Activity, or this cast throws.
            KeyboardUtils.hideKeyboard((Activity) this.paymentView.getContext());
            this.paymentView.clearFocus();
        }

    }

    @Override
    public void onCvvFocus() {
        if (!PaymentView.isEntryLocked(paymentView)) {
            PaymentView.getExpirationField(paymentView).requestFocus();
            PaymentView.getCardImageView(paymentView).setCardSide(CardSide.FRONT);
        }

    }

    @Override
    public void onReset(boolean forceReset) {
        // Fields reset when entry is locked or the reset is forced. An unlocked, unforced call
        // does nothing.
        if (PaymentView.isEntryLocked(paymentView) || forceReset) {
            this.paymentView.resetFields();
        }

    }

    @Override
    public void onZipCodeEntry() {
        Logger2.log("onZipCodeEntry()" + PaymentView.isZipCodeEnabled(paymentView));
        if (PaymentView.isZipCodeEnabled(paymentView)) {
            PaymentView.getZipCodeField(paymentView).requestFocus();
        } else {
            this.paymentView.requestFocus();
        }

    }

    @Override
    public void onZipTextChanged() {
        // Each zip change reports the card again, but only once the CVV field has text.
        if (PaymentView.getCardListener(paymentView) != null && PaymentView.getCvvField(paymentView).length() > 0) {
            PaymentView.getCardListener(paymentView).onCardKeyed(PaymentView.getKeyedCard(paymentView));
        }

    }

    @Override
    public void onCvvBack() {
        PaymentView.getCvvField(paymentView).requestFocus();
    }
}
