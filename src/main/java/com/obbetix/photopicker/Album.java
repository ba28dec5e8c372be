/*
 * Holds one album's metadata and its Photo list, which callers fill one photo at a time through
 * addPhoto and read back either as Photo objects or as paths. Identity rests on the id alone, so
 * name, cover and photos play no part in equals or hashCode.
 */
package com.obbetix.photopicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: a media store bucket with its photos, newest first. Two albums are equal when their ids
 * are.
 */
public class Album {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * Starts empty and is returned by getPhotos without copying, so PhotoAdapter reads this very
     * list and callers may change it.
     */
    private List<Photo> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void addPhoto(int id, String path, int size) {
        photos.add(new Photo(id, path, size));
    }

    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        // Two albums with a null id are equal, which matches hashCode giving 0 for a null id.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
