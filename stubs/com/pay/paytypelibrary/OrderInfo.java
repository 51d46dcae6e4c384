// Stand-in for the Sand pay cashier SDK's OrderInfo (com.pay.paytypelibrary), which can't be had here:
// the order the cashier hands back (intent extra "orderInfo") for WeChat mini-program payment. The
// stand-in cashier never answers, so no instance is ever filled; only the getters the app reads.
package com.pay.paytypelibrary;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String tokenId;
    private String miniProgramType;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
