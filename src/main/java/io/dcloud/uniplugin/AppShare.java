package io.dcloud.uniplugin;

/**
 * A share that a uni-app plugin asks for: its parameters as JSON.
 */
public class AppShare {
    private final String params;

    public AppShare(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
