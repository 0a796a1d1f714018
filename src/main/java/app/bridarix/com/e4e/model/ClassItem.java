/*
 * Holds one class camera's name, login, IP, live status, URL format and stream type as given to
 * the constructor. The channel and the final stream URL are filled in later through setters.
 */
package app.bridarix.com.e4e.model;

/**
 * One class camera. status is "true" or "false" as sent; streamType is the camera type id, -1
 * without a type. The stream URL is built by the caller and set through setUrl.
 */
public class ClassItem {

    private String name, username, password, status, ip, urlFormat, url;
    private int streamType;
    /**
     * The constructor does not set this, so it reads 0 until setChannel is called.
     */
    private int channel;

    public ClassItem(String name, String username, String password, String status, String ip, String urlFormat, int streamType) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.status = status;
        this.ip = ip;
        this.urlFormat = urlFormat;
        this.streamType = streamType;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ip;
    }

    public String getLiveStatus() {
        return status;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Returns null until setUrl has been called, and it does not build anything from urlFormat
     * itself.
     */
    public String getStreamUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
