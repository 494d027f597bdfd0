/*
 * Plain holder for maximum, minimum and cTem temperatures with extreme-point coordinates.
 */
package hti.thermal.imager.bean;

public class TemPoint {
    public float maxTem;
    public float minTem;
    public float cTem;
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
}
