/*
 * Holds an id and label pair that other code reads through the static getId and getLabel
 * accessors.
 */
package unnamed;

final class TaggedValue {
    private int id;
    private String label;

    public TaggedValue(SwitchBar outer, int id, String label) {
        this.id = id;
        this.label = label;
    }

    static int getId(TaggedValue value) {
        return value.id;
    }

    static String getLabel(TaggedValue value) {
        return value.label;
    }
}
