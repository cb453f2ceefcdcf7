// Protocol of the UC push channel and message history (UcMessageHead + UcMessageBody, TBinaryProtocol).
// Written anew from what the client code reads and writes; the stand-in server shares this file.
// Field ids and enum values are this project's own.
namespace java com.sellelor.uc.thrift

enum AppId {
  AppChat = 1,
  AppMeeting = 2,
  AppNotify = 3,
  AppAck = 4,
  AppOrganization = 5,
  AppHeartbeat = 6,
  AppPresence = 7,
  AppAddressBook = 8,
  AppAudio = 9,
  AppFiletransfer = 10,
  AppCalendar = 11,
  AppTimeNews = 12,
  AppSync = 13,
  AppTodoTask = 14,
  AppThirdparty = 15,
  AppRoomManagement = 16,
  AppBroadcastAssist = 17,
  AppCase = 18,
  AppPoll = 19,
  AppSleep = 20,
  AppAPI = 256
}

enum PriType {
  thrift_type = 1,
  mime_type = 2,
  audio_type = 4,
  control_type = 8,
  group_type = 16,
  direct_type = 32
}

enum ContentType {
  thrift_type = 1,
  mime_type = 2,
  audio_type = 4,
  control_type = 8
}

enum GroupType {
  to_person = 0,
  to_group = 16
}

enum ControlPriType {
  unread_count_type = 1,
  display_type = 2,
  webpush_send_type = 4,
  webpush_count_type = 8
}

enum ChannelPriType {
  channel0 = 1,
  channel1 = 2,
  channel2 = 4,
  channel3 = 8,
  channel4 = 16
}

enum PresenceType {
  Online = 1,
  Busy = 2,
  Away = 3,
  Meeting = 4,
  Call = 5,
  Offline = 6,
  Meeting_Ctrl = 7,
  Meeting_Phone = 8
}

enum DeviceType {
  PC = 1,
  Android = 2,
  IOS = 3,
  Web = 4
}

enum SessionType {
  SingleChat = 1,
  GroupChat = 2,
  DiscussionChat = 3,
  CloudFileChat = 4,
  ConferenceType = 5,
  SystemType = 6,
  OrganizationType = 7,
  APIType = 8,
  ThirdpartyType = 9,
  TodoTaskType = 10,
  RoomManagementType = 11
}

enum APIAckMessageId {
  AckSent = 1
}

enum APIControlMessageId {
  AppChangeNotify = 1,
  AppEventChangeNotify = 2,
  OAStatusChange = 3
}

enum APIFileDetailType {
  URLType = 1,
  FSType = 2
}

enum APIMessageId {
  Customized = 1,
  File = 2,
  Image = 3,
  OA = 4,
  Text = 5
}

enum APIMessageType {
  AppAck = 1,
  AppControl = 2,
  AppMsg = 3
}

enum APITextDetailType {
  TextType = 0,
  URLType = 1
}

enum AckMessageID {
  AckPlay = 1,
  AckRead = 2,
  AckReceived = 3,
  AckSent = 4
}

enum AckMessageType {
  BatchAckType = 1,
  DefaultType = 2
}

enum AddressBookMessageType {
  CardUpdateMsg = 1,
  ContacterRelationUpdateMsg = 2
}

enum AlertRuleType {
  NoDay = 0,
  Monday = 1,
  Tuesday = 2,
  Wednesday = 4,
  Thursday = 8,
  Friday = 16,
  Saturday = 32,
  Sunday = 64
}

enum AudioCallMessageId {
  AudioBlockCall = 1,
  AudioRecentCall = 2,
  AudioRejectCall = 3
}

enum AudioChatMessageId {
  AudioBlockCall = 1,
  AudioCancelCall = 2,
  AudioInvite = 3,
  AudioReceive = 4,
  AudioRecentCall = 5,
  AudioReject = 6,
  AudioStop = 7
}

enum AudioChatMessageType {
  AudioCallRecord = 1,
  AudioUnfamiliarCallRecord = 2,
  DefaultType = 3,
  DiscussionType = 4,
  GroupType = 5
}

enum CalendarMessageType {
  CalendarShareType = 1
}

enum ChatMediaType {
  MediaTypeImage = 1,
  MediaTypeAudio = 2,
  MediaTypeVideo = 3,
  MediaTypeMeetingRecord = 4,
  MediaTypeLiveRecord = 5
}

