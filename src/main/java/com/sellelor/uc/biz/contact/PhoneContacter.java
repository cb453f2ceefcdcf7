package com.sellelor.uc.biz.contact;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book (read by PhoneBookManager), also used as a phone
 * attendee of a conference.
 */
public class PhoneContacter implements Serializable, Comparable<PhoneContacter> {
    private static final long serialVersionUID = 1L;

    /** Raw contact id in the phone's address book. */
    private String id;
    private String name;
    private String sortLetters;
    private String groupLetter;
    private int hasPhoneNumber;
    private List<String> mobileList = new ArrayList<String>();
    private String photoId;
    private transient Bitmap photo;
    private String email;
    private String company;
    private String matchedMobile;
    /** Number set directly (conference attendee by number). */
    private String phone;
    private String nickName;
    private String remarkName;
    /** UC user bound to this number, 0 when none. */
    private int userId;

    /** Number in an extension field, shown apart from the others. */
    public String extraNumber;
    /** Phone-book group of the contact, null when it has none. */
    public String groupName;
    public String groupSortLetter;
    /** Fields of a contact the server returns for the phone book. */
    public String countryCode;
    public String position;
    public int isDelete;
    public String namePinyin;
    public String orgName;
    public String orgNamePinyin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, or the number when the contact has no name. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? getPhoneNumber() : name;
    }

    public String getUserName() {
        return getDisplayName();
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortKey() {
        return sortLetters;
    }

    /** Upper-case first letter of the sort key, "#" when it does not start with a letter. */
    public String getFirstLetter() {
        if (sortLetters == null || sortLetters.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(sortLetters.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }

    public String getGroupLetter() {
        return groupLetter;
    }

    public void setGroupLetter(String groupLetter) {
        this.groupLetter = groupLetter;
    }

    /** Index letter of the list section. */
    public String getCapital() {
        return TextUtils.isEmpty(groupLetter) ? getFirstLetter() : groupLetter;
    }

    /** Key of the avatar color. */
    public String getColorKey() {
        return TextUtils.isEmpty(id) ? name : id;
    }

    public String getColorIndex() {
        return getColorKey();
    }

    public int getHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public List<String> getMobileList() {
        return mobileList;
    }

    public void setMobileList(List<String> mobileList) {
        this.mobileList = mobileList == null ? new ArrayList<String>() : mobileList;
    }

    public List<String> getPhones() {
        return mobileList;
    }

    public List<String> getPhoneNumbers() {
        return mobileList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** The number set directly, else the first of the address book's numbers. */
    public String getMainNumber() {
        if (!TextUtils.isEmpty(phone)) {
            return phone;
        }
        return mobileList == null || mobileList.isEmpty() ? null : mobileList.get(0);
    }

    public String getMobile() {
        return getMainNumber();
    }

    public String getPrimaryNumber() {
        return getMainNumber();
    }

    /** The number a search matched, else the main number. */
    public String getPhoneNumber() {
        return TextUtils.isEmpty(matchedMobile) ? getMainNumber() : matchedMobile;
    }

    public String getSelectedNumber() {
        return getPhoneNumber();
    }

    /** The numbers besides the main one, comma separated; null when there are none. */
    public String getOtherNumber() {
        if (mobileList == null) {
            return null;
        }
        String main = getMainNumber();
        StringBuilder sb = new StringBuilder();
        for (String number : mobileList) {
            if (TextUtils.isEmpty(number) || number.equals(main)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(number);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public String getMatchedMobile() {
        return matchedMobile;
    }

    public void setMatchedMobile(String matchedMobile) {
        this.matchedMobile = matchedMobile;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getPhotoBitmap() {
        return photo;
    }

    /** Content URI of the contact's photo, null when it has none. */
    public String getPhotoUri() {
        if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id))
                    .buildUpon().appendPath(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).build().toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getPhotoPath() {
        return getPhotoUri();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** Same address-book contact (by id), or, without ids, the same name and number. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneContacter)) {
            return false;
        }
        PhoneContacter other = (PhoneContacter) o;
        if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(other.id)) {
            return TextUtils.equals(id, other.id);
        }
        return TextUtils.equals(name, other.name) && TextUtils.equals(getMainNumber(), other.getMainNumber());
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(id)) {
            return id.hashCode();
        }
        String number = getMainNumber();
        return (name == null ? 0 : name.hashCode()) * 31 + (number == null ? 0 : number.hashCode());
    }

    @Override
    public String toString() {
        return "PhoneContacter{id=" + id + ", name=" + name + ", mobiles=" + mobileList + "}";
    }

    /**
     * Address-book order: by sort letter A..Z with "#" (no letter) last, then by name, so contacts
     * under the same capital are adjacent.
     */
    @Override
    public int compareTo(PhoneContacter other) {
        String a = letterOf(this.sortLetters);
        String b = letterOf(other.sortLetters);
        if (!a.equals(b)) {
            if ("#".equals(a)) {
                return 1;
            }
            if ("#".equals(b)) {
                return -1;
            }
            return a.compareTo(b);
        }
        String na = this.name == null ? "" : this.name;
        String nb = other.name == null ? "" : other.name;
        return na.compareTo(nb);
    }

    private static String letterOf(String sortLetters) {
        if (sortLetters == null || sortLetters.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(sortLetters.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }
}
