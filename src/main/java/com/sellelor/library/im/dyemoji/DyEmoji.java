/*
 * Holds one dynamic emoji's name, GIF asset path, thumbnail, index, code, package id and enabled
 * flag.
 */
package com.sellelor.library.im.dyemoji;

public class DyEmoji {

        public String name;

        public String gifPath;

        public String thumb;

        public String emIndex;

        public String code;

        public String packageId;

        public boolean inUse;

}
