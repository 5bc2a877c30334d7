/*
 * Holds one transaction record read from a JSON object: operation id, store, time, reason code,
 * amount and currency, gift amount and currency, product, quantity and discount. The constructor
 * copies every key with a type-specific fallback, and the getters and setters then expose and
 * change the values. Serializable lets the record be stored or passed as a whole.
 */
package re.touchwa.moreschi.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Transaction implements Serializable {

    private String operationId = "";
    private String store = "";
    private String when = "";
    private String reasoncode = "";
    /**
     * Amount, gift amount, quantity and discount are plain ints with no unit handling in this
     * class; the currencies are kept beside them as separate text.
     */
    private int transactionamount = 0;
    private String transactioncurrency = "";
    private int giftamount = 0;
    private String giftcurrency = "";
    private String product = "";
    private int qty = 0;
    private int discountamount = 0;

    /**
     * Never throws for a missing key: strings fall back to "" and numbers to 0, so a record built
     * from {} has every field empty or zero.
     */
    public Transaction(JSONObject transactionJSON) {
        this.operationId = transactionJSON.optString("operationId", "");
        this.store = transactionJSON.optString("store", "");
        this.when = transactionJSON.optString("when", "");
        this.reasoncode = transactionJSON.optString("reasoncode", "");
        // The org.json optInt coerces numeric values: "25" becomes 25 and 12.9 is truncated to 12.
        // Text that is not a number gives the fallback 0.
        this.transactionamount = transactionJSON.optInt("transactionamount", 0);
        this.transactioncurrency = transactionJSON.optString("transactioncurrency", "");
        this.giftamount = transactionJSON.optInt("giftamount", 0);
        this.giftcurrency = transactionJSON.optString("giftcurrency", "");
        this.product = transactionJSON.optString("product", "");
        this.qty = transactionJSON.optInt("qty", 0);
        this.discountamount = transactionJSON.optInt("discountamount", 0);
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getReasoncode() {
        return reasoncode;
    }

    public void setReasoncode(String reasoncode) {
        this.reasoncode = reasoncode;
    }

    public int getTransactionamount() {
        return transactionamount;
    }

    public void setTransactionamount(int transactionamount) {
        this.transactionamount = transactionamount;
    }

    public String getTransactioncurrency() {
        return transactioncurrency;
    }

    public void setTransactioncurrency(String transactioncurrency) {
        this.transactioncurrency = transactioncurrency;
    }

    public int getGiftamount() {
        return giftamount;
    }

    public void setGiftamount(int giftamount) {
        this.giftamount = giftamount;
    }

    public String getGiftcurrency() {
        return giftcurrency;
    }

    public void setGiftcurrency(String giftcurrency) {
        this.giftcurrency = giftcurrency;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(int discountamount) {
        this.discountamount = discountamount;
    }
}