enum ChatMessageId {
  CloudFileCreate = 1,
  CodeCreate = 2,
  CodeDel = 3,
  CodeForward = 4,
  CustomContent = 5,
  DocumentDel = 6,
  DocumentForward = 7,
  DocumentSend = 8,
  EmojiContent = 9,
  LinkShareContent = 10,
  MediaContent = 11,
  MessageForward = 12,
  ReportContent = 13,
  RevocationMsg = 14,
  TextContent = 15
}

enum ChatMessageType {
  CloudFileChat = 1,
  DiscussionChat = 2,
  GroupChat = 3,
  NormalChat = 4
}

enum ClientGuideMessageId {
  MobileClientGuide = 1,
  PCClientGuide = 2
}

enum ClientUpdateProtoMessageId {
  AndroidType = 1,
  IphoneType = 2,
  PCType = 3
}

enum CloudFileDetailType {
  VelvoVikCreate = 1
}

enum CloudFileMessageId {
  CloudFileCreate = 1,
  CloudFileDel = 2,
  CloudFileMove = 3,
  CloudFileRename = 4,
  CloudFileUpdate = 5,
  CommentCreate = 6,
  CommentDel = 7,
  DisAvatarUpdate = 8,
  DisMemberAdd = 9,
  DisMemberDel = 10,
  DisMemberKick = 11,
  DisNameUpdate = 12,
  DiscussionClose = 13,
  DiscussionCreate = 14,
  EmojiContent = 15,
  LinkShareContent = 16,
  MediaContent = 17,
  MemberRoleUpdate = 18,
  MessageForward = 19,
  MsgNotifyUpdate = 20,
  ReportContent = 21,
  RevocationMsg = 22,
  TextContent = 23
}

enum CloudType {
  VelvoVik = 1,
  FS = 2
}

enum ClusterMessageId {
  CloudFileCreate = 1,
  CodeCreate = 2,
  CodeDel = 3,
  CodeForward = 4,
  CommentCreate = 5,
  CommentDel = 6,
  DisAvatarUpdate = 7,
  DisMemberAdd = 8,
  DisMemberDel = 9,
  DisMemberKick = 10,
  DisNameUpdate = 11,
  DiscussionClose = 12,
  DiscussionCreate = 13,
  DiscussionTop = 14,
  DocumentDel = 15,
  DocumentForward = 16,
  EmojiContent = 17,
  LinkShareContent = 18,
  MediaContent = 19,
  MessageForward = 20,
  MsgNotifyUpdate = 21,
  OwnerTransfer = 22,
  ReportContent = 23,
  RevocationMsg = 24,
  SummaryCreate = 25,
  TextContent = 26
}

enum ConfAlertMessageId {
  ConfEndAlert = 1,
  ConfStartAlert = 2,
  FifteenMinutesAlert = 3,
  PartJoinAlert = 4,
  PartQuitAlert = 5,
  ZeroMinutesAlert = 6
}

enum ConfCancelMessageId {
  DefaultId = 1,
  RecurrentConfCancel = 2
}

enum ConfChatMessageId {
  CloudFileCreate = 1,
  EmojiMsg = 2,
  LinkShareMsg = 3,
  MediaType = 4,
  MessageForward = 5,
  RevocationMsg = 6,
  RoomApproval = 7,
  SharedMedia = 8,
  SystemNotify = 9,
  TextType = 10
}

enum ConfInviteMessageId {
  IQInvite = 1,
  IQReceive = 2,
  IQReject = 3
}

enum ConfMessageType {
  ConfAlertMsg = 1,
  ConfCancelMsg = 2,
  ConfChatMsg = 3,
  ConfDelDocMsg = 4,
  ConfForwardMsg = 5,
  ConfInviteMsg = 6,
  ConfReportMsg = 7,
  ConfShareMsg = 8,
  ConfStateMsg = 9,
  ConfSummaryMsg = 10,
  ConfUpdateMsg = 11,
  ConfUploadMsg = 12,
  DiscussionInstantConfInviteMsg = 13,
  NormalInstantConfInviteMsg = 14
}

enum ConfShareMessageId {
  ConfShareCancel = 1,
  ConfShareCreate = 2,
  ConfShareGranteeDisable = 3,
  ConfShareGranteeLeave = 4,
  ConfShareGranteeTransfer = 5,
  ConfShareGrantorDisable = 6,
  ConfShareGrantorLeave = 7
}

