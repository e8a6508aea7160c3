/*
 * Stateless object whose constructor takes a screen, id and label without storing them.
 */
package unnamed;

final class EmptyHolder {
    public EmptyHolder(UserMenuScreen outer, int id, String label) {
    }
}
