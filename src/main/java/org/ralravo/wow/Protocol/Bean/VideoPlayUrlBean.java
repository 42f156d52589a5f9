/*
 * Pulls a playback URL out of a response text: resolveRst looks for the CDATA section of the Url
 * element and stores its trimmed contents in playUrl.
 */
package org.ralravo.wow.Protocol.Bean;

public class VideoPlayUrlBean extends BaseBean {
    String playUrl = "";

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    @Override
    public boolean resolveRst(String rst) {
        boolean bRst = false;
        int findIndexStart = rst.indexOf("<Url><![CDATA[");
        // Returns false and leaves playUrl unchanged when the opening marker is not found.
        if (findIndexStart > 0) {
            String tmp = rst.substring(findIndexStart).replace("<Url><![CDATA[", "");
            int findIndexEnd = tmp.indexOf("]]></Url>");
            // If the closing marker is missing, indexOf gives -1 and substring throws.
            playUrl = tmp.substring(0, findIndexEnd).trim();
            bRst = true;
        }
        return bRst;
    }
}
