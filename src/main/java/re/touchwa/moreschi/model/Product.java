package re.touchwa.moreschi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product: a row of a grocery list, or a result of the product search and history. Parcelable
 * so the rows of a list can travel as "productList"; a single product travels as its JSON text
 * (toString) and is rebuilt with the JSONObject constructor.
 * <p>
 * JSON keys (GetGroceryRows' "rows", GrocerySearchProduct's and GroceryHistoryProduct's "items",
 * and the text toString gives): token, description, quantity (text), purchased (boolean).
 */
public class Product implements Parcelable {

    public String token = "";
    public String description = "";
    public String quantity = "";
    public boolean purchased = false;

    /**
     * Missing text becomes "" and a missing purchased flag false. A numeric quantity is kept as
     * its text, e.g. 2 gives "2".
     */
    public Product(JSONObject productJSON) {
        this.token = productJSON.optString("token", "");
        this.description = productJSON.optString("description", "");
        this.quantity = productJSON.optString("quantity", "");
        this.purchased = productJSON.optBoolean("purchased", false);
    }

    protected Product(Parcel in) {
        token = in.readString();
        description = in.readString();
        quantity = in.readString();
        purchased = in.readByte() != 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(description);
        dest.writeString(quantity);
        dest.writeByte((byte) (purchased ? 1 : 0));
    }

    /**
     * The current fields as JSON text, so an edited quantity travels as it is now.
     */
    @Override
    public String toString() {
        JSONObject productJSON = new JSONObject();
        try {
            productJSON.put("token", token);
            productJSON.put("description", description);
            productJSON.put("quantity", quantity);
            productJSON.put("purchased", purchased);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productJSON.toString();
    }
}