enum ConfStateMessageId {
  callState = 1
}

enum ConfSummaryMessageId {
  SummaryCreate = 1,
  SummaryForward = 2,
  SummaryUpdate = 3
}

enum ContacterRelationUpdateMessageId {
  ContacterAdd = 1,
  ContacterDel = 2
}

enum FSDetailType {
  Code = 1,
  Document = 2
}

enum FileTransmissionMessageId {
  TransInvite = 1,
  TransReceive = 2,
  TransReject = 3,
  TransStop = 4
}

enum FileTransmissionMessageType {
  DefaultType = 1
}

enum GroupMessageId {
  AlertRuleUpdate = 1,
  CloudFileCreate = 2,
  CodeCreate = 3,
  CodeDel = 4,
  CodeForward = 5,
  CommentCreate = 6,
  CommentDel = 7,
  DisAvatarUpdate = 8,
  DisMemberAdd = 9,
  DisMemberDel = 10,
  DisMemberKick = 11,
  DisNameUpdate = 12,
  DiscussionClose = 13,
  DiscussionCreate = 14,
  DiscussionTop = 15,
  DocumentDel = 16,
  DocumentForward = 17,
  EmojiContent = 18,
  LinkShareContent = 19,
  MediaContent = 20,
  MessageForward = 21,
  MsgNotifyUpdate = 22,
  ReportContent = 23,
  RevocationMsg = 24,
  SummaryCreate = 25,
  TextContent = 26
}

enum InputType {
  TYPE_NULL = 0,
  TYPE_TEXT = 1,
  TYPE_NUMBER = 2,
  TYPE_DATE = 3
}

enum InstantConfInviteMessageId {
  IQInvite = 1,
  IQReceive = 2,
  IQReject = 3
}

enum MemberRoleType {
  Member = 0,
  Admin = 1
}

enum OrganizeProtoMessageId {
  CompanyJoin = 1,
  DeptDelete = 2,
  DeptParentChange = 3,
  DeptTransfer = 4,
  DeptTransferConfirm = 5,
  DeptTransferReject = 6,
  DeptUpdate = 7,
  EmployeeEntry = 8,
  EmployeeEntryConfirm = 9,
  EmployeeEntryReject = 10,
  EmployeeLeave = 11,
  EmployeeLeaveConfirm = 12,
  EmployeeLeaveReject = 13,
  EmployeeRightsUpdate = 14,
  PositionUpdate = 15
}

enum OrganizeProtoMessageType {
  OrganizeType = 1
}

enum PingMessageID {
  DefaultId = 1
}

enum PingMessageType {
  DefaultType = 1
}

enum PresenceMessageID {
  DefaultId = 1
}

enum PresenceMessageType {
  DefaultType = 1
}

enum PwdComplexType {
  type_1 = 1,
  type_2 = 2,
  type_3 = 3
}

enum PwdRuleUpdateMessageId {
  OutOfDateType = 1
}

enum RoomAdminMessageId {
  AdminAppoint = 1,
  AdminCancel = 2
}

enum RoomApprovalType {
  Approve = 1,
  Cancel = 2,
  Reject = 3
}

enum RoomManagementMessageType {
  AdminType = 1,
  RoomType = 2
}

enum SyncMessageId {
  AtMessageReaded = 1,
  BroadcastInfoNotify = 2,
  ContactsRelationNotify = 3,
  DnPushPCOnlineSettingNotify = 4,
  GroupPropertiesNotify = 5,
  GroupScopeNotify = 6,
  GroupTagInfoUpdateNotify = 7,
  GroupWatermarkNotify = 8,
  MeetingAlertSettingNotify = 9,
  PCStatusNotify = 10,
  SessionTopSet = 11,
  TripRemindNotify = 12,
  UserLoginNotify = 13
}

enum SyncMessageType {
  AtMessageType = 1,
  ContactsRelationType = 2,
  GroupPropertiesType = 3,
  GroupScopeType = 4,
  GroupTagInfoUpdateType = 5,
  SessionTopType = 6,
  TripRemindType = 7,
  UserLoginType = 8,
  UserSettingType = 9
}

enum SystemMessageId {
  DefaultId = 1
}

enum SystemProtoMessageType {
  ClientUpdate = 1,
  CompleteInfoType = 2,
  GroupRemind = 3,
  PasswordModify = 4,
  PwdRuleUpdate = 5,
  SystemWelcome = 6,
  clientInstallGuide = 7
}

