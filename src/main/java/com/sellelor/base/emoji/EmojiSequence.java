package com.sellelor.base.emoji;

/**
 * EmojiSequence represents the full sequence of code points or the variants
 * which make up the Emoji.
 */

public class EmojiSequence {

    /**
     * The standard version of the Emoji.
     */
    public int[] codePoints;

    /**
     * Count of the number of code points which make up the Emoji.
     */
    public int codePointCount;

    /**
     * The category to which this Emoji belongs.
     */
    public int category;

    /**
     * If the Emoji has skin variants, the variants array represents all of the
     * possible variants which can be used.
     */
    public int[][] variants;

    /**
     * The number of variations which could be used for the Emoji.
     */
    public int variantCount;

    /**
     * The maximum number of code points used by any one skin variant.
     */
    public int maxVariantLength;

    /**
     * Unicode String representation for text layout.
     */
    public String unicodeText;

    /**
     * A unique name for the Emoji.
     */
    public String hexName;

    /**
     * Constructs an EmojiSequence instance and builds the String
     * representations.
     */
    public EmojiSequence(int[] codePoints, int category, int[][] variants) {
        // variants must be non-null; an empty array gives variantCount 0 and maxVariantLength 0.
        this.codePoints = codePoints;
        this.codePointCount = codePoints.length;

        this.variantCount = variants.length;
        this.maxVariantLength = maxLength(variants);
        this.variants = variants;

        this.category = category;

        // The strings are built once here, so later changes to the public arrays are not reflected
        // in them.
        buildStrings();
    }

    /**
     * Helper method that builds the unicodeText and hexName Strings from the
     * code points.
     */
    private void buildStrings() {
        StringBuilder unicodeString = new StringBuilder();
        StringBuilder nameString = new StringBuilder();

        int len = codePoints.length;
        int lenm1 = codePoints.length - 1;
        int codePoint;

        for (int i = 0; i < len; i++) {
            codePoint = codePoints[i];
            // toChars throws for values that are not valid code points. Supplementary code points
            // become two chars; 0x1f604 gives a surrogate pair of length 2.
            unicodeString.append(new String(Character.toChars(codePoint)));

            nameString.append(toHexSegment(codePoint));
            if (i < lenm1) {
                // Segments are joined with underscores; {0x31, 0x20e3} gives "0031_20e3".
                nameString.append("_");
            }
        }

        this.unicodeText = unicodeString.toString();
        this.hexName = nameString.toString();
    }

    /**
     * Helper method that zero pads the value to a minimum of 4 digits.
     */
    private String toHexSegment(int codePoint) {
        // toHexString yields lowercase: 0x263a gives "263a", while EmojiTable.hexNames uses
        // uppercase.
        String ret = Integer.toHexString(codePoint);
        int len = ret.length();

        // Pads only up to 4 digits and never truncates: 0xa9 gives "00a9", and 0x1f604 stays
        // "1f604".
        if (len < 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < (4 - len); i++) {
                sb.append("0");
            }
            sb.append(ret);

            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Helper method that identifies the maximum number of code points used by
     * any one skin variant.
     */
    private int maxLength(int[][] variants) {
        int max = 0;
        for (int[] variant : variants) {
            max = Math.max(max, variant.length);
        }

        return max;
    }
}
