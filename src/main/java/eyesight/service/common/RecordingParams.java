package eyesight.service.common;

public class RecordingParams {
    public int BUFFSIZE = 480 * 320 * 3; // 3 bytes * 320 * 480
    public int NUMFRAMES_TO_RECORD = 300;    
    public String m_sRecordPath = "/data/local/tmp/"; // where the recording files will be stored
}
