/*
 * Custom view that stacks two ImageViews in a FrameLayout, a CVC drawable under a card-brand
 * drawable, and switches between them. setCardType records the type and loads the matching brand
 * drawable, looked up by name through KeyboardUtils.getResourceId. setCardSide records the side
 * and runs a two-stage horizontal flip: one image's scaleX shrinks from 1 to 0, and a second
 * animator that grows the other image from 0 to 1 is handed to the shrink animator's listener. The
 * flip listeners reach the images and the alpha helpers through the static accessors at the end.
 */
package com.ralnenor.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnenor.util.CardType;

import unnamed.CardSide;
import unnamed.FlipBackEndListener;
import unnamed.FlipBackStartListener;
import unnamed.FlipFrontEndListener;
import unnamed.FlipFrontStartListener;
import unnamed.KeyboardUtils;

/**
 * This view has two images, one for the CVC and one for the brand icon. When the card type changes,
 * the brand image changes. When the card side changes, the visible image changes.
 */
public class CardIcon extends FrameLayout {

    /**
     * Duration in milliseconds of each of the two animators in a flip, the shrink and the grow.
     */
    private final static Long ANIMATION_DURATION = 125L;

    private ImageView cvcImage;
    private ImageView brandImage;
    /**
     * The type and side start as unknown and front, matching the brand image being the visible one
     * after construction.
     */
    private CardType cardType = CardType.UNKNOWN_CARD;
    private CardSide cardSide = CardSide.FRONT;

    /**
     * This is the XML inflation constructor. It loads the default-card drawable at once through
     * the default branch of setCardType.
     */
    public CardIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setCardType(CardType.UNKNOWN_CARD);
    }

    private void initViews() {
        brandImage = new ImageView(getContext());
        cvcImage = new ImageView(getContext());
        brandImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cvcImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Order matters because FrameLayout draws later children on top: brandImage, added second,
        // covers cvcImage, and both fill the whole view.
        this.addView(cvcImage, params);
        this.addView(brandImage, params);

        int cvcCardId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_card_cvc");
        cvcImage.setImageResource(cvcCardId);

        // The brandImage is showing by default, so make CVC invisible.
        hideView(cvcImage);
    }

    /**
     * Any type other than the four listed, UNKNOWN_CARD included, falls to the default drawable.
     * Only the brand drawable changes; the current side and alpha values are left as they are.
     */
    public void setCardType(CardType type) {
        cardType = type;
        int resourceId;
        switch (type) {
            case VISA:
                resourceId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_card_visa");
                break;
            case AMERICAN_EXPRESS:
                resourceId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_card_amex");
                break;
            case DISCOVER:
                resourceId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_card_discover");
                break;
            case MASTERCARD:
                resourceId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_card_master");
                break;
            default:
                resourceId = KeyboardUtils.getResourceId(getContext(), "drawable", "checkout_default_card");
                break;
        }

        brandImage.setImageResource(resourceId);
    }

    public boolean matchesCardType(CardType type) {
        return type == cardType;
    }

    /**
     * A call with the current side returns early, so no flip restarts. The field is updated before
     * the flip starts, so getters already report the target side while the animation runs.
     */
    public void setCardSide(CardSide cardSide) {
        if (this.cardSide == cardSide) {
            return;
        }
        if (cardSide == CardSide.BACK) {
            this.cardSide = cardSide;
            flipToBack();
        } else {
            this.cardSide = cardSide;
            flipToFront();
        }
    }

    /**
     * Only the shrink animator is started here. growAnimator is passed to FlipBackStartListener
     * and nothing in this method starts it, so the CVC half of the flip depends on that listener.
     */
    private void flipToBack() {
        // Scale down brand image
        KeyboardUtils.resetScale(brandImage);
        ObjectAnimator shrinkAnimator = ObjectAnimator.ofFloat(brandImage, "scaleX", 1f, 0f);
        shrinkAnimator.setDuration(ANIMATION_DURATION);

        // Scale up CVC image
        KeyboardUtils.resetScale(cvcImage);
        ObjectAnimator growAnimator = ObjectAnimator.ofFloat(cvcImage, "scaleX", 0f, 1f);
        growAnimator.setDuration(ANIMATION_DURATION);

        growAnimator.addListener(new FlipBackEndListener(this));
        shrinkAnimator.addListener(new FlipBackStartListener(this, growAnimator));
        shrinkAnimator.start();
    }

    /**
     * Mirrors flipToBack with the images swapped: the CVC image shrinks, the brand image grows,
     * and FlipFrontStartListener receives the grow animator.
     */
    private void flipToFront() {
        // Scale down CVC image
        KeyboardUtils.resetScale(cvcImage);
        ObjectAnimator shrinkAnimator = ObjectAnimator.ofFloat(cvcImage, "scaleX", 1f, 0f);
        shrinkAnimator.setDuration(ANIMATION_DURATION);

        // Scale up brand image
        KeyboardUtils.restoreScale(brandImage);
        ObjectAnimator growAnimator = ObjectAnimator.ofFloat(brandImage, "scaleX", 0f, 1f);
        growAnimator.setDuration(ANIMATION_DURATION);

        growAnimator.addListener(new FlipFrontEndListener(this));
        shrinkAnimator.addListener(new FlipFrontStartListener(this, growAnimator));
        shrinkAnimator.start();
    }

    /**
     * A single-value ObjectAnimator starts from the view's current alpha. With zero duration it
     * jumps straight to the target, 0 here and 1 in showView, instead of fading.
     */
    private void hideView(View view) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f);
        alphaAnimation.setDuration(0);
        alphaAnimation.start();
    }

    private void showView(View view) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1f);
        alphaAnimation.setDuration(0);
        alphaAnimation.start();
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * The flip listeners reach the two images and the alpha helpers through these.
     */
    public static ImageView getCvcImage(CardIcon icon) {
        return icon.cvcImage;
    }

    public static ImageView getBrandImage(CardIcon icon) {
        return icon.brandImage;
    }

    public static void hideView(CardIcon icon, View view) {
        icon.hideView(view);
    }

    public static void showView(CardIcon icon, View view) {
        icon.showView(view);
    }
}
