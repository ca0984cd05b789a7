// Stand-in for com.dou361.ijkplayer.bean.VideoijkBean (outside library dou361 ijkplayer, not
// served by any registry): one stream of a play source, its name and url.
package com.dou361.ijkplayer.bean;

public class VideoijkBean {

    private String stream;
    private String url;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
