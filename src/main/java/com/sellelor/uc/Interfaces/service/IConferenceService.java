package com.sellelor.uc.Interfaces.service;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.List;
import java.util.Map;

/**
 * Title: IConferenceService.java<br>
 * Description: 会议业务处理对象接口<br>
 */
public interface IConferenceService {
	/**
	 * 创建会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @param contacters 设置时指定：邀请参会人
	 * @param discussion 设置时指定：讨论组
	 * @param extensionFields  设置时指定：外部参会人（邮箱或电话）
	 * @return int 成功或错误码
	 */
	public int createConference(int commandId, int sessionId, Conference conference, Map<Integer, Contacter> contacters, Discussion discussion, List<ExternalContact> extensionFields);
	
	/**
	 * 即时会议创建 of 新接口
	 * @param conferenceName 设置时指定：会议名称
	 * @param parts 设置时指定：参会人列表
	 * @return int 成功或错误码
	 */
	public int createInstantConference(String conferenceName, List<ConferencePart> parts);
	
	/**
	 * 更新会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @param contacters 设置时指定：邀请参会人
	 * @param discussion 设置时指定：讨论组
	 * @param extensionFields  设置时指定：外部参会人（邮箱或电话）
	 * @return int 成功或错误码
	 */
	public int updateConference(int commandId, int sessionId, Conference conference, Map<Integer, Contacter> contacters, Discussion discussion, List<ExternalContact> extensionFields);
	
	/**
	 * 参加会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @return int 成功或错误码
	 */
	public int acceptConference(int commandId, int sessionId, Conference conference);
	
	/**
	 * 拒绝会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @return int 成功或错误码
	 */
	public int rejectConference(int commandId, int sessionId, Conference conference);
	
	/**
	 * 转发会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param contacters 设置时指定：邀请参会人
	 * @param conference 设置时指定：会议
	 * @return int 成功或错误码
	 */
	public int forwardConference(int commandId, int sessionId, List<Contacter> contacters, Conference conference);
	
	/**
	 * 即时会议加入
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param conferenceId 设置时指定：会议号
	 * @return int 成功或错误码
	 */
	public int joinInstantConference(int commandId, int conferenceId);
	
	/**
	 * 取消会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @return int 成功或错误码
	 */
	public int cancelConference(int commandId, int sessionId, Conference conference);
	
	/**
	 * 删除会议
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId  设置时指定：会话ID
	 * @param conference 设置时指定：会议
	 * @return int 成功或错误码
	 */
	public int deleteConference(int commandId, int sessionId, Conference conference);
	
	/**
	 * 获取会议信息
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param conferenceId 设置时指定：会议号
	 * @return ReturnMessage 获取结果
	 */
	public ReturnMessage getConference(int commandId, long conferenceId);
	
	/**
	 * 获取会议参与人信息
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param conferenceId 设置时指定：会议号
	 * @return ReturnMessage
	 */
	public ReturnMessage getConferenceParticipants(int commandId, long conferenceId);
	
	/**
	 * 获取会议参与人信息
	 * @param commandId  设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param conferenceId 设置时指定：会议号
	 * @return int: 异步返回码
	 */
	public int getConferenceParticipantsFromUcc(int commandId, int conferenceId);
	
	/**
	 * 计算会议持续时长所属状态
	 * @param startTime 设置时指定：会议开始时间
	 * @param endTime 设置时指定：会议结束时间
	 * @return int: 持续时长状态
	 */
	public int calculateConferenceState(long startTime, long endTime);
	
	/**
	 * 获取群组ID的会议列表
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param groupId 设置时指定：群组ID
	 * @param initConfId 设置时指定：初始会议号，取值为0表示无
	 * @param count 设置时指定：请求会议数量
	 * @return int 异步返回码
	 */
	public int getConferenceListByGroupId(int commandId, long groupId, long initConfId, int count);
	
	/**
	 * 获取创建者/或者参与者ID的会议列表
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param type : 会议获取类型
	 * @param sessionId : 会话Id
	 * @param initConfId : 初始会议号，取值为0表示无
	 * @return int 异步返回码
	 */
	public int getConferenceList(int commandId, int type, int sessionId, long initConfId);
	
	/**
	 * 获取会议的概要信息
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param confId 设置时指定：会议Id
	 * @return int 异步返回码
	 */
	public int getConferenceSummaryInfo(int commandId, int confId);
	
	/**
	 * 获取会议纪要列表
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param confId 设置时指定：会议Id
	 * @return int 异步返回码
	 */
	public int getSummaryListByConfId(int commandId, long confId);
	
	/**
	 * 获取详细的会议详情从服务器
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param sessionId 设置时指定：会话ID
	 * @param confId 设置时指定：会议Id
	 * @param instId 设置时指定：会议实例Id
	 * @param forceFromServer 设置时指定：强制从服务器获取
	 * @return int 异步返回码
	 */
	public int getConferenceDetailFromServer(int commandId, int sessionId, int confId, int instId, boolean forceFromServer);
	
	/**
	 * 加入会议
	 * @param confId    设置时指定：jpaas会议标识
	 * @param pwd		设置时指定：分享加入密码
	 * @param userName	设置时指定：自己的用户名
	 * @param mute		设置时指定：静音开关
	 * @param DTMFSw	设置时指定：DTMF开关
	 * @param joinType  1：入会时同时分享；0：入会后不分享
	 */
	public int joinConference(String confId, String pwd, String userName, String hostName, String sign, int mute, int DTMFSw, int joinType);
	
	/**
	 * 获取接入码
	 * @param commandId 设置时指定：命令ID，用于转发接收端返回信息时候附带
	 * @param conferenceId 设置时指定：会议号
	 * @param subject 设置时指定: 会议subject
	 * @param timeZone 设置时指定: 会议时区
	 * @param language 设置时指定: 接入码语言
	 * @return int 错误返回码
	 */
	public int getAccessNum(int commandId, String conferenceId, String subject, String timeZone, String language);
	
	/**
	 * 获取会议共享用户列表
	 * @param commandId 命令ID,用于转发接收端返回信息时候附带
	 * @return int: 错误返回码
	 */
	public int getSharedUserList(int commandId);
	/**
	 * 清除缓存
	 */
	public void clearCache();
}
