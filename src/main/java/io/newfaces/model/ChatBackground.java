package io.newfaces.model;

/**
 * This class holds a chat background's thumbnail drawable.
 */

public class ChatBackground {

    /**
     * Any int is accepted; the id is not checked against the resources.
     */
    private int thumbnailResource;

    /**
     * Plain holder; the resource is never changed after construction.
     */
    public ChatBackground(int thumbnailResource) {
        this.thumbnailResource = thumbnailResource;
    }

    public int getThumbnailResource() {
        return this.thumbnailResource;
    }
}