enum TextContentType {
  PlainText = 1,
  HybridText = 2,
  MimeText = 3,
  OAText = 4
}

enum TimeNewsMessageId {
  WB_ATTENTION = 1
}

enum TimeNewsMessageType {
  DefaultType = 1
}


struct JID {
  1: i32 userID,
  2: i32 siteID,
  3: i32 resID
}

struct GroupMemberInfo {
  1: i32 memberId,
  2: i32 joinTime,
  3: i8 role
}

// The head of every message. Java can't get this one from the compiler: its sender field is
// "from", a word the Thrift compiler keeps for itself. So the IDL names it fromJid here and
// src/main/java/com/sellelor/uc/thrift/UcMessageHead.java is the generated class of this struct
// with that one field named "from". Names don't travel in TBinaryProtocol, so both are the same
// on the wire.
struct UcMessageHeadWire {
  1: i32 id,
  2: i64 seq,
  3: i16 appid,
  4: JID fromJid,
  5: JID to,
  6: i8 protocoltype,
  7: i16 protocolid,
  8: i8 pri,
  9: i32 conversation,
  10: i16 version,
  11: i64 timestamp,
  12: i32 length,
  13: optional JID toPrivate,
  14: optional i8 controlPri,
  15: optional i16 channelPri,
  16: optional list<JID> groupAtUsers,
  17: optional i64 serviceid
}

// ---- chat ----
struct TextContent {
  1: i8 type,
  2: string text,
  3: optional i8 auto_resp,
  4: optional string text_style
}

struct MediaContent {
  1: i32 operatorId,
  2: ChatMediaType media_type,
  3: string media_down_url,
  4: optional string media_filename,
  5: optional i32 media_filesize,
  6: optional string media_thumb,
  7: optional i32 media_duration,
  8: optional string media_thumb_url,
  9: optional string media_id
}

struct EmojiContent {
  1: optional i8 type,
  2: optional string packageId,
  3: optional i32 emIndex,
  4: optional string downloadUrl
}

struct DocumentContent {
  1: i32 operatorid,
  2: string doc_name,
  3: string down_url,
  4: optional i32 size,
  5: optional i64 contentId,
  6: optional string thumbnail
}

struct DocumentDelContent {
  1: i32 operatorid,
  2: i64 contentId,
  3: string doc_name
}

struct SummaryCreateContent {
  1: i32 operatorid,
  2: i64 contentId,
  3: string summary_name,
  4: string down_url,
  5: i32 size
}

struct CodeCreateContent {
  1: i32 operatorid,
  2: string operatorName,
  3: i64 contentId,
  4: string title,
  5: string langType,
  6: string contentHead,
  7: string desc,
  8: i32 size,
  9: string downUrl,
  10: i32 totalLines,
  11: i32 createTime
}

struct CodeDelContent {
  1: i32 operatorid,
  2: i64 contentId,
  3: string title
}

struct CloudFileContent {
  1: i8 cloudType,
  2: i8 detailType,
  3: string fileName,
  4: string fileNameTo,
  5: i64 size,
  6: i8 isDir,
  7: i32 fileCounts,
  8: string detailContent,
  9: i32 createTime,
  10: i32 operatorId,
  11: string operatorName,
  12: i64 contentId
}

struct CommentCreateContent {
  1: i32 operatorid,
  2: string operatorName,
  3: i64 commentId,
  4: i64 contentId,
  5: string contentName,
  6: i8 cloudType,
  7: string commentDesc,
  8: i32 createTime
}

struct CommentDelContent {
  1: i32 operatorid,
  2: i64 commentId,
  3: i64 contentId
}

struct CustomContent {
  1: i64 appId,
  2: i32 msgType,
  3: string msg
}

struct LinkShareContent {
  1: string linkTitle,
  2: string linkUrl,
  3: string linkDescription,
  4: string linkThumb
}

struct ReportContent {
  1: i32 eventId,
  2: string reportTitle,
  3: string reportUrl
}

struct RevocationContent {
  1: i64 seq
}

struct MessageForwardContent {
  1: string title,
  2: string describe,
  3: list<i64> seqList,
  4: JID srcFrom,
  5: JID srcTo,
  6: i8 srcSessionType
}

