package com.obbetix.eim.event;

public class PostEventHolder {
    /**
     * Mutable pair of an int position and a followed flag; fields are public and not synchronized.
     */
    public static class PostResult {
        public int position;
        public boolean followed;

        public PostResult(int position, boolean followed) {
            this.position = position;
            this.followed = followed;
        }
    }
}
