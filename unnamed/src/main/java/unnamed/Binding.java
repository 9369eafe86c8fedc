/*
 * Pairs an ImageSegment target with an integer weight, both publicly mutable.
 */
package unnamed;

public class Binding
{
    public ImageSegment target;
    public int weight;

    public Binding(ImageSegment target2, int weight2)
    {
        target = target2;
        weight = weight2;
    }
}
