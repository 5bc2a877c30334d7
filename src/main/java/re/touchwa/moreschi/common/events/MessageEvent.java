package re.touchwa.moreschi.common.events;

/**
 * Error event posted on the EventBus by the request handlers and shown by the active
 * TWRMainActivity. A code above -1 shows a dialog; errorType is 0 unless it is given.
 */
public class MessageEvent {

    public int errorCode;
    public int errorType;
    public String errorString;
    public String errorValue;

    public MessageEvent(int errorCode, int errorType, String errorString, String errorValue) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorString = errorString;
        this.errorValue = errorValue;
    }

    public MessageEvent(int errorCode, String errorString, String errorValue) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.errorValue = errorValue;
    }

    public MessageEvent(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }
}
