/*
 * SQLite DDL for the local task store. tableStatements creates the tables and indexStatements
 * creates indexes on them, so the tables must exist before any index statement runs, because each
 * index names its table. Most tables share a layout: a uid text primary key or an internal_id
 * primary key, a unique internal_id, and is_deleted, update_time, action_type and sync_state
 * columns that default to 0.
 */
package com.sellelor.tasksdk.common.config;

public class DbSchema {
    /**
     * None of these use IF NOT EXISTS, so each statement succeeds only once per database, and a
     * second run fails on the first index that already exists. Every name is qualified with the
     * main schema. The unique ones (for example user_settings on user_id, category and key_name)
     * reject duplicate rows at insert time, just as the tables' UNIQUE constraints do.
     */
    public static final String[] indexStatements = {
            "CREATE UNIQUE INDEX main.index_attach_fileid ON attach (internal_id ASC)",
            "CREATE INDEX main.index_attach_taskid ON attach (task_id ASC)",
            "CREATE UNIQUE INDEX main.index_folder_fid ON folder (internal_id ASC)",
            "CREATE INDEX main.index_folder_order_num ON folder (order_num ASC)",
            "CREATE UNIQUE INDEX main.index_mf_mfid ON manifest (internal_id ASC)",
            "CREATE INDEX main.index_mfmem_fid ON mf_mem_relation (folder_id ASC)",
            "CREATE UNIQUE INDEX main.index_mfmem_union_id ON mf_mem_relation (mf_id ASC, member_id ASC)",
            "CREATE UNIQUE INDEX main.index_notify_find ON notify_msg (internal_id ASC)",
            "CREATE INDEX main.index_notify_select ON notify_msg (data_id ASC, data_type ASC, create_time ASC)",
            "CREATE UNIQUE INDEX main.index_smf_ukid ON smart_manifest (internal_id ASC)",
            "CREATE INDEX main.index_subtask_taskid ON sub_task (task_id ASC)",
            "CREATE UNIQUE INDEX main.index_subtask_ukid ON sub_task (internal_id ASC)",
            "CREATE UNIQUE INDEX main.index_tag_tagid ON tag (internal_id ASC)",
            "CREATE INDEX main.index_task_end_time ON task (end_time COLLATE BINARY ASC)",
            "CREATE INDEX main.index_task_executor_id ON task (executor_id COLLATE BINARY ASC)",
            "CREATE INDEX main.index_task_mfid ON task (mf_id COLLATE BINARY ASC)",
            "CREATE INDEX main.index_task_order_num ON task (order_num COLLATE BINARY ASC)",
            "CREATE UNIQUE INDEX main.index_task_taskid ON task (internal_id COLLATE BINARY ASC)",
            "CREATE UNIQUE INDEX main.index_uset_union_id ON user_settings (user_id ASC, category ASC, key_name ASC)",
            "CREATE UNIQUE INDEX main.index_mtop_uk ON member_top (user_id ASC, member_id ASC)",
            "CREATE INDEX main.index_mtop_del ON member_top (is_deleted ASC)",
            "CREATE INDEX main.index_mtop_uptime ON member_top (update_time ASC)"
    };