// ---- discussion / group ----
struct GroupCreateContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: string group_name,
  4: list<GroupMemberInfo> memberList,
  5: string avatar,
  6: string name_pinyin,
  7: string group_chat_logo
}

struct GroupMemberAddContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: list<GroupMemberInfo> memberList,
  4: string group_name,
  5: string avatar,
  6: string group_chat_logo,
  7: string name_pinyin,
  8: i8 is_system_alert
}

struct GroupMemberDelContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: i32 memberId,
  4: optional string group_name,
  5: optional string avatar,
  6: optional string group_chat_logo,
  7: optional string name_pinyin
}

struct GroupMemberKickContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: list<i32> memberList,
  4: string group_name,
  5: string avatar,
  6: string group_chat_logo,
  7: string name_pinyin,
  8: i8 is_system_alert
}

struct GroupNameUpdateContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: string group_name,
  4: string name_pinyin
}

struct GroupAvatarUpdateContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: string avatar
}

struct DiscussionClose {
  1: i32 operatorId,
  2: optional i32 groupid
}

struct GroupTopContent {
  1: i32 groupid,
  2: i8 isTop
}

struct GroupOwnerTransferContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: i32 transferee
}

struct MemberRoleUpdateContent {
  1: i32 operatorid,
  2: i32 groupid,
  3: map<i32, i8> roleMap
}

struct MsgNotifyContent {
  1: i32 groupid,
  2: i8 state
}

struct AlertRuleContent {
  1: i32 groupid,
  2: i8 state,
  3: i32 rule,
  4: i32 time
}

struct GroupRemindContent {
  1: list<i32> groupIdList
}

// ---- acks, ping, presence ----
struct AckSent {
  1: i32 id,
  2: i64 seq,
  3: i32 conversation
}

struct AckRead {
  1: i32 id,
  2: i64 seq
}

struct AckReceived {
  1: i32 id,
  2: i64 seq
}

struct MessagePing {
  1: i32 interval,
  2: DeviceType deviceType
}

struct MessagePresence {
  1: optional i32 pri,
  2: optional PresenceType status,
  3: optional string show,
  4: optional DeviceType deviceType
}

// ---- audio ----
struct AudioInviteContent {
  1: string confId,
  2: i32 hostId,
  3: string reason,
  4: optional string confPwd
}

struct AudioReceiveContent {
  1: string confId,
  2: i32 hostId
}

struct AudioRejectContent {
  1: string confId,
  2: i32 hostId,
  3: optional string reason
}

struct AudioCancelCallContent {
  1: optional string confId,
  2: optional string phoneNum
}

struct AudioRecentCallContent {
  1: i32 duration,
  2: optional string phoneNum
}

struct AudioRejectCallContent {
  1: optional string phoneNum
}

struct AudioBlockCallContent {
  1: optional string phoneNum
}

// ---- file transmission ----
struct FileTransmissionInviteContent {
  1: i64 taskId,
  2: string fileName,
  3: i64 fileSize,
  4: string fileMD5,
  5: i32 blockSize,
  6: i8 nZip
}

struct FileTransmissionReceiveContent {
  1: i64 sendTaskId,
  2: i64 receiveTaskId,
  3: string serverIP,
  4: i32 serverPort,
  5: string stunUrl,
  6: i8 transType,
  7: i64 transPoint
}

struct FileTransmissionRejectContent {
  1: i64 taskId,
  2: optional string reason
}

struct FileTransmissionStopContent {
  1: i64 sendTaskId,
  2: i64 receiveTaskId,
  3: string fileName,
  4: i64 fileSize,
  5: i8 flag
}

// ---- conference ----
struct IQInviteContent {
  1: i32 confId,
  2: i64 eventId,
  3: i32 hostId,
  4: i32 startTime,
  5: string icalendar,
  6: i32 shareUserID,
  7: i8 isRecurrent,
  8: i32 groupID,
  9: i32 forwardUserID
}

struct IQReceiveContent {
  1: i32 confId,
  2: i64 eventId,
  3: i32 hostId,
  4: i32 startTime,
  5: string icalendar,
  6: i32 shareUserID,
  7: i32 forwardUserID
}

struct IQRejectContent {
  1: i32 confId,
  2: i64 eventId,
  3: i32 hostId,
  4: i32 startTime,
  5: string icalendar,
  6: i32 shareUserID,
  7: i32 forwardUserID
}

