/*
 * Forwards a piece of content to contacts or groups in the background. It then either reports the
 * result in place or opens the group chat the content went to. The constructor used decides the
 * path: mode 1 sends to each stored target in turn. Any other mode sends to a single discussion,
 * first creating one from the contacters when none was given. onPreExecute shows a "sending"
 * dialog, forwardInBackground returns the last ReturnMessage it received, and onForwardResult
 * dismisses the dialog and branches on mode again.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.thrift.CloudFileContent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * desc: 转发消息任务
 */
public class ForwardMessageTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private final String tag = ForwardMessageTask.class.getSimpleName();
    
    private Context context;
    
    private Serializable content;
    
    private ArrayList<Object> targets;
    
    /**
     * Set only by the single-target constructor. When true, a successful mode-1 forward shows
     * nothing, and the hosting activity is left as it is.
     */
    private boolean closeOnSuccess;
    
    /**
     * 1 selects per-target sending; any other value selects the single-discussion path. The
     * discussion constructor leaves it at 0.
     */
    private int mode = 0;// 转发模式(different from sendType)
    
    private Discussion discussion;
    
    private int sendType;
    
    /**
     * Holds only the Contacter entries from targets, in input order. They are used to create a new
     * discussion when none was passed in.
     */
    private ArrayList<Contacter> contacters;
    
    private Dialog progressDialog;
    
    /**
     * Uses mode 1 with at most one target. A null target leaves the list empty, so the loop sends
     * nothing and the fresh default ReturnMessage is reported.
     */
    public ForwardMessageTask(Context context, Serializable content, Contacter singleTarget)
    {
        this.context = context;
        this.content = content;
        mode = 1;
        targets = new ArrayList<Object>(1);
        if (singleTarget != null) {
            targets.add(singleTarget);
        }
        closeOnSuccess = true;
    }
    
    /**
     * mode stays 0 and targets stays null, so the forward goes straight to this discussion.
     */
    public ForwardMessageTask(Context context, Serializable content, Discussion discussion, int sendType)
    {
        this.context = context;
        this.content = content;
        this.discussion = discussion;
        this.sendType = sendType;
    }
    
    public <T> ForwardMessageTask(Context context, Serializable content, ArrayList<T> targets, int sendType, int mode)
    {
        this.context = context;
        this.content = content;
        // this.targets is still null inside a constructor, so the check only filters out a null or
        // empty input list. For example, [Contacter A, Discussion D, Contacter B] gives targets of
        // size 3 and contacters [A, B].
        if (!ListUtil.isEmpty(targets) && this.targets == null) {
            this.targets = new ArrayList<Object>(targets.size());
            for (T t : targets) {
                this.targets.add(t);
                if (t instanceof Contacter) {
                    if (contacters == null) {
                        contacters = new ArrayList<Contacter>(targets.size());
                    }
                    contacters.add((Contacter) t);
                }
            }
        }
        this.sendType = sendType;
        this.mode = mode;
    }
    
    @Override
    protected ReturnMessage doInBackground(Object... params)
    {
        return forwardInBackground(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        onForwardResult(result);
    }
    
    protected ReturnMessage forwardInBackground(Object... params)
    {
        ReturnMessage result = new ReturnMessage();
        
        if (mode == 1) {
            // Each target overwrites result, so only the last send's outcome is reported and
            // earlier failures are lost. Targets that are neither Contacter nor Discussion are
            // skipped.
            for (Object object : targets) {
                if (object instanceof Contacter) {
                    Contacter contacter = (Contacter) object;
                    result = SessionMgr.getInstance().sendDocumentP2P(content, contacter.contacterId, 0);
                } else if (object instanceof Discussion) {
                    Discussion discussion = (Discussion) object;
                    // A discussion with a positive peerId is shared as a document through the
                    // conference manager instead of being forwarded as a message. The request body
                    // is rebuilt field by field from the DocumentInfo parsed out of the content.
                    if (discussion.peerId > 0) {
                        DocumentInfo documentInfo = DocumentInfo.fromContent(content);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", documentInfo.uploadUserId);
                            jsonObject.put("user_name", documentInfo.uploadUserName);
                            jsonObject.put("file_url", documentInfo.url);
                            jsonObject.put("title", documentInfo.title);
                            jsonObject.put("format", documentInfo.format);
                            jsonObject.put("total_lines", documentInfo.lines);
                            jsonObject.put("thumbnail", documentInfo.contentThumb);
                            jsonObject.put("description", documentInfo.description);
                            jsonObject.put("size", documentInfo.size);
                            jsonObject.put("cloud_type", documentInfo.cloudType);
                            jsonObject.put("hash_code", JSONUtil.getStringValue(documentInfo.detailContent, "hash"));
                            jsonObject.put("mount_id", JSONUtil.getStringValue(documentInfo.detailContent, "mount_id"));
                            jsonObject.put("detail_type", documentInfo.contentType);
                            jsonObject.put("detail_content", documentInfo.detailContent);
                            jsonObject.put("is_dir", documentInfo.isDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The share type is 3 when the content is a CloudFileContent and 2 for any
                        // other content.
                        result = ConferenceManager.getInstance().shareDocument(discussion.peerId, jsonObject, content instanceof CloudFileContent ? 3 : 2);
                    } else {
                        result = SessionMgr.getInstance().forwardDocumentMsg(content, discussion, sendType, 1);
                    }
                }
            }
        } else {
            // With no discussion given, a new one is created from all contacters and named by
            // joining their names. If creation fails, result carries that error and no forward is
            // attempted.
            if (discussion == null && !ListUtil.isEmpty(contacters)) {
                result = DiscussionManager.getInstance().createDiscussionByContacts(contacters, ContacterCache.joinNames(contacters), 0,
                                                                                    2, null, 0, false);
                if (result.isSuccess() && result.body != null) {
                    discussion = (Discussion) result.body;
                }
            }
            
            // discussion is still null when creation failed or no contacters existed. In that case
            // the creation result, or the default ReturnMessage, is returned.
            if (discussion != null) {
                result = SessionMgr.getInstance().forwardDocumentMsg(content, discussion, sendType, 1);
            }
        }
        
        return result;
    }
    
    protected void onForwardResult(final ReturnMessage result)
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        
        if (mode == 1) {
            String message = (result != null && result.isSuccess()) ? context.getString(R.string.msg_forward_success)
                    : context.getString(R.string.msg_forward_failed);
            // With closeOnSuccess set, success is silent. Otherwise the result dialog is shown,
            // with the failure text or the success text.
            if (result != null && result.isSuccess() && closeOnSuccess) {
                // nothing to show on success when the caller closes itself
            } else {
                // Once the user dismisses the dialog, the hosting Activity is finished. This holds
                // for success and failure alike.
                DialogHelper.showProgressResultCode(context, message, result.errorCode, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (context instanceof Activity)
                        {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
        } else {
            if (result.isSuccess()) {
                // discussion here is either the one passed in or the one created in the
                // background, and the chat opens on it.
                ChatSessionHelper.startGroupChat(context, discussion, null);
            } else {
                ErrorHandler.showNetworkError(context, result.errorCode, null);
            }
        }
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
    }
}
