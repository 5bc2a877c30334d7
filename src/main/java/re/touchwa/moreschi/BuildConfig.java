package re.touchwa.moreschi;

public final class BuildConfig {
    public static final String APPLICATION_ID = "re.touchwa.groscidac.enterprise";
    public static final String BUILD_TYPE = "debug";
    public static final String ENDPOINT = "https://service-gateway.example"; // Service gateway URL
    public static final String ENVIRONMENT = "groscidac";
    public static final String FLAVOR = "groscidac";
    public static final String PASSWORD = "<PASSWORD>";
    public static final String SETUP = "GrosCidacSetup";
    public static final String USERNAME = "<USERNAME>";
    public static final int VERSION_CODE = 2338;
    public static final String VERSION_NAME = "0.3.6";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
