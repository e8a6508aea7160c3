/*
 * Plain data holder pairing a text with an integer count.
 */
package unnamed;

public final class LabelledValue 
{
    public String text;
    public int count;
}
