package com.velvovik.yunku.embed;

/**
 * The resources the embedding code reads by name, from the module's R.
 */
public class EmbedResourceIds {

    public static class StringIds {
        public static final int tip_net_is_not_available = R.string.tip_net_is_not_available;
    }
}
