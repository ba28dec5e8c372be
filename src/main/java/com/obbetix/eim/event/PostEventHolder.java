package com.obbetix.eim.event;

public class PostEventHolder {
    /**
     * Mutable pair of an int value and a done flag; fields are public and not synchronized.
     */
    public static class PostResult {
        public int value;
        public boolean done;

        public PostResult(int value, boolean done) {
            this.value = value;
            this.done = done;
        }
    }
}
