/*
 * Plain data holder for one group of call recordings, identified by call id, with caller, callee,
 * direction, answer time and recording count kept as received; toString lists every field on its
 * own line.
 */
package com.pritedex.android.record;

public class RecordBean {

        public String from_user;
        
        public String call_id;     //由系统为录音唯一标记的id
    
        public String answer_time;      //录音该组录音的通话时长
    
        public int record_count;    //该组录音的总的个数
        
        public String direction;
        
        public String to_user;  //目的号码
        
        public RecordBean() {
    }
        
        @Override
    public String toString() {
            return "RecordBean : from_user = " + from_user + "\n call_id = " + call_id +
                    "\n record_count = " + record_count + "\n direction = " + direction +
                    "\n to_user = " + to_user + "\n answer_time = " + answer_time
                    ;
        }
}
