// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): the logged-in chat account.
package com.qiscus.sdk.chat.core.data.model;

import org.json.JSONObject;

public class QiscusAccount {
    private long id;
    private String email;
    private String username;
    private String avatar;
    private String token;
    private JSONObject extras = new JSONObject();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public JSONObject getExtras() { return extras; }
    public void setExtras(JSONObject extras) { this.extras = extras == null ? new JSONObject() : extras; }

    @Override
    public String toString() {
        return "QiscusAccount{email='" + email + "', username='" + username + "'}";
    }
}
