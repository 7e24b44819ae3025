// Stand-in for the customer-service SDK (served by no registry here). The chat service is not
// rebuilt: it keeps the last request it got, where a run can read it.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    public static String lastTitle;
    public static ConsultSource lastSource;

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }
}
