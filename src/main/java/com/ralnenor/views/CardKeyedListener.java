package com.ralnenor.views;

import com.ralnenor.models.Card;

/**
 * Receives the card typed into a PaymentView: once the CVV is complete, and again on each zip edit.
 */
public interface CardKeyedListener {
    /**
     * Can be called more than once for one card; the last call holds the current zip.
     */
    void onCardKeyed(Card card);
}
