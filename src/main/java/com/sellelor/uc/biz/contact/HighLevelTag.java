/*
 * Tag that carries a list of selectable values. Tags and values are each identified by their
 * numeric ID alone.
 */
package com.sellelor.uc.biz.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：高级标签
 */
public class HighLevelTag implements Serializable {
    public int tagId;
    public String tagName;
    public List<Value> values;
    public String code;

    @Override
    public int hashCode() {
        return 31 + tagId;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof accepts subclasses, and only tagId is compared. equals and hashCode agree.
        return (obj instanceof HighLevelTag) && this.tagId == ((HighLevelTag) obj).tagId;
    }

    /**
     * Value is an inner class, not a static one, so each instance holds a reference to the
     * enclosing HighLevelTag, and creating one requires a tag instance. parentTag is a separate
     * field.
     */
    public class Value implements Serializable {
        public int valueId;
        public String valueName;
        public HighLevelTag parentTag;

        @Override
        public int hashCode() {
            return 31 + valueId;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only valueId, so values with the same ID under different tags are
            // equal.
            return (obj instanceof Value) && this.valueId == ((Value) obj).valueId;
        }
    }
}
