package com.weibo.planetvideo.framework.account.model;

import java.io.Serializable;

/**
 * An OAuth 2.0 token as the account server hands it out ("oauth2.0").
 */
public class OAuth2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String access_token;
    public String refresh_token;
    public String expires;
    public String issued_at;

    public String getAccess_token() {
        return access_token;
    }
}
