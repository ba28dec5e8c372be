package com.obbetix.photopicker;

/**
 * 图片: identified by its file path, so a selection kept as paths matches the photos of any album.
 */
public class Photo {

    private int id;
    private String path;
    private int size;

    /**
     * For a selection rebuilt from paths. id and size stay 0, which equals ignores.
     */
    public Photo(String path) {
        this.path = path;
    }

    public Photo(int id, String path, int size) {
        this.id = id;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts. A restored photo therefore matches the album's photo with the same
        // file.
        return o instanceof Photo && path != null && path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