    /**
     * No table declares foreign keys, so their order in this array does not matter. The first
     * eleven use IF NOT EXISTS, but notify_msg and every table after it use plain CREATE TABLE, so
     * re-running the whole array on an existing database throws at notify_msg. SQLite treats sizes
     * such as VARCHAR(64), BIGINT(20) and TINYINT(3) only as type affinity and does not enforce
     * the lengths; booleans are stored as 0 and 1 and times as BIGINT. task_tag has no key or
     * unique constraint, so duplicate task-tag rows are allowed. notify_msg fails inserts that
     * repeat an internal_id (ON CONFLICT FAIL), and its unread_count defaults to -1.
     */
    public static final String[] tableStatements = {
            "CREATE TABLE IF NOT EXISTS folder (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +
                    "folder_name VARCHAR (256) NOT NULL, " +
                    "folder_type BIGINT NOT NULL, " +
                    "creator_id BIGINT NOT NULL, " +
                    "site_id BIGINT NOT NULL, " +
                    "order_num BIGINT NOT NULL DEFAULT (0), " +
                    "is_system_default INT NOT NULL DEFAULT (0), " +
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0), " +
                    "create_time BIGINT NOT NULL, " +
                    "update_time BIGINT, " +
                    "action_type INTEGER NOT NULL DEFAULT (0), " +
                    "sync_state INT NOT NULL DEFAULT (0), " +
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_folder_fid UNIQUE (internal_id ASC))",

            "CREATE TABLE IF NOT EXISTS manifest (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 清单id
                    "mf_name VARCHAR (256) NOT NULL, " +// 清单名称
                    "mf_avatar VARCHAR (256), " +// 清单头像
                    "creator_id BIGINT NOT NULL, " +// 创建者id
                    "site_id BIGINT NOT NULL, " +// 站点id
                    "is_shared BOOLEAN NOT NULL DEFAULT (0), " +// 是否共享
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0), " +// 是否删除
                    "is_system_default BOOLEAN NOT NULL DEFAULT (0), " +// 是否是系统默认清单
                    "mf_type INTEGER NOT NULL DEFAULT (1), " +// 清单类型
                    "relation_type INTEGER NOT NULL DEFAULT (1), " +// 用户类型
                    "is_archived INTEGER NOT NULL DEFAULT(0), " +// 清单状态
                    "is_used INTEGER NOT NULL DEFAULT(0), " +// 清单使用状态
                    "manager_id BIGINT NOT NULL DEFAULT(0), " +// 清单主负责人
                    "task_order_by INTEGER NOT NULL DEFAULT(0)," +// 清单任务排序方式
                    "complete_count BIGINT NOT NULL DEFAULT(0), " +// 已完成任务总数
                    "create_time BIGINT NOT NULL, " +// 创建时间
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INTEGER NOT NULL DEFAULT (0)," +
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_mf_mfid UNIQUE (internal_id ASC))",

            "CREATE TABLE IF NOT EXISTS task (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 任务id
                    "task_name VARCHAR (1024) NOT NULL, " +// 任务名称
                    "task_desc VARCHAR (4096), " +// 任务描述
                    "mf_id BIGINT NOT NULL DEFAULT (0), " +// 清单id
                    "creator_id BIGINT NOT NULL, " +// 创建者id
                    "site_id BIGINT NOT NULL, " +// 站点id
                    "executor_id BIGINT NOT NULL DEFAULT (0), " +// 执行者id
                    "order_num BIGINT NOT NULL DEFAULT (0), " +// 排序字段
                    "end_time BIGINT NOT NULL DEFAULT (0), " +// 截止时间
                    "is_exist_comment BOOLEAN NOT NULL DEFAULT (0), " +// 是否存在评论
                    "is_exist_attach BOOLEAN NOT NULL DEFAULT (0), " +// 是否存在附件
                    "is_star BOOLEAN NOT NULL DEFAULT (0), " +// 是否收藏
                    "is_complete BOOLEAN NOT NULL DEFAULT (0)," +// 是否完成
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0), " +// 是否删除
                    "complete_uid BIGINT NOT NULL DEFAULT (0), " +// 完成人id
                    "complete_time BIGINT NOT NULL DEFAULT (0), " +// 完成时间
                    "is_archived INTEGER NOT NULL DEFAULT(0), " +
                    "create_time BIGINT NOT NULL, " +// 创建时间
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "complete_pct INTEGER NOT NULL DEFAULT(0), " +// 完成进度
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0)," +
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INTEGER NOT NULL DEFAULT (0), " +// 同步状态
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_task_taskid UNIQUE (internal_id ASC))",  // Task

            "CREATE TABLE IF NOT EXISTS sub_task (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 子任务id
                    "subtask_name VARCHAR (256) NOT NULL, " +// 子任务名称
                    "task_id BIGINT NOT NULL, " +// 所属的任务id
                    "executor_id BIGINT NOT NULL DEFAULT (0), " +// 子任务执行者id
                    "end_time BIGINT NOT NULL DEFAULT (0), " +// 截止时间
                    "is_complete INT NOT NULL DEFAULT (0), " +// 是否完成
                    "is_deleted INT NOT NULL DEFAULT (0), " +// 是否删除
                    "create_time BIGINT NOT NULL, " +// 创建时间
                    "complete_time BIGINT NOT NULL DEFAULT (0), " +// 完成时间
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0)," +
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INT NOT NULL DEFAULT (0)," +// 同步状态
                    "PRIMARY KEY (uid)," +
                    "CONSTRAINT uk_subtask_subid UNIQUE (internal_id ASC))",  //  SubTask

            "CREATE TABLE IF NOT EXISTS attach (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 附件id
                    "file_name VARCHAR (100) NOT NULL, " +// 附件名称
                    "file_thumb VARCHAR (512), " +// 附件缩略图
                    "file_thumb_type TINYINT(3) NOT NULL DEFAULT 0, " +
                    "content_type INTEGER NOT NULL DEFAULT 0, " + //附件细分类型
                    "file_url VARCHAR (4096) NOT NULL, " +// 附件地址
                    "file_size BIGINT NOT NULL DEFAULT (0), " +// 附件大小
                    "file_type INT NOT NULL, " +// 附件类型
                    "file_suffix VARCHAR (50), " +// 附件后缀名
                    "file_owner BIGINT NOT NULL, " +// 附件所有者
                    "file_owner_name VARCHAR(50), " + // 附件所有者名字
                    "file_duration INT NOT NULL DEFAULT (0), " + // 时长
                    "task_id BIGINT NOT NULL, " +// 附件所属的任务id
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0), " +// 是否已删除
                    "is_temp BOOLEAN NOT NULL DEFAULT(0), " +    // 是否是临时的
                    "update_time BIGINT NOT NULL DEFAULT (0)," +// 更新时间
                    "create_time BIGINT NOT NULL, " +// 创建时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INT NOT NULL DEFAULT (0), " + // 同步状态
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_attach_fileid UNIQUE (internal_id ASC))",   // 附件

            "CREATE TABLE IF NOT EXISTS tag (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 标签id
                    "tag_name VARCHAR (256) NOT NULL, " + // 标签名称
                    "site_id BIGINT NOT NULL DEFAULT (0), " + // 站点id
                    "frequency BIGINT NOT NULL, " +// 使用频率
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INTEGER NOT NULL DEFAULT (0)," + // 同步状态
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_tag_tagid UNIQUE (internal_id ASC), " +
                    "CONSTRAINT uk_tag_name UNIQUE (tag_name ASC))",// 标签

            "CREATE TABLE IF NOT EXISTS smart_manifest (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "internal_id BIGINT NOT NULL, " +// 智能清单id
                    "smf_name VARCHAR (256) NOT NULL, " +// 智能清单名称
                    "smf_avatar VARCHAR (256), " +// 智能清单头像
                    "smf_type INT NOT NULL DEFAULT (0), " +// 智能清单类型
                    "version INT NOT NULL DEFAULT (0), " +// 智能清单版本
                    "order_num BIGINT NOT NULL, " +// 排序字段
                    "site_id BIGINT NOT NULL DEFAULT (0), " +// 站点id
                    "creator_id BIGINT NOT NULL DEFAULT (0), " +// 创建者id
                    "is_deleted INT NOT NULL DEFAULT (0), " +// 是否删除
                    "filter_rule VARCHAR (4096) NOT NULL, " +// 智能清单规则
                    "is_system_default INT NOT NULL DEFAULT (0), " +// 是否系统默认
                    "can_create_task INT NOT NULL DEFAULT (0), " +// 是否支持新建
                    "can_show_complete INT NOT NULL DEFAULT (0), " +// 是否显示已完成的任务
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "create_time BIGINT NOT NULL, " +// 创建时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INT NOT NULL DEFAULT (0)," +// 同步状态
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_smf_smfid UNIQUE (internal_id ASC))",  // 智能清单

            "CREATE TABLE IF NOT EXISTS mf_mem_relation (" +
                    "internal_id BIGINT NOT NULL DEFAULT (0)," +
                    "mf_id BIGINT NOT NULL DEFAULT (0), " +
                    "member_id BIGINT NOT NULL DEFAULT (0), " +
                    "mem_state INTEGER NOT NULL DEFAULT (0), " +    // 权限状态
                    "is_disturb BOOLEAN NOT NULL DEFAULT (0), " +   // 是否设为免打扰
                    "folder_id BIGINT NOT NULL DEFAULT (0), " +   // 清单所属文件夹ID
                    "order_num BIGINT NOT NULL DEFAULT (0), " +  // 排序字段
                    "new_flag BOOLEAN NOT NULL DEFAULT (0), " +  // 清单新标记
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0), " +  // 清单删除
                    "action_type INTEGER NOT NULL DEFAULT (0), " + // 操作类型
                    "update_time BIGINT NOT NULL, " + // 更新时间
                    "sync_state INTEGER NOT NULL DEFAULT (0)," + // 同步状态
                    "PRIMARY KEY (internal_id), " +
                    "CONSTRAINT uk_mfmem_union_id UNIQUE (mf_id ASC, member_id ASC))",  // 清单与用户关系

            "CREATE TABLE IF NOT EXISTS task_tag (" +
                    "uid VARCHAR (64) NOT NULL, " +
                    "task_id BIGINT NOT NULL, " +// 任务id
                    "tag_id BIGINT NOT NULL, " + // 标签id
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " +// 操作类型
                    "sync_state INT NOT NULL DEFAULT (0))", // 同步状态

            "CREATE TABLE IF NOT EXISTS user_settings (" +
                    "internal_id BIGINT NOT NULL, " +
                    "user_id BIGINT NOT NULL, " +// 用户id
                    "category VARCHAR (32) NOT NULL, " +// 设置项类别
                    "key_name VARCHAR (32) NOT NULL, " +// 设置项key
                    "key_value VARCHAR (1024) NOT NULL, " +// 设置项值
                    "value_type INT NOT NULL DEFAULT (0), " +// 值类型
                    "update_time BIGINT NOT NULL, " +// 更新时间
                    "action_type INTEGER NOT NULL DEFAULT 0, " + // 操作类型
                    "sync_state INT NOT NULL DEFAULT (0), " + // 同步状态
                    "PRIMARY KEY (internal_id), " +
                    "CONSTRAINT uk_uset_union_id UNIQUE (user_id ASC, category ASC, key_name ASC))",

            "CREATE TABLE IF NOT EXISTS member (" +
                    "user_id  BIGINT NOT NULL, " +
                    "user_account  VARCHAR NOT NULL, " +
                    "user_name  varchar NOT NULL," +
                    "name_pinyin  varchar, " +
                    "avatar_url varchar, " +
                    "site_id  INTEGER NOT NULL DEFAULT 0, " +
                    "email  varchar, " +
                    "mobile  varchar, " +
                    "custom_code  varchar, " +
                    "dept_name varchar, " +
                    "position varchar," +
                    "PRIMARY KEY (user_id))",

            "CREATE TABLE notify_msg (" +
                    "uid  varchar(64) NOT NULL," +
                    "internal_id  bigint(20) NOT NULL," +// 通知id
                    "data_id  bigint(20) NOT NULL,"+ //通知的数据的id
                    "data_type  tinyint(3) NOT NULL DEFAULT 0," +//通知数据的类别
                    "data_sub_type  tinyint(3) NOT NULL DEFAULT 0,"+ // 数据子类别
                    "data_sub_id  bigint(20) NOT NULL DEFAULT 0,"+// 数据子类别id
                    "msg_type tinyint(3) NOT NULL DEFAULT NULL,"+//消息类型
                    "action  tinyint(3) NOT NULL DEFAULT 0,"+// 操作
                    "mf_id bigint(20) NOT NULL DEFAULT 0," +//任务清单id
                    "conv_id INTEGER NOT NULL DEFAULT 0," +//会话id
                    "is_deleted  BOOLEAN NOT NULL DEFAULT 0,"+// 是否已删除
                    "msg_state tinyint(3) NOT NULL DEFAULT 0,"+ //消息状态
                    "operate_user_id  bigint(20) NOT NULL DEFAULT 0,"+// 操作人id
                    "operate_user_name varchar(100),"+//操作人名称
                    "data_content  varchar(4096) DEFAULT NULL,"+// 通知内容
                    "create_time  bigint(20) NOT NULL,"+// 通知创建时间
                    "update_time  BIGINT(20) NOT NULL DEFAULT 0," + // 更新时间
                    "unread_count BIGINT(20) NOT NULL DEFAULT -1," +//未读消息数量
                    "action_type  tinyint(3) NOT NULL DEFAULT 0,"+//当前变更的状态
                    "sync_state  tinyint(3) NOT NULL DEFAULT 0,"+ //同步状态
                    "PRIMARY KEY (uid ASC)," +
                    "CONSTRAINT uk_notify_id UNIQUE (internal_id ASC) ON CONFLICT FAIL)",

            "CREATE TABLE member_top (" +
                    "internal_id  INTEGER NOT NULL,"+
                    "user_id  INTEGER NOT NULL,"+
                    "member_id  INTEGER NOT NULL,"+
                    "is_deleted  INTEGER NOT NULL DEFAULT 0,"+
                    "update_time  INTEGER NOT NULL DEFAULT 0,"+
                    "action_type  INTEGER NOT NULL DEFAULT 0,"+
                    "sync_state  INTEGER NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (internal_id),"+
                    "CONSTRAINT uk_mtop_um UNIQUE (user_id, member_id))",

            "CREATE TABLE at_msg (" +
                    "seq INTEGER NOT NULL," +
                    "from_id INTEGER NOT NULL," +
                    "to_id TEXT(40) NOT NULL," +
                    "PRIMARY KEY (seq))",

            "CREATE TABLE task_attention (" +
                    "internal_id  INTEGER NOT NULL,"+
                    "task_id  INTEGER NOT NULL,"+
                    "member_id  INTEGER NOT NULL,"+
                    "is_deleted  TINYINT(3) NOT NULL DEFAULT 0,"+
                    "update_time  INTEGER NOT NULL DEFAULT 0,"+
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0),"+
                    "action_type  TINYINT(3) NOT NULL DEFAULT 0,"+
                    "sync_state  TINYINT(3) NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (internal_id),"+
                    "CONSTRAINT uk_tt_tid_memid UNIQUE (task_id, member_id))",

            "CREATE TABLE task_chat_draft (" +
                    "task_id varchar(64) NOT NULL,"+
                    "empty TINYINT(3) NOT NULL DEFAULT -1,"+
                    "content TEXT NOT NULL,"+
                    "PRIMARY KEY (task_id),"+
                    "CONSTRAINT uk_tt_tid UNIQUE (task_id))",

            "CREATE TABLE task_relevance (" +
                    "uid varchar(64) NOT NULL,"+
                    "internal_id INTEGER NOT NULL,"+
                    "from_data_type INT NOT NULL DEFAULT (5),"+ //来源数据类型
                    "from_tid BIGINT NOT NULL DEFAULT (0),"+
                    "from_mf_id BIGINT NOT NULL,"+
                    "to_tid BIGINT NOT NULL DEFAULT (0),"+
                    "to_mf_id BIGINT NOT NULL,"+
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0),"+
                    "relation_type  TINYINT(3) NOT NULL DEFAULT 0,"+//关系类型
                    "create_time  BIGINT(20) NOT NULL,"+
                    "update_time  BIGINT(20) NOT NULL DEFAULT 0,"+
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0),"+
                    "action_type  TINYINT(3) NOT NULL DEFAULT 0,"+
                    "sync_state  TINYINT(3) NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (uid)," +
                    "CONSTRAINT uk_relevance UNIQUE (internal_id ASC))",

            "CREATE TABLE inbox_rule (" +
                    "uid varchar(64) NOT NULL,"+
                    "internal_id INTEGER NOT NULL,"+
                    "creator_id INT NOT NULL DEFAULT (5),"+//规则创建者
                    "from_manager_id BIGINT NOT NULL DEFAULT (0),"+//规则来源清单负责人id
                    "target_folder_id BIGINT NOT NULL,"+
                    "is_apply_now BOOLEAN NOT NULL DEFAULT (0),"+//是否需要应用到已有任务
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0),"+
                    "create_time  BIGINT(20) NOT NULL,"+
                    "update_time  BIGINT(20) NOT NULL DEFAULT 0,"+
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0),"+
                    "action_type TINYINT(3) NOT NULL DEFAULT 0,"+//操作类型
                    "sync_state TINYINT(3) NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_inboxrule UNIQUE (internal_id ASC))",

            "CREATE TABLE mf_third (" +
                    "uid varchar(64) NOT NULL,"+
                    "internal_id INTEGER NOT NULL,"+
                    "mf_id INTEGER NOT NULL,"+
                    "third_type INTEGER NOT NULL,"+//第三方类型
                    "third_id INTEGER NOT NULL,"+//第三方id
                    "third_manager_id INTEGER NOT NULL,"+//第三方清单负责人
                    "ext_data1 BIGINT(20) NOT NULL DEFAULT 0,"+
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0),"+
                    "update_time BIGINT(20) NOT NULL DEFAULT 0,"+
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0),"+
                    "action_type TINYINT(3) NOT NULL DEFAULT 0,"+//操作类型
                    "sync_state TINYINT(3) NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_mfthird UNIQUE (internal_id ASC))",

            "CREATE TABLE task_source (" +
                    "uid varchar(64) NOT NULL,"+
                    "internal_id INTEGER NOT NULL,"+ //来源任务主键id
                    "task_id INTEGER NOT NULL,"+ //本地任务主键id
                    "mf_id INTEGER NOT NULL,"+ //清单标识
                    "source_id INTEGER NOT NULL,"+ //第三方对象主键id
                    "source_type INTEGER NOT NULL,"+ //来源类型
                    "is_deleted BOOLEAN NOT NULL DEFAULT (0),"+
                    "update_time  BIGINT(20) NOT NULL DEFAULT 0,"+
                    "no_send_msg BOOLEAN NOT NULL DEFAULT (0),"+
                    "action_type TINYINT(3) NOT NULL DEFAULT 0,"+//操作类型
                    "sync_state TINYINT(3) NOT NULL DEFAULT 0,"+
                    "PRIMARY KEY (uid), " +
                    "CONSTRAINT uk_tasksource UNIQUE (internal_id ASC, task_id ASC))",
    };
}
