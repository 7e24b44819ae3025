package constants;

/**
 * Values of JumpTempActivity's jumpType and what it sends with them.
 */
public class JumpConstants {
    /** The home tab's index, sent with switchToHomeTab. */
    public static final int HOME_TAB_TYPE = 0;
    /** The jumpType that has Flutter send its data; no other jumpType uses it. */
    public static final int SEND_DATA_TYPE = 5;
}
