/*
 * Holds one shared state for the board task being filled in: the ordered sub-task list, task-wide
 * flags (redo allowed, expired, preview, audit type) and a JS handler for upload progress.
 * loadFromJson builds the sub-tasks from the task JSON and merges in any earlier reply. Sub-task
 * screens then use findSubTask, updateButtons, navigate and showAuditResult to show one sub-task
 * and move between them in list order. The parse and serialize helpers convert images, geo points
 * and videos between JSON and model objects, and updateProgress forwards upload progress to the
 * handler set by setCallback. Callers get the one instance through getInstance, so loadFromJson
 * must run before any lookup or navigation.
 */
package com.sellelor.uc.biz.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.BBSAudioTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSChooseTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSFileTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSGeoTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSImgTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSLongTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSScoreTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSUploadService;
import com.sellelor.uc.activity.appcenter.BBSVideoTaskActivity;
import com.sellelor.uc.activity.common.JsApiHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.thrift.CloudFileDetailType;
import com.sellelor.uc.thrift.CloudType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSTaskHelper
{
    /**
     * Handler that receives progress events. While it is null, updateProgress does nothing. reset
     * sets it back to null.
     */
    private JsApiHandler callback;

    /**
     * Last percent passed to updateProgress. A later failure report (result 1) sends this value
     * instead of the new one.
     */
    private int progress;

    /**
     * Keeps the order of sub_task_list in the JSON. Previous/next navigation and the first/last
     * button rules depend on this order.
     */
    private List<BBSSubTask> subTasks;

    /**
     * Starts as true before any load. loadFromJson replaces it with the task's is_redo flag.
     */
    private boolean redo;

    /**
     * Set only by loadFromJson's deadline check, or by outside callers through setExpired.
     */
    private boolean expired;

    private boolean preview;
    
    /**
     * Audit mode taken from audit_type. A value of 1 hides the audit view in showAuditResult, and
     * 2 makes isManualAudit true. reset does not clear it, so it keeps its value until the next
     * load.
     */
    private int auditType;

    /**
     * Holder class: the JVM creates the instance when the holder class is first loaded, which is
     * the first call to getInstance. Class loading makes this creation thread-safe.
     */
    private static class InstanceHolder
    {
        private static BBSTaskHelper instance = new BBSTaskHelper();
    }
    
    /**
     * Private, so the holder's instance is the only one.
     */
    private BBSTaskHelper()
    {
        redo = true;
        subTasks = new ArrayList<BBSSubTask>();
    }
    
    public static BBSTaskHelper getInstance()
    {
        return InstanceHolder.instance;
    }

    
    public boolean getPreview()
    {
        return preview;
    }
    
    public void setPreview(boolean preview)
    {
        this.preview = preview;
    }

    
    public boolean getRedo()
    {
        return redo;
    }

    
    public void setRedo(boolean redo)
    {
        this.redo = redo;
    }

    
    public boolean getExpired()
    {
        return expired;
    }

    
    public void setExpired(boolean expired)
    {
        this.expired = expired;
    }

    
    /**
     * Returns the live list, not a copy. Changes made by callers change what navigation sees.
     */
    public List<BBSSubTask> getSubTasks()
    {
        return subTasks;
    }

    /**
     * 解析任务数据, 填充子任务列表
     */
    public void loadFromJson(JSONObject json)
    {
        // Cleared first, so a null or failing input leaves an empty list rather than the previous
        // task's sub-tasks.
        subTasks.clear();
        
        if (json == null)
        {
            return;
        }
        
        try
        {
            JSONArray jArray;
            // optInt and the other opt getters return 0, false or "" when a key is missing, so
            // absent flags read as off.
            long taskId = json.optInt("bbs_id");
            boolean redo = json.optInt("is_redo") != 0;
            boolean stopReply = json.optInt("is_stop_reply") != 0;
            auditType = json.optInt("audit_type");
            // Preview mode is on when the task type is "preview", in any letter case.
            setPreview("preview".equalsIgnoreCase(json.optString("type")));
            setRedo(redo);
            // Cleared before the deadline check, so a previous task's expired flag does not carry
            // over.
            setExpired(false);
            boolean allowExpired = json.optInt("allow_expired") != 0;
            // The deadline is ignored when allow_expired is set. Otherwise end_time is compared
            // with the current epoch millis. A missing or 0 end_time means no deadline; any
            // positive end_time earlier than now marks the task expired.
            if (!allowExpired)
            {
                long endTime = json.optLong("end_time");
                if (System.currentTimeMillis() > endTime && endTime > 0)
                {
                    setExpired(true);
                }
            }
            
            jArray = json.optJSONArray("sub_task_list");
            
            if (jArray != null)
            {
                JSONObject jObject, data;
                BBSSubTask subTask;
                for (int i = 0, len = jArray.length(); i < len; i++)
                {
                    // Each list element must be a JSON object for this cast to work.
                    jObject = (JSONObject)jArray.get(i);
                    subTask = new BBSSubTask();
                    subTask.taskId = taskId;
                    subTask.id = jObject.optInt("id");
                    subTask.title = jObject.optString("title");
                    subTask.description = jObject.optString("description");
                    subTask.isRequired = jObject.optInt("is_required") != 0;
                    subTask.isAudit = jObject.optInt("is_audit") != 0;
                    subTask.type = jObject.optString("type");
                    // If restriction is missing, all the limit fields keep BBSSubTask's initial
                    // values.
                    data = jObject.optJSONObject("restriction");
                    if (data != null)
                    {
                        subTask.maxSize = data.optInt("max_size");
                        subTask.imgNum = data.optInt("image_num");
                        subTask.isDesc = data.optInt("require_description") != 0;
                        subTask.maxScore = data.optInt("max_score");
                        subTask.iconStyle = data.optInt("icon_style");
                        subTask.options = data.optJSONArray("options");
                        subTask.textType = data.optInt("text_type");
                        subTask.unit = data.optString("unit");
						subTask.maxFileNum = data.optInt("max_file_num");
                    }
                    // Stopped replies lock every sub-task. This code only ever sets canModify to
                    // false; otherwise it keeps its initial value.
                    if (stopReply)
                    {
                        subTask.canModify = false;
                    }
                    subTasks.add(subTask);
                }
            }
                        
            /* 解析回复 */
            JSONObject replyInfo = json.optJSONObject("reply_info");
            // With no previous reply, parsing ends here and the sub-tasks keep their default
            // status and empty answer data.
            if (replyInfo == null)
            {
                return;
            }
            // -1 stands for "no overall status". The checks below never lock a sub-task for that
            // value.
            int replyStatus = replyInfo.optInt("status", -1);
            
            JSONObject subReplyList = replyInfo.optJSONObject("sub_reply_list");
            if (subReplyList == null)
            {
                return;
            }
            
            JSONObject data;
            for (BBSSubTask subTask : subTasks)
            {
                // Sub-task with no saved answer. A required one stays editable. An optional one is
                // locked when the reply status is known and not 2 (for example 0 or 1), or when it
                // is 2 and redo is not allowed. Example: status 2 with redo true leaves it
                // editable.
                if (!subReplyList.has(String.valueOf(subTask.id)))
                {
                    if (!subTask.isRequired && replyStatus > -1 && replyStatus != 2)
                    {
                        subTask.canModify = false;
                    }
                    if (!subTask.isRequired && replyStatus == 2 && !redo)
                    {
                        subTask.canModify = false;
                    }
                    continue;
                }
                
                // Reply entries are keyed by the sub-task id written as a decimal string.
                JSONObject subObject = subReplyList.optJSONObject(String.valueOf(subTask.id));
                if (subObject == null)
                {
                    return;
                }
                subTask.status = subObject.optInt("status");
                // A rejected sub-task (status 2) is locked when the task does not allow redo.
                if(subTask.status == 2 && !redo == true)
                    subTask.canModify = false;
                subTask.auditAt = subObject.optLong("audit_at");
                subTask.replyId = subObject.optLong("reply_id");
                subTask.subTaskReplyId = subObject.optLong("id");
                subTask.auditOpinion = subObject.optString("audit_opinion");
                subTask.auditUserId = subObject.optInt("audit_user_id");
                // Called only to start caching the auditor's name; the result is ignored here.
                // showAuditResult reads the name later.
                ContacterCache.getInstance().getNameOrFetch(subTask.auditUserId, false);
                jArray = subObject.optJSONArray("data");
                if (jArray == null)
                {
                    continue;
                }
                
                JSONObject jsonObject;
                // Answer entries are read according to the sub-task type. For image, file, radio
                // and checkbox, every entry is appended. For text, audio, video, score and geo,
                // each entry overwrites the last, so the last entry wins.
                for (int i = 0, len = jArray.length(); i < len; i++)
                {
                    jsonObject = jArray.optJSONObject(i);
                    if ("image".equals(subTask.type))
                    {
                        BBSImage bbsImage = new BBSImage();
                        bbsImage.uid = jsonObject.optString("id");
                        bbsImage.fileUrl = jsonObject.optString("src");
                        bbsImage.fileDesc = jsonObject.optString("description");
                        bbsImage.createTime = jsonObject.optLong("shoot_time");
                        // 9 is the status when none is given; it differs from 1 and 2, the values
                        // imagesToJson checks.
                        bbsImage.status = jsonObject.optInt("status", 9);
                        data = jsonObject.optJSONObject("location");
                        if (data != null)
                        {
                            bbsImage.latitude = data.optDouble("latitude");
                            bbsImage.longitude = data.optDouble("longitude");
                        }
                        bbsImage.address = jsonObject.optString("address");
                        bbsImage.auditOpinion = jsonObject.optString("audit_opinion");
                        JSONArray comments = jsonObject.optJSONArray("comments");
                        if (comments != null)
                        {
                            for (int j = 0; j < comments.length(); j++)
                            {
                                JSONObject comment = comments.optJSONObject(j);
                                PostilDot postilDot = new PostilDot();
                                // "top" maps to posY and "left" maps to posX.
                                postilDot.posY = comment.optDouble("top");
                                postilDot.posX = comment.optDouble("left");
                                postilDot.text = comment.optString("text");
                                bbsImage.postilDots.add(postilDot);
                            }
                        }
                        subTask.attaches.add(bbsImage);
                    }
                    else if ("text".equals(subTask.type) || "longtext".equals(subTask.type))
                    {
                        subTask.attachId = jsonObject.optString("id");
                        subTask.content = jsonObject.optString("content");
                    }
                    else if ("audio".equals(subTask.type))
                    {
                        subTask.attachId = jsonObject.optString("id");
                        subTask.audioUrl = jsonObject.optString("src");
                        subTask.audioDuration = jsonObject.optInt("duration");
                    }
                    else if ("file".equals(subTask.type))
                    {
                        DocumentInfo document = new DocumentInfo();
                        // extraInfo carries the attachment id and detailContent carries the source
                        // URL.
                        document.extraInfo = jsonObject.optString("id");
                        document.title = jsonObject.optString("file_name");
                        document.size = jsonObject.optLong("size", 0L);
                        document.detailContent = jsonObject.optString("src");
                        
                        String urlType = jsonObject.optString("type");
                        // Only "cloud" entries get the cloud type and content type; other entries
                        // keep DocumentInfo's defaults.
                        if ("cloud".equals(urlType))
                        {
                            document.cloudType = CloudType.VelvoVik.getValue();
                            document.contentType = CloudFileDetailType.VelvoVikCreate.getValue();
                        }
                        subTask.docList.add(document);
                    }
                    else if ("radio".equals(subTask.type) || "checkbox".equals(subTask.type))
                    {
                        BBSOption option = new BBSOption();
                        option.uid = jsonObject.optString("id");
                        option.value = jsonObject.optInt("value");
                        option.name = jsonObject.optString("name");
                        subTask.optionList.add(option);
                    }
                    else if ("video".equals(subTask.type))
                    {
                        subTask.video = new BBSVideo();
                        subTask.video.uid = jsonObject.optString("id");
                        subTask.video.thumb = jsonObject.optString("thumb");
                        subTask.video.src = jsonObject.optString("src");
                        subTask.video.duration = jsonObject.optInt("duration");
                        subTask.video.description = jsonObject.optString("description");
                        subTask.video.createTime = jsonObject.optLong("shoot_time");
                        data = jsonObject.optJSONObject("location");
                        if (data != null)
                        {
                            subTask.video.latitude = data.optDouble("latitude");
                            subTask.video.longitude = data.optDouble("longitude");
                        }
                        subTask.video.address = jsonObject.optString("address");
                    }
                    else if ("score".equals(subTask.type))
                    {
                        subTask.attachId = jsonObject.optString("id");
                        subTask.value = jsonObject.optInt("value");
                    }
                    else if ("geo".equals(subTask.type))
                    {
                        subTask.geo = new BBSGeo();
                        subTask.geo.uid = jsonObject.optString("id");
                        subTask.geo.address = jsonObject.optString("address");
                        subTask.geo.localTime = jsonObject.optLong("local_time");
                        data = jsonObject.optJSONObject("location");
                        if (data != null)
                        {
                            subTask.geo.latitude = data.optDouble("latitude");
                            subTask.geo.longitude = data.optDouble("longitude");
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // A JSONException stops parsing where it occurs. Sub-tasks and reply data filled in
            // before that point stay in the list.
            e.printStackTrace();
            LogUtil.log("BBSTaskHelper", "setDataSet -> error: ", e);
        }
    }

    /**
     * Linear search by id. Returns the first match, or null when no sub-task has that id.
     */
    public BBSSubTask findSubTask(long subTaskId)
    {
        BBSSubTask subTask = null;
        for (BBSSubTask task : subTasks)
        {
            if (subTaskId == task.id)
            {
                subTask = task;
                break;
            }
        }
        return subTask;
    }
    
    /**
     * Returns null for the first sub-task, and also when the task is not in the list, because
     * indexOf then gives -1.
     */
    private BBSSubTask previousSubTask(BBSSubTask currentTask)
    {
        BBSSubTask subTask = null;
        int index = subTasks.indexOf(currentTask);
        if (index > 0)
        {
            subTask = subTasks.get(index - 1);
        }
        return subTask;
    }
    
    /**
     * Returns null for the last sub-task or one that is not in the list. Example with three
     * sub-tasks: index 1 gives the one at index 2, and index 2 gives null.
     */
    private BBSSubTask nextSubTask(BBSSubTask currentTask)
    {
        BBSSubTask subTask = null;
        int index = subTasks.indexOf(currentTask);
        if (index >= 0 && index != subTasks.size() - 1)
        {
            subTask = subTasks.get(index + 1);
        }
        return subTask;
    }
    
    /**
     * Only switches views to hidden, visible or a new label; it never restores them. The buttons
     * therefore start from the layout's state, and a sub-task that is not in the list leaves them
     * untouched.
     */
    public void updateButtons(Button btnPre, Button btnNext, Button btnRedo, BBSSubTask subTask)
    {
        int index = subTasks.indexOf(subTask);
        
        if (index < 0)
        {
            return;
        }
        
        // The redo button is shown only for a rejected sub-task when the task allows redo. The
        // image type hides it again, and types not listed keep the button's existing text.
        if (subTask.isRejected() && getRedo())
        {
            btnRedo.setVisibility(View.VISIBLE);
            
            if ("text".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_txt_task_redo_tip);
            }
            else if ("image".equals(subTask.type))
            {
                btnRedo.setVisibility(View.GONE);
            }
            else if ("audio".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_audio_task_redo_tip);
            }
            else if ("geo".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_geo_task_redo_tip);
            }
            else if ("video".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_video_task_redo_tip);
            }
            else if ("longtext".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_txt_task_redo_tip);
            }
            else if ("radio".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_txt_task_redo_tip);
            }
            else if ("checkbox".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_txt_task_redo_tip);
            }
            else if ("score".equals(subTask.type))
            {
                btnRedo.setText(R.string.bbs_score_task_redo_tip);
            }
            else if("file".equals(subTask.type))
            {
            	btnRedo.setText(R.string.bbs_file_task_redo_tip);
            }
            
        }
        // With a single sub-task there is no previous one, so the next button acts as "complete".
        if (subTasks.size() == 1)
        {
            btnPre.setVisibility(View.GONE);
            btnNext.setText(R.string.common_complete_btn_title);
            return;
        }
        
        // The first sub-task hides "previous" and the last one relabels "next" as complete. A
        // middle sub-task keeps both buttons as laid out.
        if (index == 0)
        {
            btnPre.setVisibility(View.GONE);
        }
        else if (index == subTasks.size() - 1)
        {
            btnNext.setText(R.string.common_complete_btn_title);
        }
    }

    /**
     * Moves to the sub-task next to currentTask, depending on which button was pressed. The
     * context must be an Activity, because the current screen is finished.
     */
    public void navigate(Context context, int viewId, BBSSubTask currentTask)
    {
        if (currentTask == null)
        {
            return;
        }
        BBSSubTask subTask = null;
        
        if (viewId == R.id.btn_pre)
        {
            subTask = previousSubTask(currentTask);
        }
        else if (viewId == R.id.btn_next)
        {
            subTask = nextSubTask(currentTask);
        }
        else
        {
            // A view id of 0 just closes the screen. Any other unknown id does nothing.
            if (viewId == 0)
            {
                ((Activity)context).finish();
            }
            return;
        }
        
        // There is no neighbour at either end, so "complete" on the last sub-task, or "previous"
        // on the first, closes the flow.
        if (subTask == null)
        {
            ((Activity)context).finish();
            return;
        }
        
        Intent intent = null;
        // Picks the screen class from the sub-task type. An unknown type leaves intent null, and
        // the method returns without finishing the current screen.
        if ("text".equals(subTask.type))
        {
            intent = new Intent(context, BBSTxtTaskActivity.class);
        }
        else if ("image".equals(subTask.type))
        {
            intent = new Intent(context, BBSImgTaskActivity.class);
        }
        else if ("audio".equals(subTask.type))
        {
            intent = new Intent(context, BBSAudioTaskActivity.class);
        }
        else if ("geo".equals(subTask.type))
        {
            intent = new Intent(context, BBSGeoTaskActivity.class);
        }
        else if ("video".equals(subTask.type))
        {
            intent = new Intent(context, BBSVideoTaskActivity.class);
        }
        else if ("longtext".equals(subTask.type))
        {
            intent = new Intent(context, BBSLongTxtTaskActivity.class);
        }
        else if ("radio".equals(subTask.type))
        {
            intent = new Intent(context, BBSChooseTaskActivity.class);
            // Radio and checkbox share one screen and are told apart by this boolean extra.
            intent.putExtra("extra_bbs_sub_task_is_radio", true);
        }
        else if ("checkbox".equals(subTask.type))
        {
            intent = new Intent(context, BBSChooseTaskActivity.class);
            intent.putExtra("extra_bbs_sub_task_is_radio", false);
        }
        else if ("score".equals(subTask.type))
        {
            intent = new Intent(context, BBSScoreTaskActivity.class);
        }else if("file".equals(subTask.type))
        {
        	intent=new Intent(context, BBSFileTaskActivity.class);
        }
        
        if (intent == null)
        {
            return;
        }
        
        // Only the sub-task id is passed; the sub-task object itself stays in this shared list.
        intent.putExtra("extra_bbs_sub_task_id", subTask.id);
        // The next screen is started before this one is finished, so it replaces the current
        // screen instead of stacking on top of it.
        context.startActivity(intent);
        ((Activity)context).finish();
    }
    
    /**
     * Status 1 shows "passed", or "no audit needed" when the sub-task is not audited. Status 2
     * shows "failed" and 0 shows "waiting". Any other status hides the view, and so does an audit
     * type of 1 for every status.
     */
    public void showAuditResult(View audit, BBSSubTask subTask)
    {
        if (auditType == 1)
        {
            audit.setVisibility(View.GONE);
            return;
        }
        TextView tvAuditResult = (TextView)audit.findViewById(R.id.tv_audit_result);
        TextView tvAuditNameTip = (TextView)audit.findViewById(R.id.tv_audit_name_tip);
        TextView tvAuditName = (TextView)audit.findViewById(R.id.tv_audit_name);
        TextView tvAuditOpinion = (TextView)audit.findViewById(R.id.tv_audit_comment);
        // The opinion is hidden by default. Only the audited-pass and fail branches show it again.
        tvAuditOpinion.setVisibility(View.GONE);
        
        if (subTask.status == 1)
        {
            // A non-audited sub-task counts as passed without review, so the auditor fields are
            // hidden.
            if (!subTask.isAudit)
            {
                audit.setVisibility(View.VISIBLE);
                tvAuditResult.setBackgroundDrawable(audit.getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
                tvAuditResult.setText(R.string.uc_bbs_task_audit_no_need);
                tvAuditResult.setTextColor(audit.getContext().getResources().getColor(R.color.greyish_brown));
                tvAuditNameTip.setVisibility(View.GONE);
                tvAuditName.setVisibility(View.GONE);
                
                return;
            }
            
            audit.setVisibility(View.VISIBLE);
            tvAuditResult.setBackgroundDrawable(audit.getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
            tvAuditResult.setText(R.string.uc_bbs_task_audit_pass);
            tvAuditResult.setTextColor(audit.getContext().getResources().getColor(R.color.greyish_brown));
            tvAuditOpinion.setVisibility(View.VISIBLE);
            // An empty opinion is replaced with the "no opinion" text, so the prefixed line is
            // always filled.
            if (TextUtils.isEmpty(subTask.auditOpinion))
            {
                setAuditOpinion(tvAuditOpinion, tvAuditOpinion.getContext().getString(R.string.uc_bbs_no_audit_opinion));
            }
            else
            {
                setAuditOpinion(tvAuditOpinion, subTask.auditOpinion);
            }
            tvAuditName.setText(ContacterCache.getInstance().getNameOrFetch(subTask.auditUserId, false));
        }
        else if (subTask.status == 2)
        {
            audit.setVisibility(View.VISIBLE);
            tvAuditResult.setBackgroundDrawable(audit.getResources().getDrawable(R.drawable.bbs_audit_not_passed));
            tvAuditResult.setText(R.string.uc_bbs_task_audit_fail);
            tvAuditResult.setTextColor(audit.getContext().getResources().getColor(R.color.tomato));
            
            tvAuditOpinion.setVisibility(View.VISIBLE);
            
            if (TextUtils.isEmpty(subTask.auditOpinion))
            {
                setAuditOpinion(tvAuditOpinion, tvAuditOpinion.getContext().getString(R.string.uc_bbs_no_audit_opinion));
            }
            else
            {
                setAuditOpinion(tvAuditOpinion, subTask.auditOpinion);
            }
            tvAuditName.setText(ContacterCache.getInstance().getNameOrFetch(subTask.auditUserId, false));
            
        }
        else if (subTask.status == 0)
        {
            audit.setVisibility(View.VISIBLE);
            tvAuditResult.setBackgroundDrawable(audit.getResources().getDrawable(R.drawable.bbs_audit_to_review));
            tvAuditResult.setText(R.string.uc_bbs_task_audit_wait);
            tvAuditResult.setTextColor(audit.getContext().getResources().getColor(R.color.base_text_color_blue));
            // Nobody has audited a waiting sub-task yet, so the auditor label and name are hidden.
            tvAuditNameTip.setVisibility(View.GONE);
            tvAuditName.setVisibility(View.GONE);
        }
        else
        {
            audit.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the localized prefix followed by the opinion. Only the prefix is coloured grey: if the
     * prefix has 5 characters, the span covers positions 0 to 5, and the opinion keeps the
     * TextView's own colour.
     */
    private void setAuditOpinion(TextView tvAuditOpinion, String orgOpinion)
    {
        String tip = tvAuditOpinion.getContext().getString(R.string.uc_bbs_task_audit_opinion);
        String opinion = tip + orgOpinion;
        SpannableStringBuilder ssb = new SpannableStringBuilder(opinion);
        ssb.clearSpans();
        int color = Color.parseColor("#888888");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        ssb.setSpan(foregroundColorSpan, 0, tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvAuditOpinion.setText(ssb);
    }
    
    /**
     * Maps each "data" entry to a BBSImage using the same fields as the image branch of
     * loadFromJson. Images come back in array order.
     */
    public List<BBSImage> parseImages(JSONObject json) throws JSONException
    {
        List<BBSImage> images = new ArrayList<BBSImage>();
        
        JSONArray jArray = json.getJSONArray("data");
        if (jArray == null)
        {
            return images;
        }
        JSONObject jObject;
        BBSImage image;
        for (int i = 0, len = jArray.length(); i < len; i++)
        {
            // The status defaults to 9 here too, matching loadFromJson.
            jObject = jArray.optJSONObject(i);
            image = new BBSImage();
            
            image.uid = jObject.optString("id");
            image.fileUrl = jObject.optString("src");
            image.fileDesc = jObject.optString("description");
            image.createTime = jObject.optLong("shoot_time");
            image.status = jObject.optInt("status", 9);
            JSONObject location = jObject.optJSONObject("location");
            if (location != null)
            {
                image.latitude = location.optDouble("latitude");
                image.longitude = location.optDouble("longitude");
            }
            image.address = jObject.optString("address");
            image.auditOpinion = jObject.optString("audit_opinion");
            JSONArray comments = jObject.optJSONArray("comments");
            
            if (comments != null)
            {
                for (int j = 0; j < comments.length(); j++)
                {
                    JSONObject comment = comments.optJSONObject(j);
                    PostilDot postilDot = new PostilDot();
                    postilDot.posY = comment.optDouble("top");
                    postilDot.posX = comment.optDouble("left");
                    postilDot.text = comment.optString("text");
                    image.postilDots.add(postilDot);
                }
            }
            images.add(image);
        }
        
        return images;
    }
    
    /**
     * Reads only the first "data" entry. A missing or empty array gives a BBSGeo with default
     * fields, never null.
     */
    public static BBSGeo parseGeo(JSONObject json)
    {
        BBSGeo geo = new BBSGeo();
        JSONArray jArray = json.optJSONArray("data");
        JSONObject jObject;
        if (jArray != null && jArray.length() > 0)
        {
            jObject = jArray.optJSONObject(0);
            geo.uid = jObject.optString("id");
            geo.address = jObject.optString("address");
            geo.localTime = jObject.optLong("local_time");
            JSONObject location = jObject.optJSONObject("location");
            if (location != null)
            {
                geo.latitude = location.optDouble("latitude");
                geo.longitude = location.optDouble("longitude");
            }
        }
        return geo;
    }
    
    /**
     * Like parseGeo: only the first entry is read, and a missing or empty array gives a default
     * BBSVideo.
     */
    public static BBSVideo parseVideo(JSONObject json)
    {
        BBSVideo video = new BBSVideo();
        JSONArray jArray = json.optJSONArray("data");
        if (jArray != null && jArray.length() > 0)
        {
            JSONObject jObject = jArray.optJSONObject(0);
            video.uid = jObject.optString("id");
            video.thumb = jObject.optString("thumb");
            video.src = jObject.optString("src");
            video.duration = jObject.optInt("duration");
            video.description = jObject.optString("description");
            video.createTime = jObject.optLong("shoot_time");
            JSONObject location = jObject.optJSONObject("location");
            if (location != null)
            {
                video.latitude = location.optDouble("latitude");
                video.longitude = location.optDouble("longitude");
            }
            video.address = jObject.optString("address");
        }
        return video;
    }
    
    /**
     * Builds the upload array from the images. Status 1 images are skipped, and so are status 2
     * images without fileUrl2. Example: a status 2 image with fileUrl2 is sent with src set to
     * fileUrl2, while a status 9 image without fileUrl2 is sent with fileUrl.
     */
    public JSONArray imagesToJson(List<BBSImage> images)
    {
        JSONArray data = new JSONArray();
        
        for (BBSImage image : images)
        {
            if (image.status == 1 || (image.status == 2 && TextUtils.isEmpty(image.fileUrl2)))
            {
                continue;
            }
            JSONObject item = new JSONObject();
            try
            {
                item.put("id", image.uid);
                item.put("src", TextUtils.isEmpty(image.fileUrl2) ? image.fileUrl : image.fileUrl2);
                item.put("description", image.fileDesc);
                item.put("shoot_time", image.createTime);
                item.put("address", image.address);
                item.put("action", image.action);
                // Each call names the file with FileNameUtil plus a .jpg suffix.
                item.put("file_name", FileNameUtil.generateName() + ".jpg");
                JSONObject location = new JSONObject();
                location.put("latitude", image.latitude);
                location.put("longitude", image.longitude);
                item.put("location", location);
                data.put(item);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }
    
    /**
     * True only for audit_type 2 from the last load.
     */
    public boolean isManualAudit()
    {
        return auditType == 2;
    }
    
    /**
     * A null geo gives an empty array. Otherwise the array holds one item, and "id" is left out
     * when uid is empty, as for a point that has no saved id yet.
     */
    public static JSONArray geoToJson(BBSGeo geo)
    {
        JSONArray data = new JSONArray();
        if (geo == null)
        {
            return data;
        }
        try
        {
            JSONObject item = new JSONObject();
            if (geo != null && !TextUtils.isEmpty(geo.uid))
            {
                item.put("id", geo.uid);
            }
            item.put("address", geo.address);
            item.put("local_time", geo.localTime);
            JSONObject location = new JSONObject();
            location.put("latitude", geo.latitude);
            location.put("longitude", geo.longitude);
            item.put("location", location);
            data.put(item);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return data;
    }
    
    /**
     * Only broadcasts a webview refresh. The sub-task list, flags and callback are kept.
     */
    public void releaseResources()
    {
        BroadcastHelper.broadcastRefreshWebview();
    }
    
    public void setCallback(JsApiHandler handler)
    {
        callback = handler;
    }
    
    /**
     * Sends {subTaskId, progress[, result]} to the handler. Success with percent of at least 100
     * adds result 0. Result 1 sends the previously stored percent instead (0 if it had reached
     * 100). Example: stored 40, then a failure with percent 0 sends progress 40 and result 1.
     * Other calls send only the id and percent.
     */
    public void updateProgress(long subTaskId, int percent, int result)
    {
        if (callback == null)
        {
            return;
        }
        
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("progress", percent);
            if (result == 0 && percent >= 100)
            {
                jsonObject.put("result", result);
                progress = 0;
            }
            else if (result == 1)
            {
                jsonObject.put("progress", progress >= 100 ? 0 : progress);
                jsonObject.put("result", result);
            }
            // The new percent is stored after every report, so the next failure report uses it.
            progress = percent;
            
            // The JS side receives the event "onSubTaskProgressUpdated" with the JSON text as its
            // payload.
            callback.callHandler("onSubTaskProgressUpdated", jsonObject.toString());
            LogUtil.log("BBSTaskHelper", "updateProgress -> data: %s", jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LogUtil.log("BBSTaskHelper",
                    "updateProgress -> error: subTaskId = %d, percent = %d ,result = %d",
                    subTaskId,
                    percent,
                    result);
        }
    }

    /**
     * Clears the sub-tasks and the handler and stops uploads. The flags and the audit type stay
     * until the next loadFromJson.
     */
    public void reset()
    {
        LogUtil.log("BBSTaskHelper", "clear");
        subTasks.clear();
        setCallback(null);
        BBSUploadService.stopUpload();
    }
}
