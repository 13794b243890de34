/*
 * Builds the virtual-account request URL from the server base string, so the application instance
 * must exist before this class loads.
 */
package com.ixviza.doku;

import com.ZoomeyApplication;
import com.ixviza.fish.R;

public class Constants {

    public static final String URL_REQUEST_VACODE =
            ZoomeyApplication.getInstance().getString(R.string.sdk_server_url) + "doku/requestVaCode";
}
