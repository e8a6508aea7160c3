/*
 * Plain holder for one album: id, photo list, owner, total, privacy, name, description, creation
 * time, cover, status and flags. The constructor fills every field from its arguments, except
 * privacy, which it sets to 0. The photos Vector is kept by reference, so callers share it.
 */
package unnamed;

import java.util.Vector;

public final class AlbumData {

    public int albumId;

    public Vector photos;

    public int ownerId;

    public int total;

    public byte privacy;

    public String name;

    public String description;

    public int createdAt;

    public int coverId;

    public byte status;

    public byte flags;

    public AlbumData(int albumId, Vector photos, int ownerId, int total,
            byte privacy, String name, String description, int createdAt,
            int coverId, byte status, byte flags) {

        this.coverId = -1;
        this.status = -1;
        this.flags = -1;

        this.albumId = albumId;
        this.photos = photos;
        this.ownerId = ownerId;
        this.total = total;
        this.privacy = 0;
        this.name = name;
        this.description = description;
        this.createdAt = createdAt;
        this.coverId = coverId;
        this.status = status;
        this.flags = flags;
    }
}
