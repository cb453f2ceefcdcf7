/*
 * Plain data holder for one recording file in a group, with its insert time, URI, length, uuid and
 * answer time all kept as strings; toString prints each field on its own line.
 */
package com.pritedex.android.record;

public class RecordItemBean {

        public String insert_time;  //录音文件插入时间
        
        public String uri;
    
        public String record_ms;    //录音具体文件的时长
        
        public String uuid;       //每个录音具体文件的uuid
	    
	    public String answer_time;      //每个录音具体文件的通话时长
	
	    public RecordItemBean() {
        }

        @Override
        public String toString() {
            return "RecordItemBean : insert_time = " + insert_time +
                    "\n uri = " + uri + "\n record_ms = " + record_ms + "\n uuid = " + uuid + "\n answer_time = " + answer_time;
        }
}
