package app.config;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

public class AppConfig {
    /** The mini-program version that shares and launches open: the release. */
    public static final int MINI_PROGRAM_TYPE = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
}