struct ConfCancelContent {
  1: i32 confId,
  2: i64 eventId,
  3: i32 startTime,
  4: string icalendar,
  5: i32 shareUserID,
  6: i32 oriStartTime
}

struct ConfAlertContent {
  1: i32 confId,
  2: i64 eventId,
  3: i32 startTime,
  4: string icalendar,
  5: i32 shareUserID,
  6: i8 isInstant
}

struct ConfSystemNotifyContent {
  1: list<DeviceInfo> deletedEquip,
  2: list<DeviceInfo> deletedRoom,
  3: list<DeviceInfo> disabledEquip,
  4: list<DeviceInfo> disabledRoom
}

struct DeviceInfo {
  1: i64 id,
  2: string name
}

struct SharedMediaInfo {
  1: i64 id,
  2: string name,
  3: i16 status
}

struct SharedMediaNotifyContent {
  1: list<SharedMediaInfo> mediaInfos
}

struct RoomInfo {
  1: i64 roomId,
  2: string roomName,
  3: i32 applicantId
}

struct RoomApprovalContent {
  1: RoomApprovalType type,
  2: list<RoomInfo> roomInfoList
}

struct ConfChatContent {
  1: i64 eventId,
  2: optional i32 confId,
  3: optional i32 startTime,
  4: optional TextContent text,
  5: optional MediaContent media,
  6: optional EmojiContent emoji,
  7: optional LinkShareContent linkShare,
  8: optional MessageForwardContent messageForward,
  9: optional RevocationContent revocation,
  10: optional RoomApprovalContent roomApproval,
  11: optional SharedMediaNotifyContent sharedMediaNotify,
  12: optional ConfSystemNotifyContent systemNotify,
  13: optional CloudFileContent cloudFileContent
}

struct ConfSummaryContent {
  1: i64 eventId,
  2: i32 confId,
  3: i64 summary_id,
  4: i32 operatorid,
  5: string confName,
  6: i32 startTime,
  7: i32 updateTime,
  8: i32 state
}

struct ConfUploadContent {
  1: i64 eventId,
  2: i64 operatorid,
  3: i64 contentId,
  4: string doc_name,
  5: string down_url,
  6: i64 size
}

struct ConfDelDocContent {
  1: i64 eventId,
  2: i64 operatorid,
  3: i64 contentId,
  4: string doc_name
}

struct ConfShareContent {
  1: i32 grantorId,
  2: i32 granteeId
}

struct CallStateContent {
  1: string partyId,
  2: i32 oldCallState,
  3: i32 newCallState
}

struct InstantIQInviteContent {
  1: i32 confId,
  2: i32 hostId,
  3: string confPwd,
  4: optional i8 isReserve
}

struct InstantIQReceiveContent {
  1: i32 confId,
  2: i8 isReserve
}

struct InstantIQRejectContent {
  1: i32 confId,
  2: i8 isReserve
}

// ---- organization ----
struct CompanyJoinContent {
  1: i32 user_id,
  2: string user_name
}

struct DeptUpdateContent {
  1: i32 dept_id,
  2: string old_dept_name,
  3: string new_dept_name
}

struct DeptTransferContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name
}

struct PositionUpdateContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name,
  4: string new_position
}

struct EmployeeEntryContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name,
  4: string position
}

struct EmployeeLeaveContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name
}

struct DeptParentChangeContent {
  1: i32 dept_id,
  2: string dept_name,
  3: string old_dept_name,
  4: string new_dept_name
}

struct EmployeeRightsChangeContent {
  1: i32 user_id,
  2: string user_name,
  3: i32 dept_id,
  4: string dept_name
}

struct DeptDeleteContent {
  1: i32 dept_id,
  2: string dept_name
}

struct EmployeeEntryConfirmContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name
}

struct EmployeeLeaveConfirmContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name
}

struct DeptTransferConfirmContent {
  1: i32 user_id,
  2: string user_name,
  3: string dept_name
}

// ---- address book ----
struct CardUpdateContent {
  1: i32 userId,
  2: i32 cardVersion
}

struct ContacterRelationUpdateContent {
  1: i32 userId
}

// ---- system ----
struct ClientUpdateContent {
  1: string version,
  2: string desc,
  3: string url
}

struct PasswordModifyContent {
  1: string password
}

struct PwdComplexUpdateContent {
  1: PwdComplexType type
}

struct PwdExpireContent {
  1: i32 dueDays
}

