/*
 * Keeps an in-memory cache of the device address book, built from Android contacts provider
 * queries, and offers lookups, searches and intents for adding contacts. loadMobileContacters
 * reads phone rows, either all of them or only those updated since lastUpdated, plus email rows.
 * It groups them by raw contact id into PhoneContacter objects, then either replaces the cache or
 * merges into it while dropping deleted contacts. The cached list, the raw-to-contact id map and
 * lastUpdated are shared by the load, merge and search methods, which synchronize on the
 * singleton, while loadState is guarded by a separate lock on TAG. Searches run over the cached
 * list, whereas lookupContacterByPhone and findContacterByRawId query the provider directly.
 */
package com.sellelor.uc.biz.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.DeletedContacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.contact.PhoneContacterTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * <ul>
 * 手机通讯录管理类
 * </ul>
 */
public class PhoneBookManager {
    /**
     * Also serves as the monitor for loadState, so it is a different lock from the one taken by
     * the synchronized methods.
     */
    private static String TAG = "PhoneBookMgr";

    /**
     * Private so that the holder below creates the only instance.
     */
    private PhoneBookManager() {}

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and once, under the JVM's class initialization lock.
     */
    private static class InstanceHolder {
        private static PhoneBookManager instance = new PhoneBookManager();
    }

    public static PhoneBookManager getInstance() {
        return InstanceHolder.instance;
    }

    /** 手机通讯录联系人列表 */
    private List<PhoneContacter> contacters = new ArrayList<PhoneContacter>();

    /** 联系人加载状态，0 表示尚未加载 */
    private int loadState = 0;

    /** 联系人上次加载更新时间,默认为0 */
    private long lastUpdated = 0;

    // 联系人分组
    private HashMap<SortKey, List<PhoneContacter>> contacterGroups;

    /** Contact id recorded for each loaded raw contact id */
    private Map<String, String> contactIdsByRawId = new HashMap<String, String>();

    /**
     * 将查询的联系人数据更新到本地对象中
     *
     * @param contacters
     */
    private void setContacters(List<PhoneContacter> contacters) {
        // The list object is reused rather than replaced, because getContacters and successful
        // ReturnMessage bodies hand out this same reference; holders of it see the new content in
        // place.
        this.contacters.clear();
        this.contacters.addAll(contacters);
        // Sorting uses PhoneContacter's natural ordering, and the broadcast goes out only after
        // the list is complete and sorted.
        Collections.sort(this.contacters);
        sendDataUpdatedBroadcast();
    }

    /**
     * 获取目前的联系人信息列表
     *
     * @return List<PhoneContacter>
     */
    public List<PhoneContacter> getContacters() {
        // Returns the live cached list rather than a copy, so callers see later loads and merges
        // made to it.
        return contacters;
    }

    /**
     * 获取联系人加载状态
     *
     * @return 加载状态
     */
    public int getLoadState() {
        // Read under the TAG lock so a value written by setLoadState on another thread is seen
        // here; 0 means no load has been recorded.
        synchronized (TAG) {
            return loadState;
        }
    }

    /**
     * 设置联系人加载状态
     *
     * @param loadState
     */
    public void setLoadState(int loadState) {
        // loadMobileContacters does not call this itself; reset sets the state back to 0.
        synchronized (TAG) {
            this.loadState = loadState;
        }
    }

