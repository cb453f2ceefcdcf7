/*
 * Forwards a batch of media and document items to a list of contacts and discussions in the
 * background. Each item is uploaded first, and it is sent to every selected target only when its
 * upload callback reports 100 percent. doInBackground and the upload callbacks share a set of
 * counters: needSendMsgCount is items times targets, sendMsgCount grows for each target handled,
 * and failedCount grows for each failed upload. Every callback checks whether handled sends plus
 * failed uploads times the target count has reached the total. When it has, onFinishAll reports to
 * the FinishCallback and reset clears the lists and counters.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;

import org.json.JSONObject;

public class FileForwardTask extends AsyncTask<Void, Integer, ReturnMessage>{
	private String TAG = FileForwardTask.class.getSimpleName();
	private Context context;
	/**
	 * Targets. Document sends treat each one as a Contacter or a Discussion, while media sends
	 * pass each element to MessageSender as it is.
	 */
	private ArrayList selectedList;
	/**
	 * Items to forward; only MediaContent and DocumentContent elements start an upload.
	 */
	private ArrayList contentList;
	private FinishCallback<ReturnMessage> callback;
	/**
	 * Targets handled so far, counting those whose send failed.
	 */
	private int sendMsgCount = 0;
	/**
	 * Set once in uploadAll to targets times items; 3 targets and 2 items give 6.
	 */
	private int needSendMsgCount = 0;
	/**
	 * Failed items: a failed upload adds 1 for the whole item. A failed send to a single target
	 * adds 1 to failedSendCount instead.
	 */
	private long failedCount = 0l;
	private long failedSendCount = 0l;

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return uploadAll(params);
	}
	
	/**
	 * Both lists are stored by reference as raw lists; nothing runs until the task executes and
	 * doInBackground calls uploadAll.
	 */
	public <T> FileForwardTask(Context context, ArrayList<T> _selectedList, ArrayList<T> _contentList, FinishCallback<ReturnMessage> _callback) {
		this.context = context;
		this.selectedList = _selectedList;
		this.contentList = _contentList;
		this.callback = _callback;
	}

	/**
	 * Returns a fresh ReturnMessage at once when ListUtil reports either list empty, before any
	 * counter is set. Otherwise it returns the result of the last fsUpload call.
	 */
	protected ReturnMessage uploadAll(Void... params) {
		ReturnMessage returnMessage = new ReturnMessage();
		if(ListUtil.isEmpty(selectedList) || ListUtil.isEmpty(contentList)){
			return returnMessage;
		}
		// With 2 targets and 3 items this is 6, the total that the finish checks compare against.
		needSendMsgCount = selectedList.size() * contentList.size();
		LogUtil.i(TAG, " FileTransportFS.callBack.selectedList.size()=%d, contentList.size() = %d,needSendMsgCount=%d", selectedList.size(), contentList.size(), needSendMsgCount);
		for (Object object : contentList) {
			if (object instanceof MediaContent) {
				final MediaContent mediaContent = (MediaContent) object;
				// The upload starts from the item's download URL with a random value from 0 to
				// 1000. The callback may fire repeatedly with progress, and only a zero errorCode
				// at 100 percent or more triggers the send.
				returnMessage = FileTransportManager.instance().fsUpload(mediaContent.media_down_url, Math.round(Math.random()*1000), 8,
			            new FileTransportFS.FSUploadCallBack() {
			            	
			                @Override
			                public void callBack(long fileId, String localFilePath, String remoteFilePath, int errorCode, int percent, String fileName, String thumbName) {
			                    if (errorCode == 0) {
			                        if(percent >= 100) {
			                        	// The uploaded file name replaces the item's URL before
			                        	// the item is sent to the targets.
			                        	mediaContent.media_down_url = fileName;
			                        	sendMediaToTargets(mediaContent);
			                            StatReporter.reportEvent(context, "uploadfile", "success", "true");
			                        }
			                        
			                    } else {
			                        LogUtil.e(TAG, " FileTransportFS.callBack failed!result=%d", errorCode);
			                        updateFailedCount();
			                        StatReporter.reportEvent(context, "uploadfile", "othererrorreason", "true");
			                    }
			                    
			                }
			            });
				// A failure to start the upload counts the whole item as failed, the same as an
				// error reported later through the callback.
				if (null == returnMessage || !returnMessage.isSuccess()) {
					LogUtil.e(TAG, " fsUpload failed!errorCode=%s", null == returnMessage ? null : returnMessage.errorCode);
					updateFailedCount();
				}
			}else if (object instanceof DocumentContent) {
				final DocumentContent documentContent = (DocumentContent) object;
				returnMessage = FileTransportManager.instance().fsUpload(documentContent.down_url, Math.round(Math.random()*1000), 8,
			            new FileTransportFS.FSUploadCallBack() {
			            	
			                @Override
			                public void callBack(long fileId, String localFilePath, String remoteFilePath, int errorCode, int percent, String fileName, String thumbName) {
			                    if (errorCode == 0) {
			                        if (percent >= 100) {
			                        	// reset nulls the lists after finishing, so a callback
			                        	// arriving later returns here without touching the
			                        	// counters.
			                        	if (selectedList == null || contentList == null) {
			                        		return;
			                        	}
			                        	documentContent.setDown_url(fileName);
			                        	for (Object sender : selectedList) {
			                        		if (sender instanceof Contacter) {
			                        			Contacter contacter = (Contacter) sender;
			                        			// A failed direct send is counted in
			                        			// failedSendCount, but the target still counts as
			                        			// handled below.
			                        			ReturnMessage result = SessionMgr.getInstance().sendDocumentP2P(documentContent, contacter.contacterId, 0);
			                                    if (!result.isSuccess()) {
			                                    	failedSendCount++;
			                                    }
			                        		}else if(sender instanceof Discussion){
			                        			// The two continue paths skip the later sendMsgCount
			                        			// increment, so they count that target themselves
			                        			// as a failed send.
			                        			DocumentInfo documentInfo = DocumentInfo.fromContent((Object) documentContent);
			    								if (documentInfo == null) {
			    									LogUtil.e(TAG, "forwardDocumentMsg->Invalid document msg = %s", documentContent);
			    									failedSendCount++;
			    									sendMsgCount++;
			    									continue;
			    								}

			    								UserInfo currentUser = MyApplication.getInstance().getCurrentUser();
			    								if (currentUser == null) {
			    									LogUtil.e(TAG, "forwardDocumentMsg->current user not login");
			    									failedSendCount++;
			    									sendMsgCount++;
			    									continue;
			    								}

			    								Discussion discussion = (Discussion) sender;
			    								
			    								documentInfo.uploadUserId = currentUser.contacterId;
			    								documentInfo.uploadUserName = currentUser.name;
			    								documentInfo.groupId = discussion.groupId;
			    								ReturnMessage resMsg = null;
			    								// Discussions with a positive peerId are sent
			    								// through ConferenceManager with the document built
			    								// as JSON; the others are sent through ServerApi by
			    								// groupId.
			    								if (discussion.peerId > 0) {
			    									JSONObject content = new JSONObject();
			    									try {
				    									content.put("user_id", documentInfo.uploadUserId);
				    									content.put("user_name", documentInfo.uploadUserName);
				    									content.put("file_url", documentInfo.url);
				    									content.put("title", documentInfo.title);
				    									content.put("format", documentInfo.format);
				    									content.put("total_lines", documentInfo.lines);
				    									content.put("thumbnail", documentInfo.contentThumb);
				    									content.put("description", documentInfo.description);
				    									content.put("size", documentInfo.size);
				    									content.put("cloud_type", documentInfo.cloudType);
				    									content.put("hash_code", JSONUtil.getStringValue(documentInfo.detailContent, "hash"));
				    									content.put("mount_id", JSONUtil.getStringValue(documentInfo.detailContent, "mount_id"));
				    									content.put("detail_type", documentInfo.contentType);
				    									content.put("detail_content", documentInfo.detailContent);
				    									content.put("is_dir", documentInfo.isDir);
			    									}
			    									catch (Exception e) {
			    										// A failing put is only printed, and the send goes
			    										// ahead with whatever fields were added before it.
			    										e.printStackTrace();
			    									}
			    									resMsg = ConferenceManager.getInstance().sendDocument(discussion.peerId, content, 2);
			    								}else {
			    									resMsg = ServerApi.getInstance().sendMeetingDocument(discussion.groupId, 0, documentInfo, 1);
												}
			    								

			    								if (!resMsg.isSuccess()) {
			    									failedSendCount++;
			    								}
			                        		}
			                        		// Every target counts here whether its send succeeded
			                        		// or not. The check below can therefore finish once
			                        		// handled targets plus failed items times targets
			                        		// reach the total.
			                        		sendMsgCount++;
			        		    			LogUtil.i(TAG, " MessageSender.sendMessage success!sendMsgCount=%d", sendMsgCount);
										}
			                        	
			        		            //判断是否所有要转发的消息都已处理完
			        		            if(contentList != null && selectedList != null && (failedCount >= contentList.size() || sendMsgCount + failedCount*selectedList.size() >= needSendMsgCount)){
			        		            	LogUtil.i(TAG, " FileTransportFS.callBack .onFinishAll!");
			        		            	onFinishAll();
			        		            }
			                            StatReporter.reportEvent(context, "uploadfile", "success", "true");
									}
			                    	
			                        
			                    } else {
			                        LogUtil.e(TAG, " FileTransportFS.callBack failed!result=%d", errorCode);
			                        updateFailedCount();
			                        StatReporter.reportEvent(context, "uploadfile", "othererrorreason", "true");
			                    }
			                    
			                    
			                }
			            });

				if (null == returnMessage || !returnMessage.isSuccess()) {
					LogUtil.e(TAG, " fsUpload failed!errorCode=%s", null == returnMessage ? null : returnMessage.errorCode);
					updateFailedCount();
				}
			}		}
        // Each upload overwrites returnMessage, so only the last item's start result reaches the
        // caller.
        return returnMessage;
    	
    }
	
	/**
	 * Runs on each failed upload. With 2 targets, 3 items and 4 sends already done, one failure
	 * gives 4 + 1*2 = 6 >= 6 and ends the task. A failedCount equal to the item count also ends
	 * it.
	 */
	private void updateFailedCount(){
		if (selectedList == null || contentList == null) {
			return;
		}
		failedCount++;
		LogUtil.e(TAG, " updateFSFailedCount.upload failed!failedCount=%d", failedCount);
		if (failedCount >= contentList.size() || sendMsgCount + failedCount*selectedList.size() >= needSendMsgCount) {
        	LogUtil.e(TAG, " updateFSFailedCount.onFinishAll()");
        	onFinishAll();
        }
	}
	
	private void sendMediaToTargets(MediaContent mediaContent){
		if (selectedList == null || contentList == null) {
			return;
		}
		for (Object sender : selectedList) {
			// Each target counts as handled here whatever isMessageForSession does, and
			// failedSendCount never changes on this path.
			MessageSender.isMessageForSession(sender, mediaContent);
			sendMsgCount++;
			LogUtil.i(TAG, " MessageSender.sendMessage success!sendMsgCount=%d", sendMsgCount);
		}
		//判断是否所有要转发的消息都已处理完
        if(failedCount >= contentList.size() || sendMsgCount + failedCount*selectedList.size() >= needSendMsgCount){
        	LogUtil.i(TAG, " FileTransportFS.callBack .onFinishAll!");
        	onFinishAll();
        }
	}
	
	/**
	 * errorCode becomes -1 when failures reach the item count or no send succeeded. Partial
	 * failures report a default ReturnMessage.
	 */
	private void onFinishAll(){
		ReturnMessage result = new ReturnMessage();
		// With 3 items, 2 targets, one failed upload and no failed sends, failedCount 1 < 3 and 0
		// + 1*2 < 6, so errorCode stays at its default.
		if(failedCount >= contentList.size() || failedSendCount + failedCount*selectedList.size() >= needSendMsgCount){
			result.errorCode = -1;
		}
		
		if(callback != null){
			callback.onFinish(result);
		}
		// Clearing the lists makes any later callback return early at its null check.
		reset();
	}
	
	public void reset(){
		selectedList = null;
		contentList = null;
		sendMsgCount = 0;
		needSendMsgCount = 0;
		failedCount = 0l;
		failedSendCount = 0l;
	}
	

}
