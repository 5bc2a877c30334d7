package re.touchwa.moreschi.model;

/**
 * A municipality offered by the registration city selection. GetMunicipality sends its records as
 * plain names.
 */
public class Municipality {

    public String name;

    public Municipality(String name) {
        this.name = name;
    }
}
