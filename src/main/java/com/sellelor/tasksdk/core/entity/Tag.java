/*
 * Holds a task tag read from JSON, with a client-only uid and a usage frequency; its identity is
 * its name rather than its local ID.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements ILocal {

    @JsonIgnore
    public String uid;
    @JsonProperty("tag_name")
    public String tagName;

    /**
     * Equality and hashCode compare tagName only. Two tags with different uid but the same name
     * are therefore equal, and a HashSet keeps only one of them; a null name equals only another
     * null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;

        Tag tag = (Tag) o;
        if (tagName != null) {
            return tagName.equals(tag.tagName);
        } else {
            return tag.tagName == null;
        }
    }

    @Override
    public int hashCode() {
        return tagName != null ? tagName.hashCode() : 0;
    }

    /**
     * Returns the name with a leading hash: "work" becomes "#work", "#work" stays as it is, and a
     * null name gives an empty string rather than null.
     */
    public String getFormatTagName() {
        if (this.tagName == null) {
            return "";
        }
        if (!this.tagName.startsWith("#")){
            return "#" + this.tagName;
        } else {
            return this.tagName;
        }
    }


    @JsonProperty("frequency")
    public long frequency;  // 标签使用频率

    public long getFrequency() {
        return frequency;
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String id) {
        uid = id;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "tagName='" + tagName + '\'' +
                '}';
    }
}
