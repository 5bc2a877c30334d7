package re.touchwa.moreschi.model;

import org.json.JSONObject;

/**
 * A purchased product of the account product statement.
 * <p>
 * JSON keys (one entry of GetAccountProductStatement's "statements" array): product, when (date
 * text), productDetails (URL or ""), productRecipe (URL or ""), image (absolute URL or "").
 */
public class Purchase {

    private String product = "";
    private String when = "";
    private String productDetails = "";
    private String productRecipe = "";
    private String image = "";

    /**
     * Missing keys become "", which the list reads as "no link" or "no image".
     */
    public Purchase(JSONObject purchaseJSON) {
        this.product = purchaseJSON.optString("product", "");
        this.when = purchaseJSON.optString("when", "");
        this.productDetails = purchaseJSON.optString("productDetails", "");
        this.productRecipe = purchaseJSON.optString("productRecipe", "");
        this.image = purchaseJSON.optString("image", "");
    }

    public String getProduct() {
        return product;
    }

    public String getWhen() {
        return when;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public String getProductRecipe() {
        return productRecipe;
    }

    public String getImage() {
        return image;
    }
}
