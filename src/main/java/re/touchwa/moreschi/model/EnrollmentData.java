package re.touchwa.moreschi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The registration form, built by Utils.parseRegistrationJson from the setup and extended by
 * RegistrationUtils (password and privacy entries). Each EnrollmentProperty is a section of the
 * form: a named section lists its fields in properties, while an entry with an empty section
 * carries a single field in property.
 */
public class EnrollmentData {

    public ArrayList<EnrollmentProperty> properties = new ArrayList<>();

    /**
     * Number of entries whose section is "", i.e. the single-field entries. NewAccountFragment
     * compares it with its running count to mark the last of them.
     */
    public int countEmptySection() {
        int count = 0;
        for (EnrollmentProperty enrollmentProperty : properties) {
            if (enrollmentProperty.section.equals("")) {
                count++;
            }
        }
        return count;
    }

    /**
     * A section of the form. section and footer default to "" because NewAccountFragment compares
     * them without null checks.
     */
    public static class EnrollmentProperty {
        public String section = "";
        public String footer = "";
        public ArrayList<Property> properties = new ArrayList<>();
        public Property property;

        public EnrollmentProperty() {
        }
    }

    /**
     * One field of the form. name is the key the value is sent under, type picks the view
     * ("tkEmail", "tkGender", "lnkPrivacy", ...) and primitive the data type ("string",
     * "smallint", ...). items holds the choices of an enumerated field.
     */
    public static class Property {
        public String name = "";
        public String label = "";
        public String type = "";
        public boolean mandatory;
        public boolean list;
        public String primitive = "";
        public int length;
        public int decimals;
        public String minValue = "";
        public String maxValue = "";
        public boolean enumerated;
        public List<Item> items = new ArrayList<>();

        public Property() {
        }
    }

    /**
     * One choice of an enumerated field: label is shown, value is sent, and name is matched
     * against outside data (e.g. the Facebook gender).
     */
    public static class Item {
        public String name = "";
        public String label = "";
        public int value;

        public Item() {
        }
    }
}
