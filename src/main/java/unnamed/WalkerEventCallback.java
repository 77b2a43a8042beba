/*
 * Callbacks for connection and disconnection, swipe and dip events, EMV requests for an amount or
 * an AID choice, auto-config progress, the CAPK list, the transaction result and power down.
 */
package unnamed;

import com.ralnenor.models.CFEMVMessage;
import com.ralnenor.models.CFEMVTransactionState;
import com.ralnenor.models.Card;
import com.ralnenor.models.CardFlightError;
import com.ralnenor.models.Charge;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Walker controller tells the Reader that owns it.
 */
public interface WalkerEventCallback {
    void onWalkerDisconnected();

    void onWalkerCard(Card card);

    void onWalkerEmvError(CardFlightError emvError);

    void onWalkerEmvRequestAmount();

    /**
     * Takes a raw ArrayList, so the element type is not checked at compile time.
     */
    void onWalkerEmvRequestSelectAid(ArrayList aid);

    void onWalkerEmvCard(String last4, String cardType);

    /**
     * The only method here that returns a value, a boolean answer to the caller.
     */
    boolean onWalkerAutoConfigPresent();

    void onWalkerReadyToSwipe();

    void onWalkerAutoConfigUpdate(int progress);

    void onWalkerAutoConfigFinished();

    void onWalkerAutoConfigFailed();

    void onWalkerSerialNumber(String number);

    void onWalkerSwipeDetected();

    void onWalkerSwipeFailed();

    void onWalkerSwipeTimeout();

    void onWalkerBatteryLow();

    void onWalkerConnected();

    void onWalkerEmvDisplayMessage(CFEMVMessage message);

    void onWalkerUpdateReaderState(DisplayEvent event);

    /**
     * A raw List, like the AID list above.
     */
    void onWalkerCapkList(List keyList);

    void onWalkerEmvCardRemoved();

    void onWalkerDipDetected();

    void onWalkerEmvCardRequireDip();

    /**
     * signatureRequired is a boxed Boolean, so it may be null.
     */
    void onWalkerTransactionResult(CFEMVMessage message, Charge charge, Boolean signatureRequired);

    void onWalkerPowerDown(CFEMVTransactionState state);
}
