/*
 * Converts organization-structure notifications between the wire body and the in-app Message.
 * parseContent picks one UcMessageBody field by the message's protocol id, stores it as the
 * message content and records that field's Thrift number in contentFieldId. It clears needSave for
 * unknown types and for entry or leave notices about the current user. packContent runs the other
 * way for eight ids, placing the content back into a fresh body. One lazily created instance is
 * shared through getInstance.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.OrganizeProtoMessageType;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 组织架构通知消息处理类
 */
public class OrganizeContentParser implements ContentHandler {

    private static final String TAG = "OrganizeContentParser";

    private OrganizeContentParser() {
    }

    /**
     * The first call loads InstanceHolder, which creates the instance. The JVM's class
     * initialization runs that only once, even with concurrent callers.
     */
    public static OrganizeContentParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only messages of the organize protocol type are dispatched, and inside it the protocol id
     * picks the body field. contentFieldId lets later code tell which UcMessageBody field the
     * content came from, for example to rebuild an empty struct of that type with
     * MessageUtils.newBodyByThriftId. needSave is only ever cleared here, never set, so known
     * messages keep the value they arrived with.
     */
    @Override
    public void parseContent(Message msg, UcMessageBody body, byte[] extra) {
        if (msg.protocolType == OrganizeProtoMessageType.OrganizeType.getValue()) {
            if (msg.protocolId == OrganizeProtoMessageId.DeptUpdate.getValue()) {
                msg.content = body.deptUpdate;
                msg.contentFieldId = UcMessageBody._Fields.DEPT_UPDATE.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.DeptTransfer.getValue()) {
                msg.content = body.deptTransfer;
                msg.contentFieldId = UcMessageBody._Fields.DEPT_TRANSFER.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.PositionUpdate.getValue()) {
                msg.content = body.positionUpdate;
                msg.contentFieldId = UcMessageBody._Fields.POSITION_UPDATE.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntry.getValue()) {
                msg.content = body.employeeEntry;
                msg.contentFieldId = UcMessageBody._Fields.EMPLOYEE_ENTRY.getThriftFieldId();
                // An entry notice about the logged-in user is not stored. The null check keeps a
                // body without this field from throwing when user_id is read.
                if(body.employeeEntry != null && body.employeeEntry.user_id == MyApplication.getInstance().getAppUserId()){
                    msg.needSave = false;
                }
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeave.getValue()) {
                msg.content = body.employeeLeave;
                msg.contentFieldId = UcMessageBody._Fields.EMPLOYEE_LEAVE.getThriftFieldId();
                // Same rule as for entry: a leave notice about the logged-in user is not stored.
                if(body.employeeLeave != null && body.employeeLeave.user_id== MyApplication.getInstance().getAppUserId()){
                    msg.needSave = false;
                }
            } else if (msg.protocolId == OrganizeProtoMessageId.CompanyJoin.getValue()) {
                msg.content = body.companyJoin;
                msg.contentFieldId = UcMessageBody._Fields.COMPANY_JOIN.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.DeptParentChange.getValue()) {
                msg.content = body.deprtParentChange;
                msg.contentFieldId = UcMessageBody._Fields.DEPRT_PARENT_CHANGE.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeRightsUpdate.getValue()) {
                msg.content = body.employeeRights;
                msg.contentFieldId = UcMessageBody._Fields.EMPLOYEE_RIGHTS.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.DeptDelete.getValue()) {
                msg.content = body.deptDelete;
                msg.contentFieldId = UcMessageBody._Fields.DEPT_DELETE.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntryConfirm.getValue()) {
                msg.content = body.entryConfirm;
                msg.contentFieldId = UcMessageBody._Fields.ENTRY_CONFIRM.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntryReject.getValue()) {
                msg.content = body.entryConfirm;
                msg.contentFieldId = UcMessageBody._Fields.ENTRY_CONFIRM.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.DeptTransferConfirm.getValue()) {
                msg.content = body.deptConfirm;
                msg.contentFieldId = UcMessageBody._Fields.DEPT_CONFIRM.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.DeptTransferReject.getValue()) {
                msg.content = body.deptConfirm;
                msg.contentFieldId = UcMessageBody._Fields.DEPT_CONFIRM.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeaveConfirm.getValue()) {
                msg.content = body.leaveConfirm;
                msg.contentFieldId = UcMessageBody._Fields.LEAVE_CONFIRM.getThriftFieldId();
            } else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeaveReject.getValue()) {
                msg.content = body.leaveConfirm;
                msg.contentFieldId = UcMessageBody._Fields.LEAVE_CONFIRM.getThriftFieldId();
            } else {
                // An organize message with an unrecognized id keeps its previous content and is
                // marked not to be saved.
                LogUtil.d(TAG, "parseContent->Unknown msg type %s", msg);
                msg.needSave = false;
            }
        } else {
            LogUtil.d(TAG, "parseContent->Unknown msg type %s", msg);
            msg.needSave = false;
        }
    }

    /**
     * Rebuilds a wire body from message.content for eight protocol ids. Each branch casts content
     * to the struct type of its field, so a content object of another type throws
     * ClassCastException. The delete, confirm and reject ids are not packed and return null, as
     * does any unknown id.
     */
    @Override
    public UcMessageBody packContent(Message message) {
        UcMessageBody body = new UcMessageBody();
        if (message.protocolType == OrganizeProtoMessageType.OrganizeType.getValue()) {
            if (message.protocolId == OrganizeProtoMessageId.DeptUpdate.getValue()) {
                body.deptUpdate = (DeptUpdateContent) message.content;
                body.setDeptUpdateIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptTransfer.getValue()) {
                body.deptTransfer = (DeptTransferContent) message.content;
                body.setDeptTransferIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.PositionUpdate.getValue()) {
                body.positionUpdate = (PositionUpdateContent) message.content;
                body.setPositionUpdateIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeEntry.getValue()) {
                body.employeeEntry = (EmployeeEntryContent) message.content;
                body.setEmployeeEntryIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeLeave.getValue()) {
                body.employeeLeave = (EmployeeLeaveContent) message.content;
                body.setEmployeeLeaveIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.CompanyJoin.getValue()) {
                body.companyJoin = (CompanyJoinContent) message.content;
                body.setCompanyJoinIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptParentChange.getValue()) {
                body.deprtParentChange = (DeptParentChangeContent) message.content;
                body.setDeprtParentChangeIsSet(true);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeRightsUpdate.getValue()) {
                body.employeeRights = (EmployeeRightsChangeContent) message.content;
                body.setEmployeeRightsIsSet(true);
            } else {
                LogUtil.d(TAG, "packContent->Unknown msg type %s", message);
                return null;
            }
        }
        return body;
    }

    private static class InstanceHolder {

        /**
         * Built once when the holder class is initialized. The constructor is private, so no other
         * code creates an OrganizeContentParser.
         */
        public final static OrganizeContentParser instance = new OrganizeContentParser();

    }
}
