package hti.thermal.imager.bean;

/**
 * A photo or video file of the album.
 */
public class LWPhotos {
    public String path;

    public LWPhotos(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