struct SystemWelcomeContent {
  1: optional string welcome
}

struct PCClientGuide {
  1: optional string url
}

struct InfoCell {
  1: i32 tagId,
  2: string label,
  3: i32 inputType,
  4: i32 scope,
  5: i32 type,
  6: i32 state
}

struct CompleteInfoContent {
  1: list<InfoCell> info_cell_list
}

// ---- sync ----
struct SessionTopContent {
  1: JID to,
  2: i8 sessionType,
  3: i8 isTop
}

struct AtMessageReadedContent {
  1: JID to,
  2: i8 sessionType,
  3: list<i64> seqList,
  4: optional i64 fullId
}

struct PCStatusNotifyContent {
  1: i8 clientType,
  2: i8 status
}

struct GroupScopeNotifyContent {
  1: i32 groupid,
  2: i32 displayScope
}

struct ContactsRelationNotifyContent {
  1: i32 contacts,
  2: i32 operation
}

struct MeetingAlertSettingNotifyContent {
  1: i32 alertTime
}

struct DnPushPCOnlineSettingNotifyContent {
  1: i32 dnPushFlag
}

struct TripLocation {
  1: string desc,
  2: double lat,
  3: double lng
}

struct TripRemindContent {
  1: i64 eventId,
  2: string eventName,
  3: i32 type,
  4: TripLocation origin,
  5: TripLocation dest,
  6: i64 duration,
  7: i64 currentTime
}

struct GroupTagInfoUpdateContent {
  1: i32 groupid,
  2: string tagInfo
}

struct GroupWatermarkNotifyContent {
  1: i32 groupid,
  2: i64 watermark
}

struct GroupPropertiesContent {
  1: i32 groupid,
  2: i32 reachCountLimit,
  3: i32 onlyAdmininvite
}

// ---- room management ----
struct RoomAdminContent {
  1: i32 adminId,
  2: string adminName
}

struct RoomApplyContent {
  1: string operatorName,
  2: string roomName
}

// ---- app (API) messages ----
struct APITextContent {
  1: string content,
  2: optional string title,
  3: optional i8 detailType,
  4: optional string detailContent,
  5: optional i8 detailAuth
}

struct APIImageContent {
  1: string mediaId,
  2: i8 detailType,
  3: string mediaThumb
}

struct APIFileContent {
  1: string mediaId,
  2: i8 detailType,
  3: string fileName,
  4: i64 fileSize,
  5: optional i64 taskId
}

struct APIOAContent {
  1: string title,
  2: string titleStyle,
  3: string titleElements,
  4: string color,
  5: i16 status,
  6: string elements,
  7: string detailURL,
  8: i8 detailAuth,
  9: string customizedData,
  10: string data1,
  11: string data2,
  12: string data3
}

struct APICustomizedContent {
  1: string data1,
  2: string data2,
  3: string data3,
  4: string data4
}

struct APIOAStatusChangeContent {
  1: i64 seq,
  2: i16 newStatus,
  3: string externalData
}

struct APIAppChangeNotifyContent {
  1: i64 appId,
  2: i32 status
}

// ---- time news ----
struct TimeNewsContent {
  1: string content
}

