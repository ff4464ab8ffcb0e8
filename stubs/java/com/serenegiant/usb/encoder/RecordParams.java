/* Stand-in for the UVC camera library, which no registry serves: what a recording is asked to be. */
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

    /** The path without its ".mp4". */
    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /** 0: one file, not split. */
    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    /** true: no sound track. */
    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
