package unnamed;

/**
 * Events that the card-entry fields send to the form that holds them.
 */
public interface CardEntryListener {
    void onCardFieldTapped();

    void onCardTextChanged();

    void onShowFront();

    void onShowBack();

    void onCardComplete();

    void onCvvFocus();

    /**
     * forceReset is passed as the caller gives it; each form decides what it forces.
     */
    void onReset(boolean forceReset);

    void onZipCodeEntry();

    void onZipTextChanged();

    void onCvvBack();
}
