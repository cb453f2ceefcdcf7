-- SQLite template of device.db, built into res/raw/device by the build (sqlite3 device < this file).
-- Tables and columns: com.sellelor.uc.base.common.DBConstants and the DAOs' SQL.
PRAGMA user_version = 10;
CREATE TABLE "android_metadata" ("locale" TEXT DEFAULT 'en_US');
INSERT INTO "android_metadata" VALUES ('en_US');
CREATE TABLE "file_summary_info" (
    "file_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "file_name" TEXT,
    "file_suffix" TEXT,
    "count" INTEGER,
    "fs_url" TEXT,
    UNIQUE ("fs_url") ON CONFLICT REPLACE
);
CREATE TABLE "country_code" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "country_code" TEXT,
    "country_cn_name" TEXT,
    "country_en_name" TEXT,
    "pinyin" TEXT
);
CREATE TABLE "settings" (
    "key" TEXT,
    "value" TEXT,
    "user_id" INTEGER,
    UNIQUE ("key", "user_id") ON CONFLICT REPLACE
);
CREATE TABLE "history_account" (
    "user_account" TEXT,
    "phone_number" TEXT,
    "password" TEXT,
    "phone_confirm_flag" INTEGER,
    "server_url" TEXT,
    "login_time" INTEGER,
    "last_manual_login_time" INTEGER,
    "custom_code" TEXT,
    "avatar_url" TEXT,
    "site_url" TEXT,
    "site_id" INTEGER,
    "login_category" INTEGER,
    UNIQUE ("user_account", "login_category") ON CONFLICT REPLACE
);
CREATE TABLE "call_record" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "call_mode" INTEGER,
    "phone_number" TEXT,
    "call_type" INTEGER,
    "call_result" INTEGER,
    "timestamp" INTEGER,
    "duration" INTEGER,
    "user_id" INTEGER,
    "user_name" TEXT,
    "call_uuid" TEXT,
    "has_record" INTEGER,
    "has_video" INTEGER,
    "contact_type" INTEGER,
    "login_id" INTEGER
);
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+93', '阿富汗', 'Afghanistan', 'AFUHAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+355', '阿尔巴尼亚', 'Albania', 'AERBANIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+213', '阿尔及利亚', 'Algeria', 'AERJILIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1684', '美属萨摩亚', 'American Samoa', 'MEISHUSAMOYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+376', '安道尔', 'Andorra', 'ANDAOER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+244', '安哥拉', 'Angola', 'ANGELA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1264', '安圭拉', 'Anguilla', 'ANGUILA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1268', '安提瓜和巴布达', 'Antigua and Barbuda', 'ANTIGUAHEBABUDA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+54', '阿根廷', 'Argentina', 'AGENTING');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+374', '亚美尼亚', 'Armenia', 'YAMEINIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+297', '阿鲁巴', 'Aruba', 'ALUBA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+61', '澳大利亚', 'Australia', 'AODALIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+43', '奥地利', 'Austria', 'AODILI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+994', '阿塞拜疆', 'Azerbaijan', 'ASAIBAIJIANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1242', '巴哈马', 'Bahamas', 'BAHAMA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+973', '巴林', 'Bahrain', 'BALIN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+880', '孟加拉国', 'Bangladesh', 'MENGJIALAGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1246', '巴巴多斯', 'Barbados', 'BABADUOSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+375', '白俄罗斯', 'Belarus', 'BAIELUOSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+32', '比利时', 'Belgium', 'BILISHI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+501', '伯利兹', 'Belize', 'BOLIZI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+229', '贝宁', 'Benin', 'BEINING');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1441', '百慕大', 'Bermuda', 'BAIMUDA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+975', '不丹', 'Bhutan', 'BUDAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+591', '玻利维亚', 'Bolivia', 'BOLIWEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+387', '波斯尼亚和黑塞哥维那', 'Bosnia and Herzegovina', 'BOSINIYAHEHEISAIGEWEINA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+267', '博茨瓦纳', 'Botswana', 'BOCIWANA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+55', '巴西', 'Brazil', 'BAXI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1284', '英属维尔京群岛', 'British Virgin Islands', 'YINGSHUWEIERJINGQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+673', '文莱', 'Brunei', 'WENLAI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+359', '保加利亚', 'Bulgaria', 'BAOJIALIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+226', '布基纳法索', 'Burkina Faso', 'BUJINAFASUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+257', '布隆迪', 'Burundi', 'BULONGDI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+855', '柬埔寨', 'Cambodia', 'JIANPUZHAI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+237', '喀麦隆', 'Cameroon', 'KAMAILONG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1', '加拿大', 'Canada', 'JIANADA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+238', '佛得角', 'Cape Verde', 'FODEJIAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1345', '开曼群岛', 'Cayman Islands', 'KAIMANQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+236', '中非', 'Central African Republic', 'ZHONGFEI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+235', '乍得', 'Chad', 'ZHADE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+56', '智利', 'Chile', 'ZHILI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+86', '中国', 'China', 'ZHONGGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+57', '哥伦比亚', 'Colombia', 'GELUNBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+269', '科摩罗', 'Comoros', 'KEMOLUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+242', '刚果（布）', 'Congo', 'GANGGUOBU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+243', '刚果（金）', 'Congo, Democratic Republic', 'GANGGUOJIN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+682', '库克群岛', 'Cook Islands', 'KUKEQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+506', '哥斯达黎加', 'Costa Rica', 'GESIDALIJIA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+225', '科特迪瓦', 'Cote d''Ivoire', 'KETEDIWA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+385', '克罗地亚', 'Croatia', 'KELUODIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+53', '古巴', 'Cuba', 'GUBA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+599', '库拉索', 'Curacao', 'KULASUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+357', '塞浦路斯', 'Cyprus', 'SAIPULUSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+420', '捷克', 'Czech Republic', 'JIEKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+45', '丹麦', 'Denmark', 'DANMAI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+253', '吉布提', 'Djibouti', 'JIBUTI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1767', '多米尼克', 'Dominica', 'DUOMINIKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1809', '多米尼加共和国', 'Dominican Republic', 'DUOMINIJIAGONGHEGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+593', '厄瓜多尔', 'Ecuador', 'EGUADUOER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+20', '埃及', 'Egypt', 'AIJI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+503', '萨尔瓦多', 'El Salvador', 'SAERWADUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+240', '赤道几内亚', 'Equatorial Guinea', 'CHIDAOJINEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+291', '厄立特里亚', 'Eritrea', 'ELITELIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+372', '爱沙尼亚', 'Estonia', 'AISHANIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+268', '斯威士兰', 'Eswatini', 'SIWEISHILAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+251', '埃塞俄比亚', 'Ethiopia', 'AISAIEBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+500', '福克兰群岛', 'Falkland Islands', 'FUKELANQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+298', '法罗群岛', 'Faroe Islands', 'FALUOQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+679', '斐济', 'Fiji', 'FEIJI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+358', '芬兰', 'Finland', 'FENLAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+33', '法国', 'France', 'FAGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+594', '法属圭亚那', 'French Guiana', 'FASHUGUIYANA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+689', '法属波利尼西亚', 'French Polynesia', 'FASHUBOLINIXIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+241', '加蓬', 'Gabon', 'JIAPENG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+220', '冈比亚', 'Gambia', 'GANGBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+995', '格鲁吉亚', 'Georgia', 'GELUJIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+49', '德国', 'Germany', 'DEGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+233', '加纳', 'Ghana', 'JIANA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+350', '直布罗陀', 'Gibraltar', 'ZHIBULUOTUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+30', '希腊', 'Greece', 'XILA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+299', '格陵兰', 'Greenland', 'GELINGLAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1473', '格林纳达', 'Grenada', 'GELINNADA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+590', '瓜德罗普', 'Guadeloupe', 'GUADELUOPU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1671', '关岛', 'Guam', 'GUANDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+502', '危地马拉', 'Guatemala', 'WEIDIMALA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+224', '几内亚', 'Guinea', 'JINEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+245', '几内亚比绍', 'Guinea-Bissau', 'JINEIYABISHAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+592', '圭亚那', 'Guyana', 'GUIYANA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+509', '海地', 'Haiti', 'HAIDI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+504', '洪都拉斯', 'Honduras', 'HONGDULASI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+852', '中国香港', 'Hong Kong, China', 'ZHONGGUOXIANGGANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+36', '匈牙利', 'Hungary', 'XIONGYALI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+354', '冰岛', 'Iceland', 'BINGDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+91', '印度', 'India', 'YINDU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+62', '印度尼西亚', 'Indonesia', 'YINDUNIXIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+98', '伊朗', 'Iran', 'YILANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+964', '伊拉克', 'Iraq', 'YILAKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+353', '爱尔兰', 'Ireland', 'AIERLAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+972', '以色列', 'Israel', 'YISELIE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+39', '意大利', 'Italy', 'YIDALI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1876', '牙买加', 'Jamaica', 'YAMAIJIA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+81', '日本', 'Japan', 'RIBEN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+962', '约旦', 'Jordan', 'YUEDAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+7', '哈萨克斯坦', 'Kazakhstan', 'HASAKESITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+254', '肯尼亚', 'Kenya', 'KENNIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+686', '基里巴斯', 'Kiribati', 'JILIBASI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+383', '科索沃', 'Kosovo', 'KESUOWO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+965', '科威特', 'Kuwait', 'KEWEITE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+996', '吉尔吉斯斯坦', 'Kyrgyzstan', 'JIERJISISITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+856', '老挝', 'Laos', 'LAOWO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+371', '拉脱维亚', 'Latvia', 'LATUOWEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+961', '黎巴嫩', 'Lebanon', 'LIBANEN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+266', '莱索托', 'Lesotho', 'LAISUOTUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+231', '利比里亚', 'Liberia', 'LIBILIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+218', '利比亚', 'Libya', 'LIBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+423', '列支敦士登', 'Liechtenstein', 'LIEZHIDUNSHIDENG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+370', '立陶宛', 'Lithuania', 'LITAOWAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+352', '卢森堡', 'Luxembourg', 'LUSENBAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+853', '中国澳门', 'Macao, China', 'ZHONGGUOAOMEN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+261', '马达加斯加', 'Madagascar', 'MADAJIASIJIA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+265', '马拉维', 'Malawi', 'MALAWEI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+60', '马来西亚', 'Malaysia', 'MALAIXIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+960', '马尔代夫', 'Maldives', 'MAERDAIFU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+223', '马里', 'Mali', 'MALI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+356', '马耳他', 'Malta', 'MAERTA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+692', '马绍尔群岛', 'Marshall Islands', 'MASHAOERQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+596', '马提尼克', 'Martinique', 'MATINIKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+222', '毛里塔尼亚', 'Mauritania', 'MAOLITANIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+230', '毛里求斯', 'Mauritius', 'MAOLIQIUSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+262', '留尼汪', 'Reunion', 'LIUNIWANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+52', '墨西哥', 'Mexico', 'MOXIGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+691', '密克罗尼西亚', 'Micronesia', 'MIKELUONIXIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+373', '摩尔多瓦', 'Moldova', 'MOERDUOWA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+377', '摩纳哥', 'Monaco', 'MONAGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+976', '蒙古', 'Mongolia', 'MENGGU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+382', '黑山', 'Montenegro', 'HEISHAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1664', '蒙特塞拉特', 'Montserrat', 'MENGTESAILATE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+212', '摩洛哥', 'Morocco', 'MOLUOGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+258', '莫桑比克', 'Mozambique', 'MOSANGBIKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+95', '缅甸', 'Myanmar', 'MIANDIAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+264', '纳米比亚', 'Namibia', 'NAMIBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+674', '瑙鲁', 'Nauru', 'NAOLU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+977', '尼泊尔', 'Nepal', 'NIBOER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+31', '荷兰', 'Netherlands', 'HELAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+687', '新喀里多尼亚', 'New Caledonia', 'XINKALIDUONIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+64', '新西兰', 'New Zealand', 'XINXILAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+505', '尼加拉瓜', 'Nicaragua', 'NIJIALAGUA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+227', '尼日尔', 'Niger', 'NIRIER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+234', '尼日利亚', 'Nigeria', 'NIRILIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+683', '纽埃', 'Niue', 'NIUAI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+850', '朝鲜', 'North Korea', 'CHAOXIAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+389', '北马其顿', 'North Macedonia', 'BEIMAQIDUN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1670', '北马里亚纳群岛', 'Northern Mariana Islands', 'BEIMALIYANAQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+47', '挪威', 'Norway', 'NUOWEI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+968', '阿曼', 'Oman', 'AMAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+92', '巴基斯坦', 'Pakistan', 'BAJISITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+680', '帕劳', 'Palau', 'PALAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+970', '巴勒斯坦', 'Palestine', 'BALESITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+507', '巴拿马', 'Panama', 'BANAMA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+675', '巴布亚新几内亚', 'Papua New Guinea', 'BABUYAXINJINEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+595', '巴拉圭', 'Paraguay', 'BALAGUI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+51', '秘鲁', 'Peru', 'BILU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+63', '菲律宾', 'Philippines', 'FEILVBIN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+48', '波兰', 'Poland', 'BOLAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+351', '葡萄牙', 'Portugal', 'PUTAOYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1787', '波多黎各', 'Puerto Rico', 'BODUOLIGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+974', '卡塔尔', 'Qatar', 'KATAER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+40', '罗马尼亚', 'Romania', 'LUOMANIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+7', '俄罗斯', 'Russia', 'ELUOSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+250', '卢旺达', 'Rwanda', 'LUWANGDA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1869', '圣基茨和尼维斯', 'Saint Kitts and Nevis', 'SHENGJICIHENIWEISI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1758', '圣卢西亚', 'Saint Lucia', 'SHENGLUXIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+508', '圣皮埃尔和密克隆', 'Saint Pierre and Miquelon', 'SHENGPIAIERHEMIKELONG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1784', '圣文森特和格林纳丁斯', 'Saint Vincent and the Grenadines', 'SHENGWENSENTEHEGELINNADINGSI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+685', '萨摩亚', 'Samoa', 'SAMOYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+378', '圣马力诺', 'San Marino', 'SHENGMALINUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+239', '圣多美和普林西比', 'Sao Tome and Principe', 'SHENGDUOMEIHEPULINXIBI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+966', '沙特阿拉伯', 'Saudi Arabia', 'SHATEALABO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+221', '塞内加尔', 'Senegal', 'SAINEIJIAER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+381', '塞尔维亚', 'Serbia', 'SAIERWEIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+248', '塞舌尔', 'Seychelles', 'SAISHEER');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+232', '塞拉利昂', 'Sierra Leone', 'SAILALIANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+65', '新加坡', 'Singapore', 'XINJIAPO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1721', '荷属圣马丁', 'Sint Maarten', 'HESHUSHENGMADING');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+421', '斯洛伐克', 'Slovakia', 'SILUOFAKE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+386', '斯洛文尼亚', 'Slovenia', 'SILUOWENNIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+677', '所罗门群岛', 'Solomon Islands', 'SUOLUOMENQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+252', '索马里', 'Somalia', 'SUOMALI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+27', '南非', 'South Africa', 'NANFEI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+82', '韩国', 'South Korea', 'HANGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+211', '南苏丹', 'South Sudan', 'NANSUDAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+34', '西班牙', 'Spain', 'XIBANYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+94', '斯里兰卡', 'Sri Lanka', 'SILILANKA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+249', '苏丹', 'Sudan', 'SUDAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+597', '苏里南', 'Suriname', 'SULINAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+46', '瑞典', 'Sweden', 'RUIDIAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+41', '瑞士', 'Switzerland', 'RUISHI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+963', '叙利亚', 'Syria', 'XULIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+886', '中国台湾', 'Taiwan, China', 'ZHONGGUOTAIWAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+992', '塔吉克斯坦', 'Tajikistan', 'TAJIKESITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+255', '坦桑尼亚', 'Tanzania', 'TANSANGNIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+66', '泰国', 'Thailand', 'TAIGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+670', '东帝汶', 'Timor-Leste', 'DONGDIWEN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+228', '多哥', 'Togo', 'DUOGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+676', '汤加', 'Tonga', 'TANGJIA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1868', '特立尼达和多巴哥', 'Trinidad and Tobago', 'TELINIDAHEDUOBAGE');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+216', '突尼斯', 'Tunisia', 'TUNISI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+90', '土耳其', 'Turkey', 'TUERQI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+993', '土库曼斯坦', 'Turkmenistan', 'TUKUMANSITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1649', '特克斯和凯科斯群岛', 'Turks and Caicos Islands', 'TEKESIHEKAIKESIQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+688', '图瓦卢', 'Tuvalu', 'TUWALU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+256', '乌干达', 'Uganda', 'WUGANDA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+380', '乌克兰', 'Ukraine', 'WUKELAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+971', '阿拉伯联合酋长国', 'United Arab Emirates', 'ALABOLIANHEQIUZHANGGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+44', '英国', 'United Kingdom', 'YINGGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1', '美国', 'United States', 'MEIGUO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+1340', '美属维尔京群岛', 'United States Virgin Islands', 'MEISHUWEIERJINGQUNDAO');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+598', '乌拉圭', 'Uruguay', 'WULAGUI');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+998', '乌兹别克斯坦', 'Uzbekistan', 'WUZIBIEKESITAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+678', '瓦努阿图', 'Vanuatu', 'WANUATU');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+379', '梵蒂冈', 'Vatican City', 'FANDIGANG');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+58', '委内瑞拉', 'Venezuela', 'WEINEIRUILA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+84', '越南', 'Vietnam', 'YUENAN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+681', '瓦利斯和富图纳', 'Wallis and Futuna', 'WALISIHEFUTUNA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+967', '也门', 'Yemen', 'YEMEN');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+260', '赞比亚', 'Zambia', 'ZANBIYA');
INSERT INTO "country_code" ("country_code", "country_cn_name", "country_en_name", "pinyin") VALUES ('+263', '津巴布韦', 'Zimbabwe', 'JINBABUWEI');
