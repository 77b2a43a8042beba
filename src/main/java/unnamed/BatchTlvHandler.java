package unnamed;

import com.ralnenor.models.CFEMVMessage;
import com.ralnenor.models.CFEMVTransactionState;
import com.ralnenor.models.CardFlightError;

import org.json.JSONException;
import org.json.JSONObject;

class BatchTlvHandler implements ApiCallback {

    final CardReaderController controller;

    BatchTlvHandler(CardReaderController callback) {
        this.controller = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            Logger2.log(controller.logTag
                     + "sendBatchTLV: Response = " + json.toString(4));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        // The transaction result is given only on the second of two events that can finish in
        // either order, so the count must be greater than 1. An approved first arrival is skipped
        // and left to the other path.
        controller.transactionResultCount++;
        if (controller.transaction.getState() == CFEMVTransactionState.APPROVED
                && controller.transactionResultCount > 1) {
            // now also include a transaction result
            Logger2.log(controller.logTag
                    + "giving transaction result from onReturnBatchData");

            // Card removal is awaited so the reader can be finished before the approval is
            // reported.
            controller.waitingForCardRemoval = true;
            CardReaderController.reader.finish();
            controller.callback.notifyResult(CFEMVMessage.APPROVED,
                    controller.transaction.getCharge(),
                    controller.transaction.isSignatureRequired());
        } else {
            Logger2.log(controller.logTag
                    + "skipping transaction result from onReturnBatchData");
        }
    }

    @Override
    public void onFailure(CardFlightError error, JSONObject json) {
        Logger2.log(controller.logTag
                + "onReturnBatchData: sendBatchTLV: fail: error: "
                + error.toString());

        controller.transactionResultCount++;
        // A failed batch send marks the transaction declined whatever the earlier state was. The
        // declined result uses the same second-arrival rule.
        controller.transaction.setState(CFEMVTransactionState.DECLINED);
        if (controller.transactionResultCount > 1) {
            // now also include a transaction result
            Logger2.log(controller.logTag
                    + "giving transaction result from onReturnBatchData");

            controller.callback.notifyResult(CFEMVMessage.DECLINED,
                    controller.transaction.getCharge(),
                    false);
        } else {
            Logger2.log(controller.logTag
                    + "skipping transaction result from onReturnBatchData");
        }

    }


}
