package com.evralix.mini;

/**
 * Login data of one user: the account (a mail address or a phone number), the plain password and
 * the app version and installation id sent with it.
 */
public class GduUser {

    private String email;
    private String password;
    private String version;
    private String installation_id;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstallation_id() {
        return installation_id;
    }

    public void setInstallation_id(String installation_id) {
        this.installation_id = installation_id;
    }
}
