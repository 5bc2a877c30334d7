package re.touchwa.moreschi.model;

/**
 * The Facebook profile saved under SHARED_PROFILE "facebook", used to prefill the registration
 * form. The birthday keeps Facebook's MM/dd/yyyy text.
 */
public class FacebookUser {

    private String id;
    private String name;
    private String email;
    private String gender;
    private String birthday;

    public FacebookUser() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
