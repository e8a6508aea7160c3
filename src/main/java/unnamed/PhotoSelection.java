package unnamed;

/**
 * The photos ChapterViewScreen steps through with its page keys: itemIds holds the photo ids,
 * columns their count and typeId the index shown now. flags is -1 when the photos may not be
 * saved to the phone.
 */
public final class PhotoSelection {
    public int flags;
    public int[] itemIds;
    public int columns;
    public int typeId;

    public PhotoSelection(int flags, int[] itemIds, int columns, int typeId) {
        this.flags = flags;
        this.itemIds = itemIds;
        this.columns = columns;
        this.typeId = typeId;
    }

    /**
     * Every photo of the album, starting at the selected one.
     */
    public PhotoSelection(AlbumScreen album) {
        int count = album.getItems().size();
        itemIds = new int[count];
        for (int i = 0; i < count; i++) {
            // Index i here is album item i, so typeId, the selected item's index, points into this
            // array.
            itemIds[i] = album.getItem(i).getImageId();
        }
        columns = count;
        typeId = album.getSelectedItem().getIndex();
        // The album's tag is used, so a tag of -1 forbids saving the photos.
        flags = album.tag;
    }
}