struct UcMessageBody {
  1: optional TextContent text,
  2: optional MediaContent media,
  3: optional EmojiContent emoji,
  4: optional DocumentContent docSend,
  5: optional DocumentDelContent docDel,
  6: optional SummaryCreateContent summaryCreate,
  7: optional CodeCreateContent codeCreate,
  8: optional CodeDelContent codeDel,
  9: optional CloudFileContent cloudFile,
  10: optional CommentCreateContent commentCreate,
  11: optional CommentDelContent commentDel,
  12: optional CustomContent customContent,
  13: optional LinkShareContent linkShare,
  14: optional ReportContent report,
  15: optional RevocationContent revocation,
  16: optional MessageForwardContent messageForward,
  17: optional GroupCreateContent groupCreate,
  18: optional GroupMemberAddContent groupAdd,
  19: optional GroupMemberDelContent groupDel,
  20: optional GroupMemberKickContent groupKick,
  21: optional GroupNameUpdateContent groupName,
  22: optional GroupAvatarUpdateContent groupAvatar,
  23: optional DiscussionClose groupClose,
  24: optional GroupTopContent groupTop,
  25: optional GroupOwnerTransferContent ownerTransfer,
  26: optional MemberRoleUpdateContent memberRole,
  27: optional MsgNotifyContent msgNotify,
  28: optional AlertRuleContent alertRule,
  29: optional GroupRemindContent remind,
  30: optional AckSent ackSent,
  31: optional AckRead ackRead,
  32: optional AckReceived ackReceived,
  33: optional MessagePing ping,
  34: optional MessagePresence presence,
  35: optional AudioInviteContent audioInvite,
  36: optional AudioReceiveContent audioReceive,
  37: optional AudioRejectContent audioReject,
  38: optional AudioCancelCallContent callCancel,
  39: optional AudioRecentCallContent callRecent,
  40: optional AudioRejectCallContent callReject,
  41: optional AudioBlockCallContent callBlock,
  42: optional FileTransmissionInviteContent transInvite,
  43: optional FileTransmissionReceiveContent transReceive,
  44: optional FileTransmissionRejectContent transReject,
  45: optional FileTransmissionStopContent transStop,
  46: optional IQInviteContent confInvite,
  47: optional IQReceiveContent confReceive,
  48: optional IQRejectContent confReject,
  49: optional ConfCancelContent confCancel,
  50: optional ConfAlertContent confAlert,
  51: optional ConfChatContent confChat,
  52: optional ConfSummaryContent confSummary,
  53: optional ConfUploadContent confUpload,
  54: optional ConfDelDocContent confDocDel,
  55: optional ConfShareContent confShare,
  56: optional CallStateContent callState,
  57: optional InstantIQInviteContent instantInvite,
  58: optional InstantIQReceiveContent instantReceive,
  59: optional InstantIQRejectContent instantReject,
  60: optional CompanyJoinContent companyJoin,
  61: optional DeptUpdateContent deptUpdate,
  62: optional DeptTransferContent deptTransfer,
  63: optional PositionUpdateContent positionUpdate,
  64: optional EmployeeEntryContent employeeEntry,
  65: optional EmployeeLeaveContent employeeLeave,
  66: optional DeptParentChangeContent deprtParentChange,
  67: optional EmployeeRightsChangeContent employeeRights,
  68: optional DeptDeleteContent deptDelete,
  69: optional EmployeeEntryConfirmContent entryConfirm,
  70: optional EmployeeLeaveConfirmContent leaveConfirm,
  71: optional DeptTransferConfirmContent deptConfirm,
  72: optional CardUpdateContent cardUpdate,
  73: optional ContacterRelationUpdateContent contacterRelationUpdate,
  74: optional ClientUpdateContent clientUpdate,
  75: optional PasswordModifyContent passwordModify,
  76: optional PwdComplexUpdateContent pwdComplexUpdate,
  77: optional PwdExpireContent pwdExpire,
  78: optional SystemWelcomeContent systemWelcome,
  79: optional PCClientGuide pcClientGuide,
  80: optional CompleteInfoContent completeInfo,
  81: optional SessionTopContent sessionTop,
  82: optional AtMessageReadedContent atMessageReaded,
  83: optional PCStatusNotifyContent pcStatusNotify,
  84: optional PCStatusNotifyContent loginNotify,
  85: optional GroupScopeNotifyContent groupScopeNotify,
  86: optional ContactsRelationNotifyContent contactsRelationNotify,
  87: optional MeetingAlertSettingNotifyContent meetingAlertNotify,
  88: optional DnPushPCOnlineSettingNotifyContent dnPushNotify,
  89: optional TripRemindContent tripRemindNotify,
  90: optional GroupTagInfoUpdateContent groupTagInfoUpdateNotify,
  91: optional GroupWatermarkNotifyContent groupWatermarkNotify,
  92: optional GroupPropertiesContent groupPropertiesNotify,
  93: optional RoomAdminContent roomAdmin,
  94: optional RoomApplyContent roomApply,
  95: optional RoomApprovalContent roomApproval,
  96: optional SharedMediaNotifyContent sharedMediaNotify,
  97: optional ConfSystemNotifyContent confSystemNotify,
  98: optional APITextContent apiText,
  99: optional APIImageContent apiImage,
  100: optional APIFileContent apiFile,
  101: optional APIOAContent apiOA,
  102: optional APICustomizedContent apiCustomized,
  103: optional APIOAStatusChangeContent apiOAStatusChange,
  104: optional APIAppChangeNotifyContent apiAppChangeNotify,
  105: optional TimeNewsContent timeNews
}
