package re.touchwa.moreschi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A gift card of the customer. Serializable so it can travel as the "giftcard" argument. Its
 * transactions are not part of the card JSON: they are loaded apart
 * (GetGiftAccountStatements) and set afterwards.
 * <p>
 * JSON keys (one card of GetGiftBalance's "giftcards" array): code, description, balance
 * (number), barcode, barcodeType (the name of a zxing BarcodeFormat, e.g. "CODE_128", handed to
 * Utils.getBarcodeType).
 */
public class GiftCard implements Serializable {

    private String code = "";
    private String description = "";
    private double balance = 0;
    private String barcode = "";
    private String barcodeType = "";
    private ArrayList<Transaction> transactions = new ArrayList<>();
    private boolean transactionLoaded = false;

    /**
     * Missing text becomes "" and a missing balance 0. The card starts with no transactions.
     */
    public GiftCard(JSONObject giftCardJSON) {
        this.code = giftCardJSON.optString("code", "");
        this.description = giftCardJSON.optString("description", "");
        this.balance = giftCardJSON.optDouble("balance", 0);
        this.barcode = giftCardJSON.optString("barcode", "");
        this.barcodeType = giftCardJSON.optString("barcodeType", "");
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public double getBalance() {
        return balance;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    public void setTransactionLoaded(boolean transactionLoaded) {
        this.transactionLoaded = transactionLoaded;
    }
}