    private void sendDataUpdatedBroadcast() {
        // Sent only from setContacters, that is after a full reload; incremental merges in
        // mergeContacters do not send it.
        Intent intent = new Intent("com.sellelor.uc.action.phonedata_updated");
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 插入联系人
     *
     * @param context
     * @param contactName 联系人名称
     * @param phoneNumber 联系人号码
     * @param isReturnData 是否需要返回数据
     * @param requestCode 请求码
     */
    public static void insertContact(final Context context, final String contactName, final String phoneNumber,
        boolean isReturnData, int requestCode) {
        // Without contacts permission nothing is launched and the caller gets no feedback.
        if (!PermissionUtil.hasContactsPermission()) {
            return;
        }

        // Intent.setType replaces the type on each call, so of the three calls only the
        // raw_contact directory type ends up on the intent.
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        // These keys are the ones ContactsContract.Intents.Insert defines for prefilling the
        // editor.
        intent.putExtra("name", contactName);
        intent.putExtra("phone", phoneNumber);

        // A result is requested only when the context is an Activity; for any other context the
        // intent is started plainly and requestCode is ignored.
        if (isReturnData && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 插入联系人
     *
     * @param context
     * @param phoneNumber 联系人号码
     * @param isReturnData 是否需要返回数据
     * @param requestCode 请求码
     */
    public static void insertOrEditContact(final Context context, String phoneNumber, boolean isReturnData,
        int requestCode) {
        if (!PermissionUtil.hasContactsPermission()) {
            return;
        }

        // ACTION_INSERT_OR_EDIT with the contact item type lets the user add the number to an
        // existing contact or create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra("phone", phoneNumber);

        // Same rule as insertContact: only an Activity context can return a result.
        if (isReturnData && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 将手机通讯录联系人数据加载到内存中
     * <p>
     * 得到所有手机通讯录联系人列表并信息更新到本地联系人列表对象
     *
     * @param isIncrement (是否为增量更新，true 表示只更新最近有变动的联系人
     * @return ReturnMessage
     */
    public synchronized ReturnMessage loadMobileContacters(boolean isIncrement) {
        LogUtil.info(TAG, "getMobileContacterList - > is incremental update: " + isIncrement);

        // Without permission the cache, lastUpdated and the raw-id map are left untouched.
        if (!PermissionUtil.hasContactsPermission()) {
            return new ReturnMessage();// 无通讯录权限，返回空结果
        }

        // Stays -1 unless a later step sets -3 (query failed or the empty special case) or 0
        // (success).
        ReturnMessage result = new ReturnMessage(-1);
        // 用于保存联系人最新信息，通过ID进行映射查询
        Map<String, PhoneContacter> contacterMap = null;

        long startTime = System.currentTimeMillis();
        // 1.获取联系人上次加载更新的时间
        String selection = null;
        String[] selectionArgs = null;
        List<String> deleteIdList = new ArrayList<String>();
        // In incremental mode only phone rows whose contact changed after lastUpdated are read.
        // E.g. lastUpdated 1000 yields "contact_last_updated_timestamp > ?" with argument "1000";
        // with lastUpdated still 0 every row matches, so an incremental call after reset reads
        // everything.
        if (isIncrement) {
            LogUtil.info(TAG, "lastTimestamp = " + lastUpdated);
            // 2.查询带有 数据有更新的  联系人 ，把ID值（rawID）装入字符串数组
            selection = Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?";
            selectionArgs = new String[] {String.valueOf(lastUpdated)};
            // Deleted ids are fetched here, before lastUpdated is advanced further down, so they
            // cover deletions since the previous successful load.
            deleteIdList = getDeletedContactIds();
        }

        // 获得需要查询的字段值
        String[] projection =
            new String[] {Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER, Phone.PHOTO_ID, Phone.NUMBER};

        // 3.通过拼接一个uri在手机系统中依次查询 ，参数分别为：uri,返回的列,where语句,与where语句一起使用的参数,使用ASC或DESC排序
        Cursor nameCursor = null;
        // Display names keyed by Contacts._ID; they are used only to name email-only contacters,
        // which have no phone row to carry a name.
        nameCursor =
            MyApplication.getInstance().getContentResolver()
                .query(Contacts.CONTENT_URI, new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, null, null, "_id DESC");
        Map<String, String> nameMap = new HashMap<String, String>();
        // A null cursor just leaves nameMap empty, so email-only contacters then get a null name.
        if (nameCursor != null) {
            while (nameCursor.moveToNext()) {
                String userId = nameCursor.getString(0);
                String userName = nameCursor.getString(1);
                nameMap.put(userId, userName);
            }

            nameCursor.close();
        }
        // Records the contact id of each raw contact, as nameMap and deleted ids go by contact id.
        Cursor rawContactCursor =
            MyApplication.getInstance().getContentResolver()
                .query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.CONTACT_ID}, null, null, null);
        // The map only grows on loads and is emptied by reset, so entries for raw contacts deleted
        // since stay in place; that is what lets mergeContacters map a cached raw id to a deleted
        // contact id.
        if (rawContactCursor != null) {
            while (rawContactCursor.moveToNext()) {
                contactIdsByRawId.put(rawContactCursor.getString(0), rawContactCursor.getString(1));
            }

            rawContactCursor.close();
        }
        // Rows come sorted by sort_key, but grouping into the HashMap discards that order; the
        // final order comes from Collections.sort.
        Cursor cursor =
          MyApplication.getInstance().getContentResolver()
                .query(Phone.CONTENT_URI, projection, selection, selectionArgs, "sort_key");
        // A failed phone query returns before lastUpdated changes, so the next incremental call
        // covers the same window again.
        if (cursor == null) {
            result.errorCode = -3;
            return result;// 查询失败
        } else {
            // 通讯录联系人列表对象初始化
            contacterMap = new HashMap<String, PhoneContacter>(cursor.getCount());
            // 4.将Cursor转化为键值对数据
            while (cursor.moveToNext()) {
                // Projection order is raw contact id, display name, has-phone-number, photo id,
                // number. Contacters are keyed by raw contact id, so a raw contact with three
                // numbers yields one contacter with three entries.
                String rawID = cursor.getString(0);// 获取用户ID
                // Rows without a raw id are skipped because they cannot be keyed.
                if (StringUtil2.isEmpty(rawID)) {
                    LogUtil.info(TAG, "contacterID is null");
                    continue;
                }
                // 5.获取联系人列表对象是否已存在
                PhoneContacter contacter = contacterMap.get(rawID);

                // 6.如果是新获取的,则新创联系人对象
                if (null == contacter) {
                    // The first row for a raw id fills name, sort letters, phone flag, group
                    // letter and photo id; later rows for the same id only add numbers.
                    contacter = new PhoneContacter();
                    contacter.setId(rawID);
                    contacter.setName(cursor.getString(1));
                    contacter.setSortLetters(StringUtil2.toSortLetter(contacter.getName(), false));
                    contacter.setHasPhoneNumber(cursor.getInt(2));
                    contacter.setGroupLetter(contacter.getFirstLetter());
                    // Spaces and hyphens are stripped, e.g. "139 1234-5678" becomes "13912345678",
                    // so the searches can match digit runs across the original separators.
                    String mobileString = cursor.getString(4).replaceAll("\\s*\\-*", "");
                    contacter.getMobileList().add(mobileString);
                    contacter.setPhotoId(cursor.getString(3));
                    contacterMap.put(rawID, contacter);
                } else {// 否则为已有联系人追加号码
                    // Same normalization, with the number column looked up by name instead of by
                    // index 4.
                    String mobileNum =
                        cursor.getString(cursor.getColumnIndex(Phone.NUMBER)).replaceAll("\\s*\\-*", "");
                    contacter.getMobileList().add(mobileNum);
                }
            }
            // Emails are read only when at least one phone row was grouped; this query has no
            // timestamp filter, so incremental loads also read every email row.
            if (contacterMap.size() > 0) {
                Cursor emailCursor =
                  MyApplication.getInstance().getContentResolver()
                        .query(Email.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            Email.DATA}, null, null, null);
                if (emailCursor != null) {
                    if (emailCursor.moveToFirst()) {
                        do {
                            // Email column 0 is the raw contact id, so an email attaches to the
                            // contacter built from phone rows of the same raw contact.
                            PhoneContacter contacter = contacterMap.get(emailCursor.getString(0));
                            if (contacter != null) {
                                if (TextUtils.isEmpty(contacter.getEmail())) { // 对于多个邮箱理论上只需保存一个，这里优先保存第一个
                                    contacter.setEmail(emailCursor.getString(1));
                                }
                            } else if (!isIncrement || !hasCachedPhoneNumber(emailCursor.getString(0))) {
                                // A raw contact with an email but no phone row becomes an
                                // email-only contacter with hasPhoneNumber 0. In incremental mode
                                // one is not created when the cache holds that raw id with
                                // numbers, so the merge does not receive an email-only copy of a
                                // cached phone contacter.
                                contacter = new PhoneContacter();
                                contacter.setId(emailCursor.getString(0));
                                contacter.setEmail(emailCursor.getString(1));
                                // Named through the contact id, e.g. raw id "12" recorded under
                                // contact "7" is named nameMap.get("7"); a raw id not in the map
                                // is looked up as itself.
                                contacter.setName(nameMap.get(getContactId(contacter.getId())));
                                contacter.setSortLetters(StringUtil2.toSortLetter(contacter.getName(), false));
                                contacter.setHasPhoneNumber(0);
                                contacter.setGroupLetter(contacter.getFirstLetter());
                                // Keyed by raw id like the phone entries, so a second email row
                                // for the same raw contact takes the branch above and the first
                                // address is kept.
                                contacterMap.put(contacter.getId(), contacter);
                            }
                        } while (emailCursor.moveToNext());
                    }
                    emailCursor.close();
                }
            }
        }

        // contacterMap is set here, because the null-cursor case has already returned.
        List<PhoneContacter> contacters = new ArrayList<PhoneContacter>(contacterMap.values());

        // 没有通讯录数据的特殊情况处理
        if (contacters.isEmpty() && cursor instanceof CrossProcessCursorWrapper &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
            ((CrossProcessCursorWrapper) cursor).getWindow() == null && this.contacters.isEmpty()) {
            // Reached when nothing was grouped, the cursor is a CrossProcessCursorWrapper whose
            // window is null on API 15 or later, and the cache is empty; the load then reports -3
            // with no body and leaves lastUpdated and the cache as they were.
            result.errorCode = -3;
            result.body = null;

            if (!cursor.isClosed()) {
                cursor.close();
            }

            return result;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // 7.上次加载更新事件赋值为当前时间
        lastUpdated = System.currentTimeMillis();
        // Incremental results are merged into the cache; a full load replaces it and broadcasts
        // the change.
        if (isIncrement) {// 8.如果是为增量更新，则合并联系人
            mergeContacters(contacters, deleteIdList);
            LogUtil.info(TAG, "getMobileContacterList->end, update contacter count: " + contacters.size()
                + ", delete contacter count:  " + deleteIdList.size());
        } else {// 否则就更新所有联系人
            setContacters(contacters);
            LogUtil.info(TAG, "getMobileContacterList->end, all phone contacter count: " + contacters.size());
        }

        // On success the body is the live cache list itself, so each successful call returns the
        // same list reference.
        result.errorCode = 0;
        result.body = this.contacters;
        return result;
    }

    /**
     * Returns contact ids, not raw ids, of contacts deleted after lastUpdated, or an empty list
     * when the query fails. DeletedContacts is available from API 18, the level named in the
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<String> getDeletedContactIds() {
        String[] projection = new String[] {DeletedContacts.CONTACT_ID};
        String selection = DeletedContacts.CONTACT_DELETED_TIMESTAMP + ">?";
        String[] selectionArgs = new String[] {String.valueOf(lastUpdated)};
        List<String> deleteIdList = new ArrayList<String>();
        Cursor deletecursor =
          MyApplication.getInstance().getContentResolver()
                .query(DeletedContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        if (deletecursor == null) {
            LogUtil.info(TAG, "query delete cursor error");
            return deleteIdList;
        }
        String deleteId = null;
        while (deletecursor.moveToNext()) {
            deleteId = deletecursor.getString(0);
            LogUtil.debug(TAG, "deleteId = " + deleteId);
            deleteIdList.add(deleteId);
        }
        deletecursor.close();
        return deleteIdList;
    }

    /**
     * Linear scan of the cache; true only for a cached contacter with this raw id whose
     * hasPhoneNumber is above 0, and false for a null id.
     */
    private boolean hasCachedPhoneNumber(String rawID) {
        for (PhoneContacter cached : this.contacters) {
            if (cached.getHasPhoneNumber() > 0 && rawID != null && rawID.equals(cached.getId())) {
                return true;
            }
        }
        return false;
    }

    /** The contact id recorded for a raw contact id, or the raw id itself when none is recorded. */
    private String getContactId(String rawID) {
        String contactId = contactIdsByRawId.get(rawID);
        return contactId != null ? contactId : rawID;
    }

    /**
     * Returns the raw contact id of the first phone row of the given contact, or an empty string
     * when the contact has no phone row or the query fails.
     */
    private String queryRawContactId(String contactId) {
        String rawID = "";
        Cursor rawCursor = MyApplication.getInstance().getContentResolver()
            .query(Phone.CONTENT_URI, new String[] {Phone.RAW_CONTACT_ID}, Phone.CONTACT_ID + "=?",
                new String[] {contactId}, null);
        if (rawCursor != null) {
            if (rawCursor.moveToFirst()) {
                rawID = rawCursor.getString(0);
            }
            rawCursor.close();
        }
        return rawID;
    }

    /**
     * 增量更新合并联系人列表
     *
     * @param contacters 有更新的联系人
     * @param deleteIdList 已删除的联系人ID
     */
    private List<PhoneContacter> mergeContacters(List<PhoneContacter> contacters, List<String> deleteIdList) {
        // With an empty cache, e.g. the first incremental call or one after reset, the updated
        // contacters are taken as they are.
        if (this.contacters.isEmpty()) {
            this.contacters.addAll(contacters);
        } else {
            PhoneContacter contacter = null;
            int index;
            for (int i = 0; i < contacters.size(); i++) {
                contacter = contacters.get(i);

                // indexOf relies on PhoneContacter.equals to recognize the cached copy; the old
                // entry is removed and the new one appended, and the final sort restores order.
                index = this.contacters.indexOf(contacter);// 为本数据集联系人，在集合中找到索引
                if (index >= 0) {
                    this.contacters.remove(index);
                    this.contacters.add(contacter);
                } else {
                    this.contacters.add(contacter);
                }
            }
        }
        // Deletions are applied after the updates, so a contacter matched by a deleted id is
        // removed even if it was just added or replaced.
        for (int i = 0; i < deleteIdList.size(); i++) {
            for (int j = 0; j < this.contacters.size(); j++) {
                // Deleted ids are compared with the contact id recorded for each cached contacter's getId.
                if (deleteIdList.get(i).equals(getContactId(this.contacters.get(j).getId()))) {
                    // Each cached entry whose contact id matches is removed, and j-- keeps the
                    // index on the element that shifted into slot j; e.g. removing index 1 of [A,
                    // B, C] next checks index 1 again, now C.
                    this.contacters.remove(j);
                    j--;
                }
            }
        }
        // Returns the same cache list it sorted in place.
        Collections.sort(this.contacters);
        return this.contacters;
    }

    /**
     * 获取联系人详情
     * <p>
     * 联系人公司，及号码（可能有多个），并更新至联系人对象上
     *
     * @param phoneContacter
     * @return PhoneContacter
     */
    public PhoneContacter fillContacterDetails(PhoneContacter phoneContacter) {
        if (!PermissionUtil.hasContactsPermission()) {
            return null;
        }

        // A null contacter or one whose hasPhoneNumber is 0 or less, such as an email-only entry,
        // gives null without any query.
        if (phoneContacter == null || phoneContacter.getHasPhoneNumber() <= 0) {
            LogUtil.info(TAG, "contacter has not mobile num");
            return null;
        }

        String[] projection = new String[] {Phone.NUMBER};
        // The id must be a raw contact id here; lookupContacterByPhone swaps its contact id for a
        // raw id before calling.
        String rawID = phoneContacter.getId();
        String mobilePhoneNum = null;
        Cursor mobilePhoneNumCursor = null;

        /**通过该联系人RawID在联系人Number表中查询所有电话号码 */
        String selection = Phone.RAW_CONTACT_ID + "=?";
        // A null projection requests all columns, and the number is read from "data1", the column
        // Phone.NUMBER names.
        mobilePhoneNumCursor = MyApplication.getInstance().getContentResolver()
                .query(Phone.CONTENT_URI, null, selection, new String[] {rawID},  null);

        List<String> mobileList = new ArrayList<String>();
        // A null cursor gives an empty list, which still replaces the contacter's numbers below.
        while (mobilePhoneNumCursor != null && mobilePhoneNumCursor.moveToNext()) {
            mobilePhoneNum =
                mobilePhoneNumCursor.getString(mobilePhoneNumCursor.getColumnIndex("data1")).replaceAll("\\s*\\-*", "");
            mobileList.add(mobilePhoneNum);
        }
        LogUtil.debug(TAG, "--------->raw_id: " + phoneContacter.getId() + ", mobilelist: " + mobileList);
        // The whole list is replaced, so numbers cached from the load give way to this query's
        // results.
        phoneContacter.setMobileList(mobileList);

        if (mobilePhoneNumCursor != null && !mobilePhoneNumCursor.isClosed()) {
            mobilePhoneNumCursor.close();
        }

        Uri uri = ContactsContract.Data.CONTENT_URI;

        // For organization rows data1 holds the company name, so projecting Phone.NUMBER, which is
        // also data1, reads the company.
        Cursor companyPhoneNumCursor =
          MyApplication.getInstance().getContentResolver()
                .query(uri, projection, "mimetype='vnd.android.cursor.item/organization' AND raw_contact_id=?",
                    new String[] {rawID}, null);

        String company = null;
        // With several organization rows the last one read sets the company; with none, the
        // company is left as it was.
        while (companyPhoneNumCursor != null && companyPhoneNumCursor.moveToNext()) {
            company = companyPhoneNumCursor.getString(0);
            LogUtil.debug(TAG, "company: " + company);
            phoneContacter.setCompany(companyPhoneNumCursor.getString(0));
        }

        if (companyPhoneNumCursor != null && !companyPhoneNumCursor.isClosed()) {
            companyPhoneNumCursor.close();
        }

        // Returns the same object it was given, now updated.
        return phoneContacter;
    }

    /**
     * 加载联系人头像图片
     *
     * @param rawID
     * @return Bitmap
     */
    private Bitmap loadPhotoBitmap(String rawID) {
        byte[] photoBytes = null;
        Cursor photoCursor = null;
        if (!PermissionUtil.hasContactsPermission()) {
            return null; // no permission to load photo
        }

        try {

            // The id is appended to Contacts.CONTENT_URI and so is taken as a contact id; both
            // callers pass one, the PhoneLookup _ID and the CONTACT_ID column.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, rawID);

            // The Photo content directory yields the contact's thumbnail photo row.
            Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            photoCursor =
              MyApplication.getInstance().getContentResolver()
                    .query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

            if (photoCursor != null && photoCursor.moveToFirst()) {
                photoBytes = photoCursor.getBlob(0);
            }
        } catch (Exception e) {
            // Query errors are printed and leave photoBytes null, so the method returns null
            // instead of throwing.
            e.printStackTrace();
        } finally {
            if (photoCursor != null && !photoCursor.isClosed()) {
                photoCursor.close();
            }
        }

        if (photoBytes != null) {
            try {

                // decodeByteArray returns null for bytes it cannot decode; an OutOfMemoryError
                // while decoding is caught, a collection is requested and null is returned.
                return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                return null;
            }
        } else {

            return null;
        }
    }

    /**
     * 根据电话号码查询联系人
     *
     * @param phoneNum
     * @return PhoneContacter
     */
    public PhoneContacter lookupContacterByPhone(String phoneNum) {
        // Delegates with getMobileList true, so numbers and company are also queried.
        return lookupContacterByPhone(phoneNum, true);
    }

    public PhoneContacter lookupContacterByPhone(String phoneNum, boolean getMobileList) {
        if (!PermissionUtil.hasContactsPermission()) {
            return null;
        }

        // The number is URL-encoded into the PhoneLookup filter path, and only the first matching
        // contact is used.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));

        String[] projection =
            new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID, ContactsContract.PhoneLookup.HAS_PHONE_NUMBER};
        PhoneContacter phoneData = null;
        Cursor cursor = null;

        try {
            cursor = MyApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                LogUtil.error(TAG, "query phoneData by uri[%s] failed, cursor is null", uri);
                return null;
            }

            if (cursor.moveToFirst()) {
                // PhoneLookup._ID is a contact id, not a raw contact id, which is why the id is
                // swapped below before fillContacterDetails.
                String id = cursor.getString(0);
                LogUtil.info(TAG, "find record, phoneNum is: " + phoneNum + ", id: " + id);

                phoneData = new PhoneContacter();
                phoneData.setId(cursor.getString(0));
                phoneData.setName(cursor.getString(1));
                phoneData.setPhotoId(cursor.getString(2));
                if (!TextUtils.isEmpty(cursor.getString(2))) {
                    phoneData.setPhoto(loadPhotoBitmap(phoneData.getId()));
                }
                // parseInt throws on a null or non-numeric value; the catch below turns that into
                // a null result.
                phoneData.setHasPhoneNumber(Integer.parseInt(cursor.getString(3)));
            } else {
                LogUtil.error(TAG, "query phoneData by uri[%s] failed, cursor is empty", uri);
                return null;
            }
        } catch (Exception e) {
            // Any exception in the query or parsing yields null, and the finally block still
            // closes the cursor.
            LogUtil.error(TAG, "query phoneData exception: %s, uri: %s", e.getMessage(), uri);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 若需获取联系人手机列表
        if (getMobileList) {
            // The contact id is swapped for a raw id so fillContacterDetails queries by raw
            // contact, then restored so the caller gets the contact id back. When
            // fillContacterDetails returns null, e.g. for hasPhoneNumber 0, the whole lookup
            // returns null; an empty raw id leaves an empty number list.
            String contactId = phoneData.getId();
            phoneData.setId(queryRawContactId(contactId));
            phoneData = fillContacterDetails(phoneData);
            if (phoneData != null) {
                phoneData.setId(contactId);
            }
        }

        LogUtil.debug(TAG, "getPhoneData: %s", phoneData);
        return phoneData;
    }

    /**
     * 根据 contacterID 查询联系人
     *
     * @param context
     * @param contacterID
     * @return PhoneContacter
     */
    public PhoneContacter findContacterByRawId(Context context, String contacterID) {
        if (!PermissionUtil.hasContactsPermission()) {
            return null;
        }

        // 获得需要查询的字段值
        String[] projection = new String[] {Phone.RAW_CONTACT_ID, Phone.HAS_PHONE_NUMBER, Phone.DISPLAY_NAME,
            Phone.PHOTO_ID, Phone.CONTACT_ID};

        Cursor cursor = null;
        PhoneContacter phoneData = null;

        // Phone rows are filtered by raw contact id, so a raw contact without a phone row gives no
        // row and null is returned.
        String selection = Phone.RAW_CONTACT_ID + " = ?";
        String[] selectionArgs = new String[] {contacterID};
        cursor =
            context.getContentResolver()
                .query(Phone.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor == null) {
            LogUtil.error(TAG, "cursor by rawId getData error");
            return null;
        }
        if (cursor.moveToFirst()) {
            String rawID = cursor.getString(0);
            LogUtil.info(TAG, "find record, id: " + rawID);

            phoneData = new PhoneContacter();
            // The id stays the raw id passed in, while the photo below is loaded with column 4,
            // the contact id.
            phoneData.setId(contacterID);
            phoneData.setHasPhoneNumber(cursor.getInt(1));
            phoneData.setName(cursor.getString(2));
            phoneData.setSortLetters(StringUtil2.toSortLetter(phoneData.getName(), false));
            phoneData.setGroupLetter(phoneData.getFirstLetter());
            String photoId = cursor.getString(3);
            phoneData.setPhotoId(photoId);

            if (!TextUtils.isEmpty(photoId)) {
                phoneData.setPhoto(loadPhotoBitmap(cursor.getString(4)));
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // 尝试获取全部号码数据列表
        if (phoneData != null && phoneData.getHasPhoneNumber() > 0) {
            LogUtil.info(TAG, "start match telephone num by id");
            return fillContacterDetails(phoneData);
        }

        return phoneData;
    }

    /**
     * 从本地联系人列表中根据姓名号码查询联系人
     * NOTE: 默认无联系人排除
     *
     * @param key 姓名或号码
     */
    public synchronized List<PhoneContacter> searchContacters(String key) {
        // Passes a null exclude array, which ArrayUtils.contains treats as containing nothing.
        return searchContacters(key, null);
    }

    //  搜索逻辑：1、进入前判断加载情况（跟后台加载异步执行情况）2、输入时搜索（跟后台加载串行）
    public synchronized List<PhoneContacter> searchContacters(String key, int[] excludeUids) {
        if (!PermissionUtil.hasContactsPermission()) {
            return new ArrayList<PhoneContacter>();
        }

        // This only starts a background load when none is recorded and does not wait for it, so
        // the search runs over the list as it stands, which is empty before any load.
        syncContactersIfNeeded();

        List<PhoneContacter> result = new ArrayList<PhoneContacter>();
        List<PhoneContacter> srcContacters = contacters;

        long startTime = System.currentTimeMillis();
        String name = null;
        for (PhoneContacter contacter : srcContacters) {
            // Entries with neither a phone flag nor a name are skipped; an email-only contacter
            // with a name is still searched.
            if (contacter.getHasPhoneNumber() <= 0 && TextUtils.isEmpty(contacter.getName())) {
                LogUtil.info(TAG, "contacter name or phone is null");
                continue;
            }

            // Exclusion compares getUserId with the given array, not the raw id.
            if (ArrayUtils.contains(excludeUids, contacter.getUserId())) {
                LogUtil.debug(TAG, "search->contacter exclude: %s", contacter.getId());
                continue;
            }

            name = contacter.getName();
            // Name match is a case-sensitive substring test and wins, clearing matchedMobile;
            // otherwise the first number containing the key is recorded, e.g. key "1234" matches
            // "13912345678". matchedMobile is stored on the shared cached object, so a later
            // search overwrites it.
            if (!TextUtils.isEmpty(name) && name.contains(key)) {
                contacter.setMatchedMobile(null);// 按姓名匹配，清空匹配到的号码
                result.add(contacter);
            } else {
                // 匹配到的号码记录在联系人上
                for (String mobile : contacter.getMobileList()) {
                    if (mobile.contains(key)) {
                        contacter.setMatchedMobile(mobile);
                        result.add(contacter);
                        break;
                    }
                }
            }
        }
        LogUtil.info(TAG, "searchPhoneBook->use time: %d ms", System.currentTimeMillis() - startTime);

        return result;
    }

    /**
     * Unlike searchContacters, this loads synchronously and skips every entry with hasPhoneNumber
     * 0 or less, so email-only contacters are never returned.
     */
    public synchronized List<PhoneContacter> searchContactersWithoutExclusion(String key) {
        if (!PermissionUtil.hasContactsPermission()) {
            return new ArrayList<PhoneContacter>();
        }

        // The full load runs on the calling thread while this method holds the instance lock;
        // loadMobileContacters does not change loadState, so this check stays true until
        // setLoadState records another value.
        if (PhoneBookManager.getInstance().getLoadState() == 0) {
            PhoneBookManager.getInstance().loadMobileContacters(false);
        }

        List<PhoneContacter> result = new ArrayList<PhoneContacter>();
        List<PhoneContacter> srcContacters = contacters;

        String name = null;
        for (PhoneContacter contacter : srcContacters) {
            if (contacter.getHasPhoneNumber() <= 0) {
                LogUtil.info(TAG, "contacter phone is null");
                continue;
            }

            name = contacter.getName();
            if (!TextUtils.isEmpty(name) && name.contains(key)) {
                contacter.setMatchedMobile(null);// 按姓名匹配，清空匹配到的号码
                result.add(contacter);
            } else {
                // 匹配到的号码记录在联系人上
                for (String mobile : contacter.getMobileList()) {
                    if (mobile.contains(key)) {
                        contacter.setMatchedMobile(mobile);
                        result.add(contacter);
                        break;
                    }
                }
            }
        }

        return result;
    }

    // 联系人尚未加载时，异步加载联系人
    public void syncContactersIfNeeded() {
        // Runs only when CallManager reports available and no load is recorded; the task is queued
        // on the common thread pool and this method returns at once.
        if (CallManager.getInstance().isAvailable()) {
            if (PhoneBookManager.getInstance().getLoadState() == 0) {
                new PhoneContacterTask(null, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }
    }

    /**
     * 获取分组联系人
     *
     * @return the contacterGroups
     */
    public HashMap<SortKey, List<PhoneContacter>> getContacterGroups() {
        // Returns the stored map itself, which is null until setContacterGroups is called; no code
        // here builds it.
        return contacterGroups;
    }

    /**
     * 设置分组联系人
     *
     * @param contacterGroups the contacterGroups to set
     */
    public void setContacterGroups(HashMap<SortKey, List<PhoneContacter>> contacterGroups) {
        // Stored as given, without copying.
        this.contacterGroups = contacterGroups;
    }

    public void reset() {
        // Clears the cache in place, the raw-id map, the load state and the timestamp, so the next
        // incremental load reads every phone row and fills the cache through the empty-cache
        // branch of mergeContacters; no broadcast is sent.
        contacters.clear();
        contactIdsByRawId.clear();
        setLoadState(0);
        lastUpdated = 0;
    }
}
