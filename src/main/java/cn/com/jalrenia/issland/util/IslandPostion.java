/*
 * Position and size of the island card during the open and close animations: x offset, width and
 * height in pixels. Float fields so IslandPostionEvaluator can interpolate between two of them;
 * the service casts each value back to int.
 */
package cn.com.jalrenia.issland.util;

public class IslandPostion {
    private float x;
    private float width;
    private float height;

    public IslandPostion(float x, float width, float height) {
        this.x = x;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
